/*
 * Serializable data holder for one service entry, carrying text fields for display and routing,
 * plus two version rules, each a VersionControl that wraps an Android VersionOperator.
 */
package com.solnorix.etc.module.home.myetc.bean;

import java.io.Serializable;

public class DynamicServiceBean implements Serializable {
    public String pf;
    public String name;
    public String uid;
    public String icon;
    public VersionControl host_stgy;
    public VersionControl plugin_stgy;
    public String login;
    public String router;
    public String tag;


    public static class VersionControl implements Serializable {
        public VersionOperator android;
    }
}
