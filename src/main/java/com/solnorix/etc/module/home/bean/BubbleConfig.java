/*
 * Holds the bubble's show flag, image, link and an element ID.
 */
package com.solnorix.etc.module.home.bean;

import java.io.Serializable;

/**
 * 我的ETC页分享气泡
 */
public class BubbleConfig implements Serializable {
    public boolean needShow;
    public String imageUrl;
    public String linkUrl;
    public String elementID;
}
