/*
 * Holds two status strings for intention and credit, kept as sent.
 */
package com.solnorix.etc.module.home.bean;

import java.io.Serializable;

/**
 * 办卡意向与授信状态
 */
public class QueryIntentionCreditBean implements Serializable {
    public String ownIntentionOrCredit;
    public String ownIntentionOrWaitCredit;
}
