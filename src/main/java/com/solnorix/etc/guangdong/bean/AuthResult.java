/*
 * Serializable holder that pairs the auth pass flag with a session id. Both fields are public and
 * can still change after construction.
 */
package com.solnorix.etc.guangdong.bean;

import java.io.Serializable;

/**
 * 粤通设备认证结果：是否通过及会话号
 */
public class AuthResult implements Serializable {
    public boolean isAuthPass;
    public String sessionId;

    public AuthResult(boolean isAuthPass, String sessionId) {
        this.isAuthPass = isAuthPass;
        this.sessionId = sessionId;
    }
}
