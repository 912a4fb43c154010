/*
 * Holds a tag and its content text, each with its own color string, plus a link.
 */
package com.solnorix.etc.module.home.bean;

import java.io.Serializable;

/**
 * 申请页高速权益标签
 */
public class ApplyHighSpeedBean implements Serializable {
    public String tag;
    public String tagColor;
    public String content;
    public String contentColor;
    public String linkUrl;
    public String element;
}
