/*
 * Name, mobile and address of the receiver; a separate class from
 * NewOpenProcessItem.ReceiveInfoBean despite sharing its simple name.
 */
package com.solnorix.etc.module.cancelcard.bean;

import java.io.Serializable;

/**
 * Receiver of the new device, as the credit order holds it.
 */
public class ReceiveInfoBean implements Serializable {
    public String returnUser, returnMobile, returnAddress;
}
