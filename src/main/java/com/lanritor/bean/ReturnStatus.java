/*
 * The one-argument setStatus also sets sw to zero, so only the two-argument form keeps a status
 * word.
 */
package com.lanritor.bean;

/**
 * 最近一次操作的状态码；卡片指令失败时附带状态字
 */
public class ReturnStatus {
    public int status;
    public int sw;

    public void setStatus(int status) {
        this.status = status;
        this.sw = 0;
    }

    public void setStatus(int status, int sw) {
        this.status = status;
        this.sw = sw;
    }
}
