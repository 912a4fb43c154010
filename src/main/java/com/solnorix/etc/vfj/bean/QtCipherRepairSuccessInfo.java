/*
 * Its single field is a String, not a boolean, and may be null.
 */
package com.solnorix.etc.vfj.bean;

import java.io.Serializable;

/**
 * qt-cipher-repair-success 返回的修复结果
 */
public class QtCipherRepairSuccessInfo implements Serializable {
    public String orderIsSuccessful;
}
