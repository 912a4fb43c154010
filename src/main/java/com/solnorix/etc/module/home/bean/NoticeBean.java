/*
 * Holds one notice's text content and nothing else.
 */
package com.solnorix.etc.module.home.bean;

import java.io.Serializable;

/**
 * 公告
 */
public class NoticeBean implements Serializable {
    public String content;
}
