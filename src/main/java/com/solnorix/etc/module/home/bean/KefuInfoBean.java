/*
 * Holds only the link URL that the entry opens.
 */
package com.solnorix.etc.module.home.bean;

import java.io.Serializable;

/**
 * 客服入口配置
 */
public class KefuInfoBean implements Serializable {
    public String linkUrl;
}
