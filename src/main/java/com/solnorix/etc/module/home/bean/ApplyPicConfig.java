/*
 * Groups five picture configs by slot; any slot the data omits stays null.
 */
package com.solnorix.etc.module.home.bean;

import java.io.Serializable;

/**
 * 申请页各位置的图片
 */
public class ApplyPicConfig implements Serializable {
    public ApplyPicBean entry;
    public ApplyPicBean discount;
    public ApplyPicBean content;
    public ApplyPicBean policy;
    public ApplyPicBean tip;
}
