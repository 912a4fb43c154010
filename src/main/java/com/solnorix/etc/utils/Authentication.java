/*
 * Maps integer status keys to authentication states, each with a display name. valueOfKey scans
 * the constants in declaration order and returns UNKNOWN for any unmatched key.
 */
package com.solnorix.etc.utils;

public enum Authentication {

    /**
     * 游客
     */
    GUEST(-1, "游客"),
    /**
     * 未认证
     */
    UNAUTHERIZED(0, "未认证"),

    /**
     * 认证中
     */
    AUTHERIZING(1, "认证中"),
    /**
     * 认证失败
     */
    AUTHERIZE_FAILURE(2, "认证失败"),
    /**
     * 已认证
     */
    AUTHERIZED(3, "已认证"),
    /**
     * 未知
     */
    UNKNOWN(4, "未知");

    public final int key;
    public final String name;

    private Authentication(final int key, final String name) {
        this.key = key;
        this.name = name;
    }

    /**
     * 根据key获取实例
     * 
     * @param key
     * @return Authentication
     */
    public static Authentication valueOfKey(final int key) {
        // For example, key 3 returns AUTHERIZED, while 7 returns UNKNOWN, the same result as key
        // 4.
        for (Authentication authentication : Authentication.values()) {
            if (authentication.key == key) {
                return authentication;
            }
        }
        return UNKNOWN;
    }
}
