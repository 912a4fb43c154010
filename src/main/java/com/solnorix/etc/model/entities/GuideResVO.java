package com.solnorix.etc.model.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 借款充值引导页
 */
public class GuideResVO implements Serializable {
    public String canEnter;
    public String showProduct;
    public String productName;
    public String costName;
    public String costAmountDesc;
    public String payDesc;
    public String loanPayDesc;
    public String payClickValue;
    public String loanPayClickValue;
    public String contractProtocolName;
    public String contractProtocolUrl;
    public String benefitUrl;
    public String cashCouponName;
    public String interestCouponName;
    public List<GuideCouponResVO> cashCouponList;
    public List<GuideCouponResVO> interestCouponList;
}
