package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 引导页上的券
 */
public class GuideCouponResVO implements Serializable {
    public String name;
    public String typeName;
}
