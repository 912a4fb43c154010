/*
 * Coupon name and its type name.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 借款引导页的券
 */
public class GuideCouponResVO implements Serializable {
    public String name;
    public String typeName;
}
