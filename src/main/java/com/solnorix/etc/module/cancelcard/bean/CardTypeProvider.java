/*
 * Declares one method, getCardType, returning a card type as an int.
 */
package com.solnorix.etc.module.cancelcard.bean;

public interface CardTypeProvider {
    int getCardType();
}
