/*
 * One row of the after-sale list. buttons holds the actions offered for the row; the int codes
 * read 0 when unset.
 */
package com.solnorix.etc.module.cancelcard.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One cancel order row of the after-sale list (card type 0).
 */
public class DepositCancelItem implements CardTypeProvider, Serializable {
    public String orderId, cardNo, cardName, vanNumber, deviceId, typeDes, statusDesc, subStatusDesc, description, subDescription;
    public int type, status, hasCard, cancelProgressStatus, obuStatus, thirdProgress;
    public boolean obu;
    public List<ButtonInfoBean> buttons;

    public boolean isObu() {
        return obu;
    }

    @Override
    public int getCardType() {
        return 0;
    }
}
