/*
 * Declares an empty class with no fields or methods.
 */
package jl.obu.com.obu.BleChannelLib.doneblelib.stub;

public class StubHolder {
}
