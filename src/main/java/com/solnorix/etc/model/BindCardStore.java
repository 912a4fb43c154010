/*
 * Process-wide holder for the bound-card list, the current, default and bind-failure cards, and
 * the single recharge order. All state is static and every mutator is synchronized on the class.
 * Readers fall back in a fixed order, current then default then first listed, so a card is still
 * found when only the list has been set. setRechargeAmount may create the order before any card
 * exists, and canRecharge needs both a card and an order.
 */
package com.solnorix.etc.model;

import android.text.TextUtils;

import com.solnorix.etc.model.entities.BindCardInfo;
import com.solnorix.etc.model.entities.EtcOrderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 进程内保存用户绑定的 ETC 卡（列表、当前卡、默认卡）与当前充值订单。
 */
public final class BindCardStore {

    private static final List<BindCardInfo> sCards = new ArrayList<>();
    private static BindCardInfo sCurrentCard;
    private static BindCardInfo sDefaultCard;
    private static BindCardInfo sBindFailCard;
    private static EtcOrderInfo sOrder;

    private BindCardStore() {
    }

    // ---- bound card list

    public static synchronized void setBindCards(List<BindCardInfo> cards) {
        // The list is replaced, not merged, and a null argument just empties it; the card objects
        // themselves are shared with the caller, not cloned.
        sCards.clear();
        if (cards != null) {
            sCards.addAll(cards);
        }
    }

    /**
     * A copy of the list, never null.
     */
    public static synchronized List<BindCardInfo> getBindCards() {
        return new ArrayList<>(sCards);
    }

    public static synchronized boolean hasBindCards() {
        return !sCards.isEmpty();
    }

    // ---- the card being used (last bound, read or chosen)

    public static synchronized void setCurrentCard(BindCardInfo card) {
        sCurrentCard = card;
    }

    /**
     * Stored apart from the current card, so a failed bind does not change which card
     * findCurrentCard returns.
     */
    public static synchronized void saveBindFailInfo(BindCardInfo card) {
        sBindFailCard = card;
    }

    public static synchronized BindCardInfo getBindFailInfo() {
        return sBindFailCard;
    }

    /**
     * The current card, else the default card, else the first bound card; null when there is none.
     */
    private static synchronized BindCardInfo findCurrentCard() {
        // For example, with no current card, a default card B and the list [A, B], this returns B;
        // once the current card is set to A, A wins.
        if (sCurrentCard != null) {
            return sCurrentCard;
        }
        if (sDefaultCard != null) {
            return sDefaultCard;
        }
        return sCards.isEmpty() ? null : sCards.get(0);
    }

    /**
     * The card findCurrentCard picks; an empty card (no number) when none is bound: the deposit
     * home (HomeCardPresenter) reads its cardNo unchecked and takes an empty number as no card.
     */
    public static synchronized BindCardInfo getCurrentCard() {
        BindCardInfo card = findCurrentCard();
        // A new, empty BindCardInfo is made on every call with no card, so writes to it are not
        // kept.
        return card != null ? card : new BindCardInfo();
    }

    /**
     * This differs from hasBindCards: with only a current card set and an empty list, this returns
     * true and hasBindCards returns false.
     */
    public static boolean hasBindCard() {
        return findCurrentCard() != null;
    }

    public static synchronized void setDefaultCard(BindCardInfo card) {
        sDefaultCard = card;
    }

    /**
     * The card set as default, else the first bound card (the server lists the default first);
     * null when none is bound, so callers that checked hasBindCards can read its number.
     */
    public static synchronized BindCardInfo getDefaultCard() {
        // Unlike getCurrentCard, the current card is not consulted here, and null rather than an
        // empty card comes back when nothing is bound.
        if (sDefaultCard != null) {
            return sDefaultCard;
        }
        return sCards.isEmpty() ? null : sCards.get(0);
    }

    // ---- the recharge order

    public static synchronized void saveOrderInfo(EtcOrderInfo order) {
        sOrder = order;
    }

    public static synchronized EtcOrderInfo getOrderInfo() {
        return sOrder;
    }

    /**
     * An order with an order id.
     */
    public static synchronized boolean isOrderValid() {
        // A null order or an empty orderId both count as invalid, including an order created only
        // by setRechargeAmount.
        return sOrder != null && !TextUtils.isEmpty(sOrder.orderId);
    }

    /**
     * Keeps the amount chosen before a card is bound; it goes into the order.
     */
    public static synchronized void setRechargeAmount(String amount) {
        // An existing order keeps all its other fields; only amount is overwritten.
        if (sOrder == null) {
            sOrder = new EtcOrderInfo();
        }
        sOrder.amount = amount;
    }

    /**
     * A card to recharge and an order to fill.
     */
    public static synchronized boolean canRecharge() {
        // An order created only by setRechargeAmount is enough here, even without an order id.
        return findCurrentCard() != null && sOrder != null;
    }
}
