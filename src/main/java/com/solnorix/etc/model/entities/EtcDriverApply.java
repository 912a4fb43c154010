package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 司机办卡申请
 */
public class EtcDriverApply implements Serializable {
    public int count;
}
