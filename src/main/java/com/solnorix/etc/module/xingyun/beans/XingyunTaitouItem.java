/*
 * Title data kept as text with a public selection flag, plus a helper that picks the type label.
 */
package com.solnorix.etc.module.xingyun.beans;

import android.content.Context;

import com.solnorix.phantom.plugin.etc.R;

import java.io.Serializable;

/**
 * 一个发票抬头；titleType 为 "2" 时是企业抬头。
 */
public class XingyunTaitouItem implements Serializable {
    public String titleId;
    public String name;
    public String titleType;
    public String taxNum;
    public String tel;
    public String address;
    public String bank;
    public String bankAccount;
    public String bindCardNum;
    public boolean isSelected;

    /**
     * "2" picks the company label; null or any other value picks the person label.
     */
    public String getTypeDesc(Context context) {
        return context.getString("2".equals(titleType) ? R.string.taitou_type_company : R.string.taitou_type_person);
    }
}
