/*
 * A title message plus the list of RechargeCoupons amount options shown with it.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 充值金额与券信息
 */
public class RechargeCouponInfo implements Serializable {
    public String titleMsg;
    public List<RechargeCoupons> list;
}
