/*
 * Holds event-level tracking names as plain string constants with no behavior, grouped loosely by
 * feature: coupon states, orders, bills, recharge, card cancelling, tabs and menus, popups and
 * after-sale. The class is final and its private constructor throws, so it serves only as a
 * namespace. The shown helpers take action and region strings for taps and exposures. Only the
 * literal value travels, so a constant's name may differ from its value, and the value is what any
 * record holds.
 */
package com.solnorix.etc.track;

/**
 * 事件级别埋点常量
 *
 */
public final class MbTrackConstant {

    /**
     * OVERDUE, USEABLE, DISABLE and NOUSED read as coupon or card states. The spelling in each
     * literal is the recorded spelling, so changing "useable" or "noused" here changes the
     * recorded name.
     */
    public static final String OVERDUE = "overdue";
    public static final String USEABLE = "useable";
    public static final String DISABLE = "disable";
    public static final String NOUSED = "noused";
    public static final String DELETE_CARD = "delete_card";

    /**
     * These are order-flow actions. SUBMIT, CANCEL and FINISH are generic words, so the page name
     * passed with them is what tells these events apart.
     */
    public static final String SHOPPING_ORDER = "shopping_order";
    public static final String BALANCE_STATEMENT = "balance_statement";
    public static final String SUBMIT = "submit";
    public static final String ORDER_DETAILS = "order_details ";
    public static final String CONTACT_STAFF = "contact_staff";
    public static final String CANCEL = "cancel";
    public static final String FINISH = "finish";


    /**
     * RECHARGE, RECHARGE_AGAIN and, further down, RECHARGE1 and RECHARGE_MONEY are distinct
     * literals, so reuse the exact one that existing records expect.
     */
    public static final String RECHARGE = "recharge";
    public static final String RECHARGE_AGAIN = "recharge_again";

    public static final String USECOUPON = "usecoupon";

    public static final String ROAD_TOLL = "road_toll";
    public static final String MORE = "more";

    public static final String CONSUMPTION_BILL = "consumption_bill";

    public static final String BILL_DETAILS = "bill_details";
    public static final String KNOW_DETAIL = "know_detail";

    public static final String IMMEDIATE_REPAY = "immediate_repay";

    public static final String PAYMENT_BILL = "payment_bill";

    /**
     * The _ccb suffix is part of each literal and is not added by any helper shown here.
     */
    public static final String BILL_ALL_CCB = "bill_all_ccb";
    public static final String DETAIL_SEE_CCB = "detail_see_ccb";
    public static final String CHOICE_OLD_CARD = "choice_old_card";

    public static final String RECHARGE1 = "recharge1";

    public static final String BANK_CARD_SWITCH = "bank_card_switch";
    public static final String CONSUMPTION_DETAILS = "consumption_details";
    public static final String CONTACT_SERVICE = "contact_service";

    public static final String ADD_CAR_APPLY = "add_car_apply";
    public static final String DATA_AUTH_POP = "data_auth_pop";
    public static final String AUTH_AGREE = "auth_agree";
    public static final String AUTH_REFUSE = "auth_refuse";

    public static final String MYETC_CREDIT_CARD = "myetc_credit_card";

    public static final String WITHDRAW = "withdraw";

    /**
     * Constants prefixed REGION_ hold values without that prefix; for example, REGION_TOP_AREA is
     * "top_area". trackTapRegion and trackExposure attach such a string through region() only when
     * it is non-empty.
     */
    public static final String REGION_TOP_AREA = "top_area";
    public static final String REGION_CARD_MANAGEMENT = "card_management";
    public static final String REGION_POP_WINDOW = "pop_window";
    public static final String CALL_CENTER = "call_center";
    /**
     * Its value "card_managment" differs by one letter from REGION_CARD_MANAGEMENT's
     * "card_management". The two produce separate region names and cannot replace each other.
     */
    public static final String REGION_CARD_MANAGMENT = "card_managment";

    /**
     * The name says recharge, but the value is "auto_deposit", and only the value is recorded.
     */
    public static final String AUTO_RECHARGE = "auto_deposit";

    public static final String BALANCE_DETAIL = "balance_detail";

    public static final String FROZEN_CAPITAL = "frozen_capital";

    public static final String RECHARGE_FINANCE = "recharge_finance";

    public static final String HAVING_DEBT = "having_debt";

    public static final String CHECK_MONEY = "check_money";

    public static final String UNBIND_CAR = "unbind_car";

    public static final String NEWCARD = "newcard";
    public static final String TITLE_NEWCARD = "title_newcard";
    public static final String BUY_DEVICE = "buy_device";

    /**
     * ETC_APPLY_ constants drop the etc_apply_ prefix from their values, so ETC_APPLY_CLICK_BANNER
     * records just "click_banner".
     */
    public static final String ETC_APPLY_CLICK_BANNER = "click_banner";
    public static final String ETC_APPLY_CLICK_ETC_INTO_PLATE = "click_etc_into_plate";
    public static final String ETC_APPLY_CLICK_CLOSE_ETC_INTO_PLATE = "click_close_etc_into_plate";
    public static final String ETC_APPLY_CLICK_OPEN_CARD_ORDERS = "click_open_card_orders";
    public static final String ETC_APPLY_CLICK_FLOAT_ORDERS = "click_float_orders";
    public static final String ETC_APPLY_EXPOSURE_ETC_INTO_PLATE = "exposure_etc_into_plate";
    public static final String ETC_APPLY_CLICK_VIDEO_OVER = "click_video_over";
    /**
     * OCR_VIN_CORRECT sits among the apply-flow constants but keeps its full name as its value.
     */
    public static final String OCR_VIN_CORRECT = "ocr_vin_correct";
    public static final String ETC_APPLY_CLICK_SAVE_CLIENT_POPUP = "click_save_client_popup";
    public static final String ETC_APPLY_CLICK_SAVE_LIST = "click_save_list";

    public static final String VIEW_CANCEL_INTRODUCE = "view_cancel_introduce";
    public static final String FAST_CARD_2 = "fast_card2";
    public static final String OCR_CORRECT1 = "ocr_correct1";
    /**
     * The confirm, hold, lose and used-car values each extend the MbPvConstant page name
     * ETC_CANCEL_CARD3 by one suffix, and ETC_CANCEL_CARD4_NEXT extends ETC_CANCEL_CARD4 the same
     * way.
     */
    public static final String ETC_CANCEL_CARD3_CONFIRM = "etc_cancel_card3_confirm";
    public static final String ETC_CANCEL_CARD3_HOLD = "etc_cancel_card3_hold";
    public static final String ETC_CANCEL_CARD3_LOSE = "etc_cancel_card3_lose";
    public static final String ETC_CANCEL_CARD3_USED_CAR = "etc_cancel_card3_used_car";
    public static final String ETC_CANCEL_CARD4_NEXT = "etc_cancel_card4_next";
    public static final String MYETC_CONTACT_SERVICE = "myetc_contact_service";
    public static final String MYETC_CARD_ORDER = "myetc_card_order";
    public static final String MYETC_VIPCENTER = "myetc_vipcenter";
    public static final String MYETC_LOGOUT_CARD = "myetc_logout_card";

    public static final String MYETC_ROBIT = "myetc_robit";

    /**
     * This is one of the few mixed-case values, along with VIEW_CCB_ADDRESS and
     * VIEW_MAILING_ORDERS. Keep the case exactly as written when matching it.
     */
    public static final String ETCWECHAT_SERVICE = "ETCWeChat_Service";

    public static final String WITHDRAW_CCB = "withdraw_ccb";

    /**
     * More REGION_ values, for the first page, the open-card page and the save-client popup. The
     * popup value matches the tail of ETC_APPLY_CLICK_SAVE_CLIENT_POPUP's value.
     */
    public static final String REGION_ETC_FIRST_PAGE = "etc_first_page";
    public static final String REGION_OPEN_CARD_PAGE = "open_card_page";
    public static final String REGION_OPEN_CARD = "open_card";
    public static final String REGION_SAVE_CLIENT_POPUP = "save_client_popup";

    /**
     * Tab values are not in snake case like the rest. Treat each one as an opaque literal and copy
     * it exactly, rather than rebuilding it from the constant name.
     */
    public static final String TAB_APPLY = "bankayedianji";
    public static final String TAB_CARD_MANAGER = "kaguanliyedianji";
    public static final String TAB_MY_ETC = "wodeetcdianji";
    public static final String TAB_SERVICE = "fuwucaidanxuanze";
    /**
     * MENU_CLICK is the base value, and the _credit, _deposit and _precard variants each append
     * one word to it.
     */
    public static final String MENU_CLICK = "menu_click";
    public static final String MENU_CLICK_CREDIT = "menu_click_credit";
    public static final String MENU_CLICK_DEPOSIT = "menu_click_deposit";
    public static final String MENU_CLICK_PRECARD = "menu_click_precard";
    public static final String OPEN_DRAGON_CARD_ACTIVE_FIRSTPAGE = "open_dragon_card_active_firstpage";

    /**
     * The bill agreement and payment values all start with etc_bill_, the same prefix as the bill
     * page names in MbPvConstant.
     */
    public static final String ETC_BILL_SHOW_AGREEMENT = "etc_bill_show_agreement";

    public static final String ETC_BILL_CLICK_AGREE = "etc_bill_click_agree";

    public static final String ETC_BILL_CLICK_DISAGREE = "etc_bill_click_disagree";

    public static final String ETC_BILL_CLICK_CONSUME_DETAIL = "etc_bill_click_consume_detail";

    public static final String ETC_BILL_CLICK_DETAIL_PAY = "etc_bill_click_detail_pay";

    public static final String ETC_BILL_CLICK_GO_PAY = "etc_bill_click_go_pay";

    public static final String ETC_VIDEO_CLICK = "etc_video_click";

    /**
     * CANCEL2 records "cancel2", which is a different event name from both CANCEL and
     * CANCEL_POPUP.
     */
    public static final String CANCEL2 = "cancel2";
    public static final String RETURN_HOME = "return_home";
    public static final String APPLY_FOR = "applyfor";

    public static final String POPUP_OF_RECHARGING = "popup_of_recharging";
    public static final String CONFIRM = "confirm";
    public static final String CANCEL_POPUP = "cancel_popup";

    public static final String VIEW_RECORD = "view_record";
    public static final String VIEW = "view";
    public static final String VIEW_ALL = "view_all";
    public static final String VIEW_CCB_ADDRESS = "View_CCB_Address";
    public static final String VIEW_MAILING_ORDERS = "View_Mailing_orders";

    public static final String CONTACT_CUSTOMER_SERVICE = "contact_customer_service";
    public static final String GOTO_CHANGE_LIST = "goto_change_list";
    public static final String GOTO_CANCEL_LIST = "goto_cancel_list";

    public static final String AFTERSERVICE_LIST = "afterservice_list";
    public static final String ATTESTATION = "attestation";
    public static final String AVAILABLE_COUPON = "available_coupon";
    public static final String CONSULT = "consult";
    public static final String ETC_APPLY_CARD_CUSTOMER = "etc_apply_card_customer";
    public static final String ETC_APPLY_CREDIT_CARD5_ADD = "etc_apply_credit_card5_add";
    public static final String ETC_APPLY_CREDIT_CARD5_PAYMENT = "etc_apply_credit_card5_payment";
    /**
     * ETC_PREPAID_ constants record values without that prefix, such as "click_dial", so the page
     * passed alongside them is what ties them to the prepaid flow. trackTapForPrepaidHome supplies
     * PREPAID_HOME as that page.
     */
    public static final String ETC_PREPAID_CLICK_CUSTOMER_SERVICE = "click_customer_service";
    public static final String ETC_PREPAID_CLICK_DIAL = "click_dial";
    public static final String ETC_PREPAID_CLICK_FACE_NUM = "click_face_num";
    public static final String ETC_PREPAID_CLICK_SPECIAL_LINE_DIALING = "click_special_line_dialing";
    public static final String INPUT_NO_NEXT = "input_no_next";
    public static final String INVOICE_CARD = "invoice_card";
    public static final String INVOICE_HEAD = "invoice_head";
    public static final String INVOICE_MAKEOUT = "invoice_makeout";
    public static final String INVOICE_MYORDER = "invoice_myorder";
    public static final String INVOICE_TITLECARD = "invoice_titlecard";
    public static final String LOOK_RIGHTS = "look_rights";
    public static final String MYETC_COUPON = "myetc_coupon";
    public static final String MYETC_RECHARGE_ORDER = "myetc_recharge_order";
    public static final String OPEN_DRAGON_CARD_GUIDE = "open_dragon_card_guide";
    public static final String ORDER = "order";
    public static final String PLUGIN_STATISTICS = "plugin_statistics";
    public static final String POPUP_OF_ATTESTATION = "popup_of_attestation";
    public static final String POPUP_OF_NEW_USER = "popup_of_new_user";
    public static final String POPUP_OF_TWO_CONFIRM = "popup_of_two_confirm";
    public static final String PREPAID_MAIN_PAGE = "prepaid_main_page";
    public static final String RECHARGE_CHANGE_CARD = "recharge_change_card";
    public static final String RECHARGE_MONEY = "recharge_money";
    public static final String RECHARGE_NEXT = "recharge_next";
    public static final String SUBMIT_POPUP = "submit_popup";

    /**
     * Throwing here, instead of only being private, means even a reflective call to this
     * constructor yields no instance.
     */
    private MbTrackConstant() {
        throw new AssertionError("Don't instance!");
    }
}
