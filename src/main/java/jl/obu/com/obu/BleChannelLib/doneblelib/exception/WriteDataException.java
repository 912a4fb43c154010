/*
 * Write failure under ERROR_WRITE, with a description chosen by the caller.
 */
package jl.obu.com.obu.BleChannelLib.doneblelib.exception;

/**
 * 写数据失败
 */
public class WriteDataException extends BleException {
    public WriteDataException(String description) {
        super(ERROR_WRITE, description);
    }
}
