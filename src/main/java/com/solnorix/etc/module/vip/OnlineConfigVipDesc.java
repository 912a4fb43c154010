package com.solnorix.etc.module.vip;

import java.io.Serializable;

/**
 * 会员体系(VIP)说明文档
 */
public class OnlineConfigVipDesc implements Serializable {

    // 会员体系（VIP）介绍
    public String vipDesc;

    // 非VIP用户描述
    public String notVipDesc;

    // VIP超期用户描述
    public String overTimeVipDesc;
}
