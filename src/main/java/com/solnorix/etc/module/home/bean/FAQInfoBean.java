/*
 * Holds the question list, which may be null, and one link URL.
 */
package com.solnorix.etc.module.home.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 常见问题列表及“更多”链接
 */
public class FAQInfoBean implements Serializable {
    public String url;
    public List<FAQBean> list;
}
