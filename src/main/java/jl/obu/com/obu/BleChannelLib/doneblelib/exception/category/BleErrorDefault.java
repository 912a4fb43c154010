/*
 * Concrete subclass of BleErrorCategory that adds nothing to the empty base.
 */
package jl.obu.com.obu.BleChannelLib.doneblelib.exception.category;

public  class BleErrorDefault  extends  BleErrorCategory {
}
