/*
 * Application count only.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 司机 ETC 申请结果
 */
public class EtcDriverApply implements Serializable {
    public int count;
}
