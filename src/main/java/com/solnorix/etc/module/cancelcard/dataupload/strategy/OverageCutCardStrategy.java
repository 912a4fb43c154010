/*
 * Four slots in order: ID card front, ID card back, driving licence, then CUT_CARD_PROVE. The
 * factory may still add or remove slots afterwards.
 */
package com.solnorix.etc.module.cancelcard.dataupload.strategy;

import com.solnorix.etc.module.cancelcard.dataupload.bean.DataPicEnum;

/**
 * A balance is refunded and the card is at hand: the ID card, the driving licence and a photo of the cut card.
 */
public class OverageCutCardStrategy extends CancelPicStrategy {

    public OverageCutCardStrategy() {
        super(DataPicEnum.ID_CARD_FRONT, DataPicEnum.ID_CARD_BACK, DataPicEnum.DRIVING_LICENSE,
                DataPicEnum.CUT_CARD_PROVE);
    }
}
