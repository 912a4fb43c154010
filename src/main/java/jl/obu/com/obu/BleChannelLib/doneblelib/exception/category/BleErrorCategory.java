/*
 * Abstract base type with no members, so subclasses gain only the shared type.
 */
package jl.obu.com.obu.BleChannelLib.doneblelib.exception.category;

public abstract class BleErrorCategory {

}
