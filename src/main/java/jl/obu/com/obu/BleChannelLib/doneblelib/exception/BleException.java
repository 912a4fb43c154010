/*
 * Carries a numeric code and a description for every BLE failure. Each subclass fixes one of the
 * codes below.
 */
package jl.obu.com.obu.BleChannelLib.doneblelib.exception;

/**
 * BLE通讯统一异常：错误码 + 描述
 */
public class BleException extends Exception {
    /** 扫描超时 */
    public static final int ERROR_SCAN_TIMEOUT = 100;
    /** 连接断开 */
    public static final int ERROR_DISCONNECTED = 101;
    /** 写数据失败 */
    public static final int ERROR_WRITE = 102;
    /** 蓝牙未开启 */
    public static final int ERROR_NOT_ENABLED = 103;
    /** 连接异常 */
    public static final int ERROR_CONNECT = 104;

    private final int code;
    /**
     * Same text as getMessage, because it is also passed to super.
     */
    private final String description;

    public BleException(int code, String description) {
        super(description);
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Shows both the code and the description, unlike the default toString, which shows only
        // the message.
        return "BleException{code=" + code + ", description='" + description + "'}";
    }
}
