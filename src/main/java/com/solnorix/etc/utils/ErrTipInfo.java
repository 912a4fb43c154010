package com.solnorix.etc.utils;

import java.io.Serializable;

/**
 * 错误提醒，对外提醒语，错误类型，错误来源
 */
public class ErrTipInfo implements Serializable {

    /**
     * 对外提醒语
     */
    public String userOperationTip;
    /**
     * 错误类型
     */
    public String errType;
    /**
     * 错误来源
     */
    public String errErr;
}
