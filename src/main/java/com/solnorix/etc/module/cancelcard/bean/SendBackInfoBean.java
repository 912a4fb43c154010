/*
 * Name, phone and address of the return receiver, as plain text.
 */
package com.solnorix.etc.module.cancelcard.bean;

import java.io.Serializable;

/**
 * Where the old device is to be sent back.
 */
public class SendBackInfoBean implements Serializable {
    public String name, phone, address;
}
