/*
 * Holds one question's title and the route it opens.
 */
package com.solnorix.etc.module.home.bean;

import java.io.Serializable;

/**
 * 常见问题
 */
public class FAQBean implements Serializable {
    public String title;
    public String routerUrl;
}
