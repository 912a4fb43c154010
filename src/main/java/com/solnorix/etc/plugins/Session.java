/*
 * Plain holder of a session id, two token strings and the signed-in user; the getters return those
 * fields unchanged, null included.
 */
package com.solnorix.etc.plugins;

/**
 * 宿主登录会话
 */
public class Session {
    public long id;
    public String token;
    public String tk;
    public User user;

    public String getTk() {
        return tk;
    }

    public User getUser() {
        return user;
    }

    /**
     * 登录用户
     */
    public static class User {
        public String userId;
        public String bindMobile;
    }
}
