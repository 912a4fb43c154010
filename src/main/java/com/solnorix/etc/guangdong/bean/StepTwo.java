/*
 * Serializable bean with public String fields for the response code and serverHMAC.
 */
package com.solnorix.etc.guangdong.bean;

import java.io.Serializable;

/**
 * 设备认证第二步返回
 */
public class StepTwo implements Serializable {
    public String code;
    public String serverHMAC;
}
