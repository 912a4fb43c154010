package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 充值页推广位
 */
public class RechargeAdvBean implements Serializable {
    public String label;
    public String iconUrl;
    public String routerUrl;
    public String webClient;
    public boolean needLogin;
}
