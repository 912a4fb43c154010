/*
 * Three slots, ID card front, ID card back and driving licence; it differs from
 * OverageCutCardStrategy only by leaving out CUT_CARD_PROVE.
 */
package com.solnorix.etc.module.cancelcard.dataupload.strategy;

import com.solnorix.etc.module.cancelcard.dataupload.bean.DataPicEnum;

/**
 * A balance is refunded without the card in hand: the ID card and the driving licence.
 */
public class OverageNoCutCardStrategy extends CancelPicStrategy {

    public OverageNoCutCardStrategy() {
        super(DataPicEnum.ID_CARD_FRONT, DataPicEnum.ID_CARD_BACK, DataPicEnum.DRIVING_LICENSE);
    }
}
