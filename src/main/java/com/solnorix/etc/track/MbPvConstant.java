/*
 * Holds page-level tracking names as string constants. MbTrackHelper passes PREPAID_HOME as the
 * page for prepaid-home taps and ERROR_TAG_DEPRECATED_CODE as the tag for deprecated-code errors.
 * Only the string values are passed on, so renaming a constant changes nothing, while editing a
 * value changes what is recorded.
 */
package com.solnorix.etc.track;

/**
 * 页面级别埋点常量
 *
 */
public final class MbPvConstant {

    /* 开卡与管卡 begin */

    public static final String CLICK_LEARN = "click_learn";
    /**
     * Values follow the constant names in lower snake case. Numeric suffixes such as 5, 3 and 4
     * are part of the recorded string and must be kept as written.
     */
    public static final String ETC_DEBIT_RESUBMIT_CAR_PIC = "etc_debit_resubmit_car_pic";
    public static final String ETC_CARD_MANAGER = "etc_card_manager";
    public static final String MYETC_HOME = "myetc_home";
    public static final String RECHARGE_HOME = "recharge_home";
    public static final String RECHARGE_ORDER = "recharge_order";
    public static final String CREDITCARD_HOME = "creditcard_home";
    public static final String PREPAID_HOME = "prepaid_home";
    public static final String INVOICE_HOME = "invoice_home";
    public static final String ETC_APPLY_CARD = "etc_apply_card";
    public static final String ETC_APPLY_CREDIT_CARD5 = "etc_apply_credit_card5";
    public static final String ETC_CANCEL_CARD3 = "etc_cancel_card3";
    public static final String CLICK_PASTE_OBU = "click_paste_obu";
    public static final String ETC_CANCEL_CARD4 = "etc_cancel_card4";
    public static final String ETC_BIND = "etc_bind";

    /* 开卡与管卡 end */

    public static final String ETC_SERVICE = "etc_service";
    public static final String ETC_CARD_DETAILS = "etc_card_details";

    public static final String ETC_BILL_PAY_SUCCESS = "etc_bill_pay_success";
    public static final String NEW_GUIDE = "new_guide";
    public static final String CLICK_NEW_GUIDE_ICON = "click_new_guide_icon";
    /* 预付卡 begin */
    public static final String DRAGON_NEW_GUIDE = "dragon_new_guide";
    public static final String EXPOSURE_NEW_GUIDE_POPUP = "exposure_new_guide_popup";
    public static final String CLICK_NORMAL_RECHARGE = "click_normal_recharge";
    public static final String CLICK_NORMAL_CLOSE = "click_normal_close";
    public static final String EXPOSURE_DRAGON_NEW_GUIDE_POPUP = "exposure_dragon_new_guide_popup";
    public static final String CLICK_DRAGON_RECHARGE = "click_dragon_recharge";
    public static final String CLICK_DRAGON_PASTE_OBU = "click_dragon_paste_obu";
    public static final String CLICK_DRAGON_LEARN = "click_dragon_learn";
    public static final String CLICK_DRAGON_CLOSE = "click_dragon_close";
    public static final String CLICK_POP_RECHARGE = "click_pop_recharge";
    public static final String CLICK_SEE_DRAGON_INFO = "click_see_dragon_info";

    public static final String PREPAID_WITHDRAW = "prepaid_withdraw";
    public static final String PREPAID_WITHDRAW_SUCCESS = "prepaid_withdraw_success";
    /* 提现 */

    public static final String PREPAID_WITHDRAW_MODIFY = "prepaid_withdraw_modify";


    /**
     * MbTrackHelper.trackErrorDeprecatedCode uses this as its fixed error tag, together with the
     * caller's action and an empty message.
     */
    public static final String ERROR_TAG_DEPRECATED_CODE = "error_tag_deprecated_code";


    public static final String COUPON = "coupon";


    /* 预付卡 end */
    /* 贷后账单 begin */
    public static final String ETC_BILL_ABNORMAL_LIST_DETAIL = " etc_bill_abnormal_list_detail";
    public static final String ETC_BILL_WAIT_REPAY_LIST = "etc_bill_wait_repay_list";
    public static final String ETC_BILL_WAIT_REPAY_DETAIL = "etc_bill_wait_repay_detail";
    public static final String ETC_BILL_CONSUME_LIST_DETAIL = " etc_bill_consume_list_detail";
    public static final String ETC_BILL_FINISH_REPAY_LIST = " etc_bill_finish_repay_list";
    public static final String ETC_BILL_FINISH_REPAY_DETAIL = " etc_bill_finish_repay_detail";
    /* 售后 begin */
    public static final String AFTERSALE_UPLOAD_INFO = "aftersale_upload_info";
    public static final String AFTERSALE_LIST = "aftersale_list";
    public static final String AFTERSALE_CHOICE_REASON = "aftersale_choice_reason";
    public static final String AFTERSALE_PAYMONEY = "aftersale_paymoney";
    public static final String CHANGE_CARD = "change_card";
    public static final String AFTERSALE_SUCCESS = "aftersale_success";
    public static final String AFTERSALE_CHOICECARD = "aftersale_choicecard";
    public static final String AFTERSALE_INPUT_CAR_NO = "aftersale_input_car_no";
}
