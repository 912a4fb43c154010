/*
 * Public mutable fields: a numeric id and a url string.
 */
package com.solnorix.etc.widget;

import java.io.Serializable;

/**
 * 广告位数据
 */
public class AdInfo implements Serializable {
    public long id;
    public String url;
}
