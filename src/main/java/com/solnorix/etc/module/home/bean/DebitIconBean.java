/*
 * Holds an entry's name, icon, router and tag, all as plain strings.
 */
package com.solnorix.etc.module.home.bean;

import java.io.Serializable;

/**
 * 记账卡首页功能入口
 */
public class DebitIconBean implements Serializable {
    public String name;
    public String icon;
    public String router;
    public String tag;
}
