/*
 * Starts with fourteen kinds, every kind except ROAD_TRANSPORT_PERMIT. This order is the grid
 * order, so EXPRESS_ORDER comes before ENGAGEMENT_LETTER and TRANSFER_PROVER comes last, unlike
 * the order in the enum.
 */
package com.solnorix.etc.module.cancelcard.dataupload.strategy;

import com.solnorix.etc.module.cancelcard.dataupload.bean.DataPicEnum;

/**
 * Every kind of photo an order can hold; the factory drops the kinds the order detail has no url for.
 */
public class DetailPicStrategy extends CancelPicStrategy {

    public DetailPicStrategy() {
        super(DataPicEnum.ID_CARD_FRONT, DataPicEnum.ID_CARD_BACK, DataPicEnum.DRIVING_LICENSE,
                DataPicEnum.SUB_DRIVER_LIC, DataPicEnum.CUT_CARD_PROVE, DataPicEnum.BANK_APPLY,
                DataPicEnum.BUSINESS_LICENSE, DataPicEnum.EXPRESS_ORDER, DataPicEnum.ENGAGEMENT_LETTER,
                DataPicEnum.ATTACHMENT_1, DataPicEnum.ATTACHMENT_2, DataPicEnum.VEHICLE_SALES_CONTRACT,
                DataPicEnum.VEHICLE_REGISTRATION_CERTIFICATE, DataPicEnum.TRANSFER_PROVER);
    }
}
