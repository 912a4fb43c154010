/*
 * Guide page settings: entry flag, URLs, descriptions and click values, plus cash and interest
 * coupon groups.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 借款引导页配置
 */
public class GuideResVO implements Serializable {
    public String canEnter;
    public String benefitUrl;
    public String contractProtocolName;
    public String contractProtocolUrl;
    public String loanPayDesc;
    public String payDesc;
    public String loanPayClickValue;
    public String payClickValue;
    public String cashCouponName;
    /**
     * Each coupon list is paired with the group name on the field just before it.
     */
    public List<GuideCouponResVO> cashCouponList;
    public String interestCouponName;
    public List<GuideCouponResVO> interestCouponList;
    public String showProduct;
    public String productName;
    public String costName;
    public String costAmountDesc;
}
