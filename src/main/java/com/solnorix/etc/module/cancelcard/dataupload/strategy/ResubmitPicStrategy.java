/*
 * The same three starting slots as NoOverageStrategy; fillSubmitInfo can then copy the order's
 * earlier store ids and urls into them.
 */
package com.solnorix.etc.module.cancelcard.dataupload.strategy;

import com.solnorix.etc.module.cancelcard.dataupload.bean.DataPicEnum;

/**
 * A returned order sent again: the ID card and the driving licence once more.
 */
public class ResubmitPicStrategy extends CancelPicStrategy {

    public ResubmitPicStrategy() {
        super(DataPicEnum.ID_CARD_FRONT, DataPicEnum.ID_CARD_BACK, DataPicEnum.DRIVING_LICENSE);
    }
}
