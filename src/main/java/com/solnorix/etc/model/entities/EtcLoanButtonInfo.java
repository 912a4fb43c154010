package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 借款充值按钮
 */
public class EtcLoanButtonInfo implements Serializable {
    public String title;
    public String vtitle;
    public String url1;
}
