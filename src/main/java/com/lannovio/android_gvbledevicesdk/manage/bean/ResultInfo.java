/*
 * Mutable result. code starts at 0, so a new instance reads as success until setCode changes it,
 * and data and message start empty.
 */
package com.lannovio.android_gvbledevicesdk.manage.bean;

/**
 * 接口调用结果：code 为 0 表示成功，data 为十六进制或文本数据，message 为说明
 */
public class ResultInfo {
    private int code;
    private String data = "";
    private String message = "";

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        // Null is accepted and replaces the empty default.
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "ResultInfo{code=" + code + ", data=" + data + ", message=" + message + "}";
    }
}
