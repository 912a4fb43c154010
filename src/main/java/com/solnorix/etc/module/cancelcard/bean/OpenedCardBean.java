/*
 * Card number, vanNumber and order id of one opened card.
 */
package com.solnorix.etc.module.cancelcard.bean;

import java.io.Serializable;

/**
 * A card opened for a plate.
 */
public class OpenedCardBean implements Serializable {
    public String cardNo, vanNumber, orderId;
}
