/*
 * Plain request data: three public string fields with no checks on their values.
 */
package com.solnorix.etc.module.xingyun.beans;

import java.io.Serializable;

/**
 * A card to add to the invoice platform: its number, plate and the mobile that gets the code.
 */
public class AddCardBean implements Serializable {
    public String cardNo, plateNum, mobile;
}
