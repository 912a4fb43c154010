/*
 * Names and status texts of the two agreements, the ETC business one and the prepaid one.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 协议签署信息
 */
public class SignInfo implements Serializable {
    public String etcBusinessName;
    public String etcBusinessStatus;
    public String prepaidName;
    public String prepaidStatus;
}
