package com.solnorix.etc.model.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 充值金额档位与说明
 */
public class RechargeCouponInfo implements Serializable {
    public String titleMsg;
    public List<RechargeCoupons> list;
}
