/*
 * Wraps a list of linked cards; each nested item holds the card id, name and plate as public
 * strings.
 */
package com.solnorix.etc.module.xingyun.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Cards linked to an invoice title.
 */
public class XingyunLinkedCardsBean implements Serializable {
    public List<CardItem> items;

    /** One linked card. */
    public static class CardItem implements Serializable {
        public String cardId;
        public String cardName;
        public String plateNum;
    }
}
