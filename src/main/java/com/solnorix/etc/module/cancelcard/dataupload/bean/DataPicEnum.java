/*
 * Fixed list of photo kinds, each bound to a label string, a placeholder drawable and a file name.
 * CancelPicStrategy builds its slots from these constants and matches on them in fillSubmitInfo,
 * so adding a kind also needs a case there if saved values should be copied into it.
 */
package com.solnorix.etc.module.cancelcard.dataupload.bean;

import com.solnorix.phantom.plugin.etc.R;

/**
 * Kinds of photo a cancel order can ask for: the label shown under the slot, the placeholder
 * drawn before a photo is chosen, and the file name a camera shot is saved under.
 */
public enum DataPicEnum {
    ID_CARD_FRONT(R.string.pic_desc_id_card_front, R.drawable.ic_font_big, "id_card_front"),
    ID_CARD_BACK(R.string.pic_desc_id_card_back, R.drawable.ic_back_big, "id_card_back"),
    DRIVING_LICENSE(R.string.pic_desc_driving_license, R.drawable.ic_v_lic_big, "driving_license"),
    SUB_DRIVER_LIC(R.string.pic_desc_sub_driver_lic, R.drawable.ic_v_sub_lic_big, "sub_driver_lic"),
    CUT_CARD_PROVE(R.string.pic_desc_cut_card_prove, R.drawable.ic_cut_etc_big, "cut_card_prove"),
    BANK_APPLY(R.string.pic_desc_bank_apply, R.drawable.ic_bank_card_big, "bank_apply"),
    BUSINESS_LICENSE(R.string.pic_desc_business_license, R.drawable.ic_biz_lic_big, "business_license"),
    ENGAGEMENT_LETTER(R.string.pic_desc_engagement_letter, R.drawable.ic_power_of_attorney_big, "engagement_letter"),
    EXPRESS_ORDER(R.string.pic_desc_express_order, R.drawable.ic_express_big, "express_order"),
    /**
     * ROAD_TRANSPORT_PERMIT has no case in fillSubmitInfo and is not in DetailPicStrategy, so
     * saved ids are never copied into its slot.
     */
    ROAD_TRANSPORT_PERMIT(R.string.pic_desc_road_transport_permit, R.drawable.ic_road_transport_big, "road_transport_permit"),
    /**
     * ATTACHMENT_1 and ATTACHMENT_2 share the ic_font_big placeholder with ID_CARD_FRONT, so only
     * their labels tell them apart on screen.
     */
    ATTACHMENT_1(R.string.pic_desc_attachment_1, R.drawable.ic_font_big, "attachment_1"),
    ATTACHMENT_2(R.string.pic_desc_attachment_2, R.drawable.ic_font_big, "attachment_2"),
    /**
     * The last three kinds share ic_v_lic_big with DRIVING_LICENSE.
     */
    TRANSFER_PROVER(R.string.pic_desc_transfer_prover, R.drawable.ic_v_lic_big, "transfer_prover"),
    VEHICLE_SALES_CONTRACT(R.string.pic_desc_vehicle_sales_contract, R.drawable.ic_v_lic_big, "vehicle_sales_contract"),
    VEHICLE_REGISTRATION_CERTIFICATE(R.string.pic_desc_vehicle_registration_certificate, R.drawable.ic_v_lic_big,
            "vehicle_registration_certificate");

    /**
     * descId and defaultDrawableId are resource ids from R, fixed at build time.
     */
    public final int descId;
    public final int defaultDrawableId;
    /**
     * Every picName is different; keep new names unique so two kinds never write to the same file.
     */
    public final String picName;

    DataPicEnum(int descId, int defaultDrawableId, String picName) {
        this.descId = descId;
        this.defaultDrawableId = defaultDrawableId;
        this.picName = picName;
    }
}
