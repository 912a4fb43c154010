/*
 * Builds the slot list for cancelling without the card from the customer type.
 */
package com.solnorix.etc.module.cancelcard.dataupload.strategy;

import com.solnorix.etc.module.cancelcard.dataupload.bean.DataPicEnum;
import com.solnorix.etc.module.cancelcard.helper.CancelCardHelper;

/**
 * Cancelling without the card: the ID card and the driving licence; a company also gives its licence and a letter of authority.
 */
public class NoCardStrategy extends CancelPicStrategy {

    public NoCardStrategy(int customerType) {
        super(DataPicEnum.ID_CARD_FRONT, DataPicEnum.ID_CARD_BACK, DataPicEnum.DRIVING_LICENSE);
        // When CancelCardHelper.isModeTwo accepts the type, two slots follow the base three,
        // giving five in order: ID front, ID back, driving licence, business licence, engagement
        // letter.
        if (CancelCardHelper.isModeTwo(customerType)) {
            addPic(DataPicEnum.BUSINESS_LICENSE);
            addPic(DataPicEnum.ENGAGEMENT_LETTER);
        }
    }
}
