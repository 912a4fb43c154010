/*
 * Serializable bean whose only field is the public response code string.
 */
package com.solnorix.etc.guangdong.bean;

import java.io.Serializable;

/**
 * 设备认证第三步返回
 */
public class StepThree implements Serializable {
    public String code;
}
