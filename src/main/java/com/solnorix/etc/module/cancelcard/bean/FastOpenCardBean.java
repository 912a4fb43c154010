/*
 * Number and name of a card opened through the fast path.
 */
package com.solnorix.etc.module.cancelcard.bean;

import java.io.Serializable;

/**
 * A card opened through the fast-open flow for a plate.
 */
public class FastOpenCardBean implements Serializable {
    public String cardNo, cardName;
}
