/*
 * Two public strings naming a trade and its source, with no logic.
 */
package com.solnorix.etc.module.xingyun.beans;

import java.io.Serializable;

/**
 * Pay order of one mail.
 */
public class OrderBean implements Serializable {
    public String tradeNo, sourceId;
}
