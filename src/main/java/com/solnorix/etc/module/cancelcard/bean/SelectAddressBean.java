/*
 * Four texts: province, city and area, plus an address line.
 */
package com.solnorix.etc.module.cancelcard.bean;

import java.io.Serializable;

/**
 * Province, city and area chosen for the refund bank.
 */
public class SelectAddressBean implements Serializable {
    public String province, city, area, address;
}
