/*
 * A fixed three-slot list, ID card front and back then the driving licence; the same starting
 * kinds as OverageNoCutCardStrategy and ResubmitPicStrategy.
 */
package com.solnorix.etc.module.cancelcard.dataupload.strategy;

import com.solnorix.etc.module.cancelcard.dataupload.bean.DataPicEnum;

/**
 * No balance left on the card: the holder's ID card and the driving licence.
 */
public class NoOverageStrategy extends CancelPicStrategy {

    public NoOverageStrategy() {
        super(DataPicEnum.ID_CARD_FRONT, DataPicEnum.ID_CARD_BACK, DataPicEnum.DRIVING_LICENSE);
    }
}
