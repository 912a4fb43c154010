/*
 * Classifies the user as having cards or not, based only on whether the bound-card list is
 * non-empty.
 */
package com.solnorix.etc.model;

/**
 * 用户分类：有卡用户（yc）与无卡用户（nc），埋点用
 */
public final class UserModel {

    private UserModel() {
    }

    public static boolean isYcUser() {
        return BindCardStore.hasBindCards();
    }
}
