/*
 * Serializable bean of public Strings: the response code, session id, random2 and the server
 * certificate.
 */
package com.solnorix.etc.guangdong.bean;

import java.io.Serializable;

/**
 * 设备认证第一步返回
 */
public class StepOne implements Serializable {
    public String code;
    public String sessionId;
    public String random2;
    public String serverCertificate;
}
