/*
 * Wraps a connection error under ERROR_CONNECT and keeps it as the cause and in the text.
 */
package jl.obu.com.obu.BleChannelLib.doneblelib.exception;

/**
 * 连接过程中的异常
 */
public class ConnectException extends BleException {
    public ConnectException(Exception cause) {
        super(ERROR_CONNECT, "连接异常：" + cause);
        initCause(cause);
    }
}
