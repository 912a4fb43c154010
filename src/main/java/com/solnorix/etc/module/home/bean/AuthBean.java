/*
 * Holds the authorization flag, whether its popup already appeared, and a message; the getters
 * return the fields unchanged.
 */
package com.solnorix.etc.module.home.bean;

import java.io.Serializable;

/**
 * 数据授权状态
 */
public class AuthBean implements Serializable {
    public boolean auth;
    public boolean alreadyPop;
    public String msg;

    public boolean isAuth() {
        return auth;
    }

    public boolean isAlreadyPop() {
        return alreadyPop;
    }
}
