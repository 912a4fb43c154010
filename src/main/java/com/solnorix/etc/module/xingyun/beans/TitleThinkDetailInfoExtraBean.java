/*
 * Three public strings with a company's registered details, and no logic.
 */
package com.solnorix.etc.module.xingyun.beans;

import java.io.Serializable;

/**
 * Registered data of a company: tax number, address and phone.
 */
public class TitleThinkDetailInfoExtraBean implements Serializable {
    public String taxNo, address, phoneNumber;
}
