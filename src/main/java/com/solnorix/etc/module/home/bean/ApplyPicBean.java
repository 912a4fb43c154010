/*
 * Holds an image URL, its size and a link; the size is not parsed here.
 */
package com.solnorix.etc.module.home.bean;

import java.io.Serializable;

/**
 * 申请页图片配置，宽高为像素字符串
 */
public class ApplyPicBean implements Serializable {
    public String imageUrl;
    public String width;
    public String height;
    public String linkUrl;
    public String element;
}
