/*
 * Serializable bean of public String fields: the response code, session id, random2, signdata, and
 * each key together with its MAC.
 */
package com.solnorix.etc.guangdong.bean;

import java.io.Serializable;

/**
 * 国密圈存认证信息（gdetc-step1）
 */
public class GdLoadAuthInfo implements Serializable {
    public String code;
    public String sessionId;
    public String random2;
    public String signdata;
    public String workkey;
    public String workkeyMac;
    public String mackey;
    public String mackeyMac;
}
