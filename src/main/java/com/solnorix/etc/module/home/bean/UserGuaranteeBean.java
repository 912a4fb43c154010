/*
 * Holds a show flag, a description, a button label and its target URL.
 */
package com.solnorix.etc.module.home.bean;

import java.io.Serializable;

/**
 * 平台保障说明
 */
public class UserGuaranteeBean implements Serializable {
    public boolean needShow;
    public String description;
    public String button;
    public String url;
}
