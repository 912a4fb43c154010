/*
 * One ad slot of the recharge page: icon, label, whether login is needed first, and the route url
 * and web client to open.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 充值页广告位
 */
public class RechargeAdvBean implements Serializable {
    public String iconUrl;
    public String label;
    public boolean needLogin;
    public String routerUrl;
    public String webClient;
}
