package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 一份协议
 */
public class AgreementItem implements Serializable {
    public String name;
    public String url;
}
