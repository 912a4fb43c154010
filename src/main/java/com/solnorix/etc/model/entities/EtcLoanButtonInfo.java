/*
 * Titles and target URL of a button.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 借款按钮配置
 */
public class EtcLoanButtonInfo implements Serializable {
    public String title;
    public String vtitle;
    public String url1;
}
