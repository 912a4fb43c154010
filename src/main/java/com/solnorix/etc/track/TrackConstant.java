/*
 * Defines the string identifiers used for tracking (埋点) as compile-time constants, grouped into
 * three static nested holders: EventId, Key and Label. The file has no logic and no mutable state,
 * and every field is a public static final String set from a literal. Because of this, Java copies
 * each value into any class that reads it, so a changed value reaches such a class only after that
 * class is recompiled as well. The values are constant expressions, so they can also serve as case
 * labels in a switch on String. Matching against them is by exact, case-sensitive text, so the
 * spelling, case and separators of each literal matter more than the constant names.
 */
package com.solnorix.etc.track;

/**
 * 埋点常量
 *
 */

public class TrackConstant {
    /**
     * The private constructor stops code outside this class from creating a TrackConstant object.
     * Constants are reached through the nested holders, for example
     * TrackConstant.Key.ETC_CHARGE_BUTTON, and need no instance.
     */
    private TrackConstant() {
    }

    /**
     * Holds the event identifiers. It is declared static so that it can be referenced as
     * TrackConstant.EventId without an enclosing TrackConstant object, which outside code could
     * not create anyway.
     */
    public static class EventId {
        /**
         * Private, like the outer constructor, so code outside TrackConstant cannot create an
         * EventId object and can only read the two constants below.
         */
        private EventId() {
        }

        /**
         * The value "home_serve" has no "etc_" prefix even though the constant name starts with
         * ETC_. Filtering values by an "etc_" prefix would therefore skip it.
         */
        public static final String ETC_HOME_SERVE = "home_serve";
        /**
         * The value "etc_data" shares nothing with the constant name beyond the etc prefix.
         * Compare against the literal itself rather than anything derived from BUSINESS_TRACK.
         */
        public static final String ETC_BUSINESS_TRACK = "etc_data";
    }

    /**
     * Holds key strings for buttons, pages, counts, timings and device details, as the Javadoc on
     * each field describes. Most values are lowercase snake case beginning with "etc_", "key_" or
     * a feature word such as "charge_" or "read_card_". The exceptions, such as "HomePage.去写卡" and
     * "OBU_read_card_success", must be matched exactly as written.
     */
    public static class Key {
        /**
         * 从OBU读卡成功按钮的标识（功能埋点）
         */
        public static final String ETC_READ_CARD_BUTTON = "etc_read_card_button";

        /**
         * 去写卡按钮的标识（功能埋点）
         */
        public static final String ETC_CHARGE_BUTTON = "etc_charge_button";

        /**
         * NFC读卡页面按钮的标识（页面埋点）
         */
        public static final String ETC_NFC_READ_CARD_PAGE = "etc_nfc_read_card_page";

        /**
         * 开通ETC绑定银行卡页面
         */
        public static final String ETC_BIND_CARD_PAGE = "etc_bind_card_page";

        /**
         * ETC开启失败页面
         */
        public static final String ETC_CHARGE_WRITE_CARD_FAIL = "etc_charge_write_card_fail";
        /**
         * ETC开启成功页面（功能埋点）
         */
        public static final String ETC_CHARGE_WRITE_CARD_SUCCESS = "etc_charge_write_card_success";

        /**
         * OBU开启成功页面
         */
        public static final String ETC_CHARGE_WRITE_CARD_SUCCESS_AUTO = "etc_charge_write_card_success_auto";
        /**
         * OBU开启失败页面
         */
        public static final String ETC_CHARGE_WRITE_CARD_FAIL_AUTO = "etc_charge_write_card_fail_auto";

        /**
         * OBU1进行OBU授权失败的次数
         */
        public static final String ETC_CHARGE_BUTTON_AUTO = "etc_charge_button_auto";

        /**
         * OBU1进行OBU授权失败的原因
         */
        public static final String ETC_CHARGE_PAY_FAIL = "etc_charge_pay_fail";

        /**
         * OBU1支付成功（进行OBU授权成功）
         */
        public static final String ETC_CHARGE_PAY_SUCCESS = "etc_charge_pay_success";

        /**
         * OBU2进行OBU钱包支付的原因
         */
        public static final String ETC_CHARGE_PAY_WALLET = "etc_charge_pay_wallet";

        /**
         * 从OBU读卡页面按钮的标识（页面埋点）
         */
        public static final String ETC_OBU_READ_CARD_PAGE = "etc_obu_read_card_page";

        /**
         * 写卡页面（页面埋点）
         */
        public static final String ETC_WRITE_CARD_PAGE = "etc_write_card_page";

        /**
         * Has no Javadoc. The value is the constant name in lowercase, "etc_invoice_button", which
         * is the pattern most keys in this holder follow. Renaming the constant does not change
         * the value, and changing the value does not rename the constant.
         */
        public static final String ETC_INVOICE_BUTTON = "etc_invoice_button";

        /**
         * Separate from ETC_CHARGE_BUTTON: the value adds a "home_" segment
         * ("etc_home_charge_button" against "etc_charge_button"). The two strings identify
         * different buttons and must stay distinct.
         */
        public static final String ETC_HOME_CHARGE_BUTTON = "etc_home_charge_button";


        /**
         * 换卡
         */
        public static final String ETC_CHANGE_CARD = "etc_change_card";

        /**
         * OBU充值页面蓝牙标识
         */
        public static final String ETC_CHANGE_OBU_BUTTON = "etc_change_obu_button";

        /**
         * 解绑etc卡
         */
        public static final String ETC_DELETE_CARD = "etc_delete_card";


        /**
         * 消费记录按钮
         */
        public static final String ETC_CONSUME_BUTTON = "etc_consume_button";


        /**
         * 联系客服
         */
        public static final String ETC_CONTACT_KF = "etc_contact_kf";

        /**
         * 充值记录按钮
         */
        public static final String ETC_CHARGE_RECORD_BUTTON = "etc_charge_record_button";

        /**
         * 卡片校验
         */
        public static final String ETC_HOME_TO_WRITE_CARD = "HomePage.去写卡";

        /**
         * NFC页面，写卡所用的时间
         */
        public static final String FILL_CHARGE_PAGE_TIME = "fill_charge_page_time";

        /**
         * 成功的count
         */
        public static final String CHARGE_SUCCESS_TIME = "charge_success_time";

        /**
         * 显示input对话框
         */
        public static final String CHARGE_SHOW_INPUT_EDIT_CLICKED_TIME = "charge_show_input_edit_clicked_time";

        /**
         * 点击选择充值金额
         */
        public static final String CHARGE_CHOOSE_AMOUNT_BUTTON_CLICKED_TIME =
                "charge_choose_amount_clicked_time";

        /**
         * 所有读取ETC卡的count
         */
        public static final String ALL_READ_CARD_TIME = "all_read_card_time";

        /**
         * 读到卡的次数
         */
        public static final String READ_CARD_SUCCESS_TIME = "read_card_success_time";


        /**
         * The name reads OUB, while the value begins with an uppercase "OBU". Name and value
         * therefore differ in both letter order and case, and an equals comparison must use
         * "OBU_read_card_success" exactly. The Label constant OUB_READ_CARD holds the lowercase
         * "oub_read_card", which is a different string.
         */
        public static final String OUB_READ_CARD_SUCCESS = "OBU_read_card_success";


        /**
         * 充值金额来自于sharepreference
         */
        public static final String CHARGE_AMOUNT_FROM_SELECT = "charge_amount_from_select";

        /**
         * 充值金额来自于手动输入
         */
        public static final String CHARGE_AMOUNT_FROM_INPUT = "charge_amount_from_input";

        /**
         * 首页tab页面（已开通）
         */
        public static final String ETC_HOME_TAB_PAGE_BIND = "etc_home_tab_page_bind";

        /**
         * 首页tab页面（未开通）
         */
        public static final String ETC_HOME_TAB_PAGE_UNBIND = "etc_home_tab_page_unbind";

        /**
         * 首页点击输入框
         */
        public static final String ETC_HOME_CLICK_INPUT = "etc_home_click_input";

        /**
         * 首页点击banner条
         */
        public static final String ETC_HOME_CLICK_BANNER = "etc_home_click_banner";


        /**
         * 校验响+ 成功
         */
        public static final String ETC_OBU_CONNECT_SUCCESS = "etc_obu_connect_success";

        /**
         * Counterpart of ETC_OBU_CONNECT_SUCCESS with an "_auto" suffix, the same pattern used by
         * ETC_CHARGE_WRITE_CARD_SUCCESS_AUTO and ETC_OBU_CONNECT_FAIL_AUTO. Each _auto value is a
         * separate string from its plain sibling, so the two are counted apart.
         */
        public static final String ETC_OBU_CONNECT_SUCCESS_AUTO = "etc_obu_connect_success_auto";

        /**
         *
         * 校验响 + 失败
         */
        public static final String ETC_OBU_CONNECT_FAIL = "etc_obu_connect_fail";
        /**
         *
         * obu开启失败页面
         */
        public static final String ETC_OBU_CONNECT_FAIL_AUTO = "etc_obu_connect_fail_auto";

        /**
         * HTTP鉴权的成功率
         */
        public static final String KEY_CIPHER_HTTP = "key_cipher_http";

        /**
         * 蓝牙鉴权的socket
         */
        public static final String KEY_BUZZ_SOCKET = "key_buzz_socket";


        /**
         * 未返回成功or失败码
         */
        public static final String KEY_CIPHER_HTTP_FAIL = "key_cipher_http_fail";


        /**
         * 写卡所用的时间
         */
        public static final String KEY_ELAPSED_TIME = "elapsed_time";

        /**
         * 各新设备写卡成功
         */
        public static final String KEY_APPLY_WRITE_JINYI_NEW_LOAD = "key_apply_write_jinyi_new_load";
        /**
         * One of the per-device write keys. They all share the prefix "key_apply_write_" followed
         * by a device token; here the result is "key_apply_write_san_qin", the constant name
         * lowercased.
         */
        public static final String KEY_APPLY_WRITE_SAN_QIN = "key_apply_write_san_qin";
        /**
         * The value ends in "_0426", a suffix that the constant name does not contain. The literal
         * therefore cannot be rebuilt from the name, and the suffix must be kept when comparing or
         * searching.
         */
        public static final String KEY_APPLY_WRITE_QIAN = "key_apply_write_qian_0426";
        /**
         * Like the key above, the value carries a numeric suffix, "_0316", that the constant name
         * KEY_APPLY_WRITE_YUE does not show.
         */
        public static final String KEY_APPLY_WRITE_YUE = "key_apply_write_yue_0316";
        /**
         * No numeric suffix here: the value is the name lowercased, "key_apply_write_wan_ji".
         */
        public static final String KEY_APPLY_WRITE_WAN_JI = "key_apply_write_wan_ji";


        /**
         * 各新设备失败
         */
        public static final String KEY_APPLY_WRITE_HTTP_FAIL = "key_apply_write_http_fail";
        /**
         * The bare value "key_apply_write" is the common prefix of every device-specific write key
         * above. A test with startsWith would match all of them, while equals matches only this
         * key.
         */
        public static final String KEY_APPLY_WRITE = "key_apply_write";
        /**
         * The value "fail_count" has neither an "etc_" nor a "key_" prefix, unlike its neighbours,
         * although the constant name starts with KEY_.
         */
        public static final String KEY_FAIL_COUNT = "fail_count";

        /**
         * 写卡点击的金额的类部
         */
        public static final String KEY_CLICK_AMOUNT_TYPE = "click_amount_type";

        /**
         * nfc设备信息
         */
        public static final String KEY_NFC_INFO_MODEL = "key_nfc_device_model";
        /**
         * Second of the three NFC device keys. Its value follows the "key_nfc_device_" pattern of
         * KEY_NFC_INFO_MODEL, even though the constant names say INFO rather than DEVICE.
         */
        public static final String KEY_NFC_INFO_OV = "key_nfc_device_ov";
        /**
         * Third NFC device key, "key_nfc_device_brand". With the model and ov keys it forms the
         * group described by the Javadoc above the model key.
         */
        public static final String KEY_NFC_INFO_BRAND = "key_nfc_device_brand";

        /**
         * 六分钟后提示异常的次数
         */
        public static final String KEY_0018_TIME6_ERROR = "key_0018_time6_error";


        /**
         * 二分钟后提示异常的次数
         */
        public static final String KEY_0018_TIME2_ERROR = "key_0018_time2_error";

        /**
         * 九分钟后提示异常的次数
         */
        public static final String KEY_0018_TIME9_ERROR = "key_0018_time9_error";

    }

    /**
     * Holds the label strings and is the largest of the three holders. Chinese Javadoc and line
     * comments divide it into feature clusters such as billing, failure pages, personal centre,
     * card change, invoices, advertising and binding. Fields without their own Javadoc are placed
     * within the cluster of the nearest comment above them.
     */
    public static class Label {

        /**
         * 手机支持NFC功能
         */
        public static final String LABEL_ETC_USER_NFC_SUPPORTED = "etc_nfc_supported";

        /**
         * 手机不支持NFC功能
         */
        public static final String LABEL_ETC_USER_NFC_NOT_ABLE = "etc_nfc_not_able";


        /**
         * 首页未开通action
         */
        public static final String ETC_HOME_TAB_CLICK = "etc_home_tab_click";


        /**
         * 首页转写卡界面
         */
        public static final String ETC_HOME_TAB_PAGE = "etc_home_tab_page";

        /**
         * First of four generic labels with plain "etc_" values and no Javadoc. The value
         * "etc_charge" is a prefix of other values in this file, such as Key's
         * "etc_charge_button", so only an exact equals comparison keeps them apart.
         */
        public static final String ETC_CHARGE = "etc_charge";
        /**
         * Generic click label. The value "etc_click_event" is the lowercased constant name without
         * any cluster segment.
         */
        public static final String ETC_CLICK_EVENT = "etc_click_event";
        /**
         * The value "etc_pv_page" mirrors the constant name in lowercase, including the "pv"
         * segment.
         */
        public static final String ETC_PV_PAGE = "etc_pv_page";
        /**
         * The value "etc_myetc_coupon" contains the token "myetc", which is also used by the
         * ETC_VIP_MYETC labels below.
         */
        public static final String ETC_MYETC_COUPON = "etc_myetc_coupon";

        /**
         * 会员
         */
        public static final String ETC_VIP_CHARGE_ACTIVATE = "etc_vip_charge_activate";
        /**
         * Follows ETC_VIP_CHARGE_ACTIVATE under the 会员 comment. The three VIP values differ only
         * in the segments after "etc_vip_".
         */
        public static final String ETC_VIP_MYETC_ACTIVATE = "etc_vip_myetc_activate";
        /**
         * Third VIP label. "membercenter" is written as one word in both the name and the value.
         */
        public static final String ETC_VIP_MYETC_MEMBERCENTER = "etc_vip_myetc_membercenter";

        /**
         * 信用卡
         */
        public static final String ETC_CREDIT_CARD_CONSUMPTION = "label_etc_credit_card_consumption_bill";
        /**
         * The value capitalises "Immediate", while the other credit-card values are lowercase.
         * String comparison is case-sensitive, so "label_etc_credit_card_immediate_repay" would
         * not match it.
         */
        public static final String ETC_CREDIT_CARD_IMMEDIATE_REPAY = "label_etc_credit_card_Immediate_repay";
        /**
         * Name and value order their words differently: the constant says MORE_QUESTIONS, while
         * the value ends "questions_more".
         */
        public static final String ETC_CREDIT_CARD_MORE_QUESTIONS = "label_etc_credit_card_questions_more";
        /**
         * Unlike the VIP labels, all four credit-card values start with "label_" rather than
         * "etc_". The ETC_ prefix of these constant names is therefore no guide to the prefix of
         * the value.
         */
        public static final String ETC_CREDIT_CARD_PAYMENT = "label_etc_credit_card_payment_bill";


        /**
         * 我的ETC点击
         */
        public static final String LABEL_BILL_MY_ETC_CLICK = "etc_bill_my_etc_click";

        /**
         * 首页点击
         */
        public static final String LABEL_BILL_HOME_CLICK = "etc_bill_home_click";

        /**
         * 点击车辆
         */
        public static final String LABEL_BILL_PAGE_CLICK_CARS = "etc_bill_page_click_cars";


        /**
         * 点击电子钱包
         */
        public static final String LABEL_BILL_PAGE_CLICK_DCZ = "etc_bill_page_click_dcz";


        /**
         * 点击电话卡
         */
        public static final String LABEL_BILL_PAGE_CLICK_DHK = "etc_bill_page_click_dhk";


        /**
         * 点击银行卡
         */
        public static final String LABEL_BILL_PAGE_CLICK_YHK = "etc_bill_page_click_yhk";


        /**
         * 点击账单明细
         */
        public static final String LABEL_BILL_PAGE_CLICK_ZDMX = "etc_bill_page_click_zdmx";


        /**
         * 点击发票
         */
        public static final String LABEL_BILL_PAGE_CLICK_INVOICE = "etc_bill_page_click_invoice";

        /**
         * Sits next to LABEL_BILL_PAGE_CLICK_YHK, whose Javadoc also says bank card. The values
         * differ ("etc_bill_page_click_yhk" against "etc_bill_page_click_bank_cards"), so they are
         * two separate labels.
         */
        public static final String LABEL_BILL_PAGE_CLICK_BANK_CARDS = "etc_bill_page_click_bank_cards";

        /**
         * 通行车辆：点击添加车辆按钮
         */
        public static final String ETC_BILL_ADD_TRUCK = "etc_bill_page_click_add_truck";
        /**
         * 通行车辆: 点击车辆
         */
        public static final String ETC_BILL_TRUCK = "etc_bill_page_click_truck";

        /**
         * 通行车辆：点击银通卡按钮
         */
        public static final String ETC_BILL_YTK = "etc_bill_page_click_ytk";

        /**
         * 通行车辆：点击申请银通卡按钮
         */
        public static final String ETC_BILL_BANK_APPLICANT = "etc_bill_page_click_bank_applicant";


        /**
         * 通行车辆：点击申请银通卡页面添加车辆button
         */
        public static final String ETC_BILL_BANK_ADD_TRUCK = "etc_bill_page_click_bank_add_truck";
        /**
         * 通行车辆: 点击申请银通卡页面确认按钮
         */
        public static final String ETC_BILL_BANK_VERIFY_CHECK = "etc_bill_page_click_bank_verify_check";

        /**
         * 通行车辆：点击车牌申请 window窗口
         */
        public static final String ETC_BILL_APPLICANT = "etc_bill_page_click_applicant";

        /**
         * 通行车辆：点击商品详情窗口
         */
        public static final String ETC_BILL_PRODUCT_DETAILS = "etc_bill_page_click_product_details";


        /**
         * 通行车辆：点击自通卡按钮
         */
        public static final String ETC_BILL_ZTK = "etc_bill_page_click_ztk";

        /**
         * 点击月通卡续费按钮
         */
        public static final String ETC_BILL_YTK_MONTH = "etc_bill_page_click_ytk_month";

        /**
         * 点击周通卡续费按钮
         */
        public static final String ETC_BILL_YTK_WEEK = "etc_bill_page_click_ytk_week";

        /**
         * 点击自通卡周通卡按钮
         */
        public static final String ETC_BILL_ZTK_WEEK = "etc_bill_page_click_ztk_week";

        /**
         * First of three labels whose values start with "etc_bill_click_", without the "page_"
         * segment used by the other etc_bill labels. This label and the next differ only in their
         * last word, "cancel" or "ok".
         */
        public static final String ETC_BILL_CLICK_HCB_OPEN_CANCEL = "etc_bill_click_hcb_open_cancel";
        /**
         * Pair of the cancel label above; it keeps the same "hcb_open" segment and ends in "_ok".
         */
        public static final String ETC_BILL_CLICK_HCB_OPEN_OK = "etc_bill_click_hcb_open_ok";
        /**
         * Puts "other" where the two labels above have "hcb", and ends in "known" instead of ok or
         * cancel.
         */
        public static final String ETC_BILL_CLICK_OTHER_OPEN_KNOWN = "etc_bill_click_other_open_known";

        /**
         * 金额来源
         */
        public static final String CHARGE_AMOUNT_GENERATE_WAY = "charge_amount_generate_way";

        /**
         * 点击手动输入
         */
        public static final String CHARGE_OPEN_INPUT_EDIT = "charge_open_input_edit";


        /**
         * 充值成功率
         */
        public static final String CHARGE_SUCCESS_RATE = "charge_success_rate";

        /**
         * 充值次数
         */
        public static final String CHARGE_CHOOSE_AMOUNT_DISTRIBUTION =
                "charge_choose_amount_distribution";

        /**
         * 读卡成功率
         */
        public static final String READ_CARD_SUCCESS_RATE = "read_card_success_rate";


        /**
         * 指定obu的设备写卡
         */
        public static final String OUB_READ_CARD = "oub_read_card";


        /**
         * 用户指定obu设备写卡，扫码页面的，普通设备写卡扫码页面
         */
        public static final String TIEDCARD_NORMAL_CHOICE_DEVICE = "tiedcard_normal_choice_device";

        /**
         * 写卡所用时长
         */
        public static final String LABEL_WRITE_CARD_ELAPSED_TIME = "write_card_elapsed_time_v2";

        /**
         * 用户选择生态设备型号绑定成功
         */
        public static final String LABEL_TIEDCARD_DEVICE_YES = "label_tiedcard_device_yes";
        /**
         * 用户选择生态设备型号绑定失败
         */
        public static final String LABEL_TIEDCARD_DEVICE_NO = "label_tiedcard_device_no";
        /**
         * nfc
         */
        public static final String LABEL_RC_DEVICELIST_CLICK_NFC = "label_rc_devicelist_click_nfc";
        /**
         * 聚力
         */
        public static final String LABEL_RC_DEVICELIST_CLICK_JULI = "label_rc_devicelist_click_Juli";


        /**
         * 聚力设备写卡页面的数据重读次数
         */
        public static final String LABEL_RC_DEVICELIST_CLICK_JULI_AUTO =
                "label_rc_devicelist_click_Juli_auto";
        /**
         * 晶壹
         */
        public static final String LABEL_RC_DEVICELIST_CLICK_JINGYI =
                "label_rc_devicelist_click_Jingyi";


        /**
         * 晶壹后台
         */
        public static final String LABEL_RC_DEVICELIST_CLICK_JINGYI_NEW_LOAD =
                "label_rc_devicelist_click_jingyi_new_load";
        /**
         * 万集
         */
        public static final String LABEL_RC_DEVICELIST_CLICK_ALDARIA =
                "label_rc_devicelist_click_aldaria";
        /**
         * 艾特
         */
        public static final String LABEL_RC_DEVICELIST_CLICK_AITS = "label_rc_devicelist_click_aits";
        /**
         * 购买设备
         */
        public static final String LABEL_RC_BUY_DEVICE = "label_rc_buy_device";

        /**
         * 失败-- 联系窗服
         */
        public static final String LABEL_RC_FAILPAGE_CLICK_FEEDBACK =
                "label_rc_failpage_click_feedback";
        /**
         * 失败 -- 返回重试
         */
        public static final String LABEL_RC_FAILPAGE_CLICK_RETRY = "label_rc_failpage_click_retry";
        /**
         * 失败 -- 帮助按钮
         */
        public static final String LABEL_RC_FAILPAGE_CLICK_QUESTION1 =
                "label_rc_failpage_click_question1";
        /**
         * 失败 -- 帮助按钮
         */
        public static final String LABEL_RC_FAILPAGE_CLICK_QUESTION2 =
                "label_rc_failpage_click_question2";
        /**
         * 失败 -- 帮助按钮
         */
        public static final String LABEL_RC_FAILPAGE_CLICK_QUESTION3 =
                "label_rc_failpage_click_question3";
        /**
         * 失败 -- 帮助按钮
         */
        public static final String LABEL_RC_FAILPAGE_CLICK_QUESTION4 =
                "label_rc_failpage_click_question4";
        /**
         * 失败 -- 帮助按钮
         */
        public static final String LABEL_RC_FAILPAGE_CLICK_QUESTION5 =
                "label_rc_failpage_click_question5";
        /**
         * 失败页面
         */
        public static final String LABEL_RC_FAILPAGE_PAGE = "label_rc_failpage_page";

        /**
         * obu设备
         */
        public static final String LABEL_OBU_BLUE_SDK = "label_obu_blue_sdk";


        /**
         * 写卡纪录 --- 订单详情页
         */
        public static final String LABEL_RC_ORDER_DETAIL_CLICK_REFRESH =
                "label_rc_order_detail_click_refresh";
        /**
         * 写卡纪录 --- 订单详情页
         */
        public static final String LABEL_RC_ORDER_DETAIL_CLICK_FAIL_FEEDBACK =
                "label_rc_order_detail_click_fail_feedback";
        /**
         * 写卡纪录 --- 订单详情页
         */
        public static final String LABEL_RC_ORDER_DETAIL_CLICK_AGAIN =
                "label_rc_order_detail_click_again";
        /**
         * 写卡纪录 --- 订单详情页
         */
        public static final String LABEL_RC_ORDER_DETAIL_CLICK_NEW_FEEDBACK =
                "label_rc_order_detail_click_new_feedback";

        /**
         * 写卡记录页
         */
        public static final String LABEL_RC_LIST_CLICK_AGAIN = "label_rc_list_click_again";
        /**
         * 写卡记录页
         */
        public static final String LABEL_RC_LIST_CLICK_DETAIL = "label_rc_list_click_detail";
        /**
         * 常见问题页
         */
        public static final String LABEL_RC_CANCEL_QUESTION = "label_rc_cancel_question";
        /**
         * 常见问题页
         */
        public static final String LABEL_RC_CONFIRM_CHANGE_CARD = "label_rc_confirm_change_card";
        /**
         * 常见问题页
         */
        public static final String LABEL_RC_SUMMIT_QUESTION = "label_rc_summit_question";

        /**
         * Has no Javadoc. It follows the three 常见问题页 labels and shares their "label_rc_" prefix.
         */
        public static final String LABEL_RC_SEE_COURSE = "label_rc_see_course";

        /**
         * 个人中心联系客服
         */
        public static final String LABEL_NC_MYETC_CONTACT_SERVICE =
                "label_nc_myetc_contact_service";
        /**
         * 个人中心mapi
         */
        public static final String LABEL_NC_MYETC_ROBIT = "label_nc_myetc_robit";
        /**
         * 个人中心+新装初识状态申请装卡
         */
        public static final String LABEL_NC_NEWACTIVATION_APPLYCARD =
                "label_nc_newactivation_applycard";
        /**
         * 个人中心+新装初识状态联系客服
         */
        public static final String LABEL_NC_NEW_CATIVATION_CONTACT_SERVICE =
                "label_nc_new_cativation_contact_service";
        /**
         * 个人中心 + 发票联系客服
         */
        public static final String LABEL_NC_INVOICE_CONTACT_SERVICE =
                "label_nc_invoice_contact_service";
        /**
         * 个人中心 + 活动卡片
         */
        public static final String LABEL_NC_PAGE_MYETC = "label_nc_page_myetc";
        /**
         * 个人中心 + 首页新装状态
         */
        public static final String LABEL_NC_PAGE_NEW_ACTIVATION = "label_nc_page_new_activation";
        /**
         * 个人中心 + 首页发票状态
         */
        public static final String LABEL_NC_PAGE_INVOICE = "label_nc_page_invoice";
        /**
         * 个人中心 + 公交卡
         */
        public static final String LABEL_NC_TIEDCARD = "label_nc_tiedcard";
        /**
         * 个人中心 + 信用卡
         */
        public static final String LABEL_NC_MYETC_CREDIT_CARD = "label_nc_myetc_credit_card";
        /**
         * 个人中心
         */
        public static final String LABEL_NC_RECHARGE_CONTACT_SERVICE =
                "label_nc_recharge_contact_service";
        /**
         * 个人中心
         */
        public static final String LABEL_NC_RECHARGE_CHANGECARD = "label_nc_recharge_changecard";
        /**
         * 个人中心
         */
        public static final String LABEL_YC_PAGE_MYETC = "label_yc_page_myetc";
        /**
         * 个人中心
         */
        public static final String LABEL_YC_PAGE_INVOICE = "label_yc_page_invoice";

        /**
         * 个人中心 --充值
         */
        public static final String LABEL_YC_RECHARGE_MONEY_OTHER = "label_yc_recharge_money_other";
        /**
         * 个人中心 --充值
         */
        public static final String LABEL_YC_RECHARGE_MONEY = "label_yc_recharge_money";
        /**
         * 个人中心 --充值
         */
        public static final String LABEL_YC_RECHARGE_CHECK_MONEY = "label_yc_recharge_check_money";
        /**
         * 个人中心 --充值
         */
        public static final String LABEL_YC_RECHARGE_AVAILABLE_COUPON =
                "label_yc_recharge_available_coupon";
        /**
         * 个人中心 --充值
         */
        public static final String LABEL_YC_RECHARGE_BUY_DEVICE = "label_yc_recharge_buy_device";
        /**
         * 个人中心 --充值金额
         */
        public static final String LABEL_YC_RECHARGE_FINANCE = "label_yc_recharge_finance";
        /**
         * 个人中心 --充值联系客服
         */
        public static final String LABEL_YC_RECHARGE_CONTACT_SERVICE =
                "label_yc_recharge_contact_service";
        /**
         * 个人中心 --充值换卡
         */
        public static final String LABEL_YC_RECHARGE_CHANGE_CARD = "label_yc_recharge_change_card";
        /**
         * 个人中心 --充值更多
         */
        public static final String LABEL_YC_RECHARGEQUESTION_MORE = "label_yc_rechargequestion_more";
        /**
         * 个人中心 --公告联系客服
         */
        public static final String LABEL_YC_MYETC_CONTACT_SERVICE = "label_yc_myetc_contact_service";
        /**
         * 个人中心 --生态订单
         */
        public static final String LABEL_YC_MYETC_BUY_DEVICE_LIST = "label_yc_myetc_buy_device_list";
        /**
         * 个人中心 --充值订单
         */
        public static final String LABEL_YC_MYETC_RECHARGE_ORDER = "label_yc_myetc_recharge_order";
        /**
         * 个人中心 -- 发卡订单
         */
        public static final String LABEL_YC_MYETC_CARD_ORDER = "label_yc_myetc_card_order";
        /**
         * 个人中心 -- 信用卡账单
         */
        public static final String LABEL_YC_CREDIT_CARD_TOTAL_GUIDE =
                "label_yc_credit_card_total_guide";
        /**
         * 个人中心 -- 储值卡账单
         */
        public static final String LABEL_YC_STORED_CARD_TOTAL_GUIDE =
                "label_yc_stored_card_total_guide";
        /**
         * 个人中心--发票记录常见问题--联系客服
         */
        public static final String LABEL_YC_INVOICE_CONTACT_SERVICE =
                "label_yc_invoice_contact_service";
        /**
         * 个人中心 -- 绑卡
         */
        public static final String LABEL_YC_TIEDCARD = "label_yc_tiedcard";
        /**
         * 个人中心 -- cardId为空
         */
        public static final String LABEL_ETC_CARD_VIEW_ERROR = "etc_card_view_error";
        /**
         * 个人中心 -- 未绑卡
         */
        public static final String LABEL_ETC_NOCARD = "label_etc_nocard";
        /**
         * 个人中心 -- 未绑卡-验货吗
         */
        public static final String LABEL_ETC_NOCARD_YMM = "label_etc_nocard_ymm";
        /**
         * 首页未绑卡 -- 点击广告
         */
        public static final String LABEL_ETC_PAGE_ZHE_KOU = "etcHomePage_unBind_click_ad";
        /**
         * 点击零账单更多问题
         */
        public static final String LAB_ETC_ORDER_WINDOWS_DETAILS = "lab_etc_order_windows_details";
        /**
         * 零账单
         */
        public static final String LAB_ETC_ORDER_WINDOWS = "lab_etc_order_windows";
        /**
         * 点我进入零账单
         */
        public static final String LAB_ETC_ORDER_WINDOWS_ENTER = "lab_etc_order_windows_enter";
        /**
         * 关闭零账单
         */
        public static final String LAB_ETC_ORDER_WINDOWS_EXIT = "lab_etc_order_windows_exit";
        /**
         * 充值-零账单
         */
        public static final String LAB_ETC_ORDER_CHARGES_WINDOWS = "lab_etc_order_charges_windows";
        /**
         * 充值-零账单 进去充值页面
         */
        public static final String LAB_ETC_ORDER_CHARGES_WINDOWS_ENTER =
                "lab_etc_order_charges_windows_enter";

        /**
         * 充值-零账单 退出单
         */
        public static final String LAB_ETC_ORDER_CHARGES_WINDOWS_BACK =
                "lab_etc_order_charges_windows_back";

        /**
         * 充值-零账单 点击详情
         */
        public static final String LAB_ETC_WRITECARD_CHARGES_WINDOWS =
                "lab_etc_writecard_charges_windows";
        /**
         * The WRITECARD charges-window labels follow the same shape as the ORDER_WINDOWS labels: a
         * base value plus "_enter", "_exit" and "_details" variants, each a distinct string.
         */
        public static final String LAB_ETC_WRITECARD_CHARGES_WINDOWS_ENTER =
                "lab_etc_writecard_charges_windows_enter";
        /**
         * Exit variant; the value is the base WRITECARD charges-window label with "_exit"
         * appended.
         */
        public static final String LAB_ETC_WRITECARD_CHARGES_WINDOWS_EXIT =
                "lab_etc_writecard_charges_windows_exit";
        /**
         * Details variant; the value is the base WRITECARD charges-window label with "_details"
         * appended.
         */
        public static final String LAB_ETC_WRITECARD_CHARGES_WINDOWS_DETAILS =
                "lab_etc_writecard_charges_windows_details";
        /**
         * First of four contact-related labels. Their values start with "etc_page_" and carry no
         * "label_" prefix, although the constant names start with LABEL_; the remaining segments
         * are spelled as in the names.
         */
        public static final String LABEL_ETC_PAGE_DIAN_HUA = "etc_page_dian_hua";
        /**
         * Value "etc_page_ke_fu_ban_li", following the same etc_page_ pattern as the line above.
         */
        public static final String LABEL_ETC_PAGE_KE_FU_BAN_LI = "etc_page_ke_fu_ban_li";
        /**
         * Value "etc_page_li_ji_lian_xi"; again, lowercasing the name and dropping LABEL_ gives
         * the value.
         */
        public static final String LABEL_ETC_PAGE_LI_JI_LIAN_XI = "etc_page_li_ji_lian_xi";
        /**
         * Last of the four contact-related etc_page_ labels, "etc_page_zai_xian_ban_li".
         */
        public static final String LABEL_ETC_PAGE_ZAI_XIAN_BAN_LI = "etc_page_zai_xian_ban_li";

        /**
         * Also in the etc_page_ family. It has no Javadoc and is set apart from the four labels
         * above by a blank line.
         */
        public static final String LABEL_ETC_PAGE_KAI_PIAO = "etc_page_kai_piao";
        /**
         * 个人中心 -- 点击零账单更多问题
         */
        public static final String LABEL_ETC_PAGE_DATA_ZERO = "etc_page_data_zero";
        /**
         * 点击金额按钮
         */
        public static final String LABEL_CLICK_AMOUNT = "label_click_amount";

        /**
         * 欠费点击 点击临时通行
         */
        public static final String LABEL_LOGOUT_CARD_POPUP1 = "label_logout_card_popup1";

        /**
         * 欠费点击 点击支付窗服
         */
        public static final String LABEL_LOGOUT_CARD_POPUP2 = "label_logout_card_popup2";

        /**
         * 未激活 点击 状态激活开通
         */
        public static final String LABEL_LOGOUT_CARD_ACTIVATE_START =
                "label_logout_card_activate_start";
        /**
         * 未激活  点击 换卡 => 暂无
         */
        public static final String LABEL_LOGOUT_CARD_NO_OLD_CARD = "label_logout_card_activate_card-no";
        /**
         * 写卡点击退出
         */
        public static final String LABEL_LOGOUT_CARD_EXIT = "label_logout_card_exit";
        //老卡相关
        public static final String LABEL_LOGOUT_CARD_CONTINUE1 = "label_logout_card_continue1";

        /**
         * Paired with LABEL_LOGOUT_CARD_CONTINUE1 under the 老卡相关 line comment; both end in the
         * digit 1.
         */
        public static final String LABEL_LOGOUT_CARD_CANCEL1 = "label_logout_card_cancel1";

        /**
         * 欠费点击 点击支付窗服
         */
        public static final String LABEL_LOGOUT_CARD_PAYOFF_NEXT = "label_logout_card_payoff_next";

        /**
         * 换卡点击 遇通
         *
         * 注意如果已经选择某一张老的卡，就不回去选择换卡
         */
        public static final String LABEL_CHANGE_YUTONG = "label_logout_changecard_yutong";
        /**
         * 换卡点击 龙通
         */
        public static final String LABEL_CHANGE_LONGTONG = "label_logout_changecard_longtong";
        /**
         * 换卡点击 宝贵通
         */
        public static final String LABEL_CHANGE_BAGUI = "label_logout_changecard_bagui";
        /**
         * 换卡点击 鹭通
         */
        public static final String LABEL_CHANGE_LUTONG = "label_logout_changecard_lutong";
        /**
         * 换卡点击 浙通
         */
        public static final String LABEL_CHANGE_ZHETONG = "label_logout_changecard_zhetong";
        /**
         * 换卡点击 岳通
         */
        public static final String LABEL_CHANGE_YUETONG = "label_logout_changecard_yuetong";
        /**
         * 换卡点击 苏通
         */
        public static final String LABEL_CHANGE_SUTONG = "label_logout_changecard_sutong";
        /**
         * 换卡点击 侨通
         */
        public static final String LABEL_CHANGE_QIANTONG = "label_logout_changecard_qiantong";
        /**
         * 换卡点击 川通
         */
        public static final String LABEL_CHANGE_SICHUAN = "label_logout_changecard_sichuan";
        /**
         * 换卡点击 辽通
         */
        public static final String LABEL_CHANGE_LIAOTONG = "label_logout_changecard_liaotong";
        /**
         * 换卡点击 三秦通
         */
        public static final String LABEL_CHANGE_SANQIN = "label_logout_changecard_sanqin";
        /**
         * 换卡点击 其她卡
         */
        public static final String LABEL_CHANGE_UNKNOWN = "label_logout_changecard_unknown";
        /**
         * 已有卡：遇通 华入数据
         */
        public static final String LABEL_OLD_YUTONG = "label_logout_change_oldcard_yutong";
        /**
         * 已有卡：龙通 华入数据
         */
        public static final String LABEL_OLD_LONGTONG = "label_logout_change_oldcard_longtong";
        /**
         * 已有卡：宝贵通 华入数据
         */
        public static final String LABEL_OLD_BAGUI = "label_logout_change_oldcard_bagui";
        /**
         * 已有卡：鹭通 华入数据
         */
        public static final String LABEL_OLD_LUTONG = "label_logout_change_oldcard_lutong";
        /**
         * 已有卡：浙通 华入数据
         */
        public static final String LABEL_OLD_ZHETONG = "label_logout_change_oldcard_zhetong";
        /**
         * 已有卡：岳通 华入数据
         */
        public static final String LABEL_OLD_YUETONG = "label_logout_change_oldcard_yuetong";
        /**
         * 已有卡：苏通 华入数据
         */
        public static final String LABEL_OLD_SUTONG = "label_logout_change_oldcard_sutong";
        /**
         * 已有卡：侨通 华入数据
         */
        public static final String LABEL_OLD_QIANTONG = "label_logout_change_oldcard_qiantong";
        /**
         * 已有卡：川通 华入数据
         */
        public static final String LABEL_OLD_SICHUAN = "label_logout_change_oldcard_sichuan";
        /**
         * 已有卡：辽通 华入数据
         */
        public static final String LABEL_OLD_LIAOTONG = "label_logout_change_oldcard_liaotong";
        /**
         * 已有卡：三秦通 华入数据
         */
        public static final String LABEL_OLD_SANQIN = "label_logout_change_oldcard_sanqin";
        /**
         * 已有卡：其他华入数据
         */
        public static final String LABEL_OLD_UNKNOWN = "label_logout_change_oldcard_unkonwn";
        /**
         * 写卡读到成功老卡点击下一步
         */
        public static final String LABEL_LOGOUT_CARD_OLDCARD_READING_SUCCESS_NEXT =
                "label_logout_card_oldcard_reading-success_next";
        /**
         * 写卡读到成功新卡信息 点击返回首页
         */
        public static final String LABEL_LOGOUT_CARD_NEWCARD_READING_SUCCESS_BACKHOME =
                "label_logout_card_newcard_reading-success_backhome";
        /**
         * 乙方游戏 推广
         */
        public static final String LABEL_UNBIND_ADVERT_SHOW = "etcHomePage_unBind_advert_show";
        /**
         * The unbound home-page advert labels use the camel-case prefix "etcHomePage_unBind_", so
         * their case differs from the snake-case labels elsewhere. The attend labels are numbered
         * 1 and 2.
         */
        public static final String LABEL_UNBIND_ADVERT_ATTEND_1 =
                "etcHomePage_unBind_advert_attend_1";
        /**
         * Second attend label; its value differs from the one above only in the final digit.
         */
        public static final String LABEL_UNBIND_ADVERT_ATTEND_2 =
                "etcHomePage_unBind_advert_attend_2";
        /**
         * Exit label that completes the unbound advert group of show, attend 1, attend 2 and exit.
         */
        public static final String LABEL_UNBIND_ADVERT_EXIT = "etcHomePage_unBind_advert_exit";
        /**
         * 乙方游戏 推广
         */
        public static final String LABEL_ADVERT_SHOW = "etcHomePage_advert_show";
        /**
         * This group has the same four-label shape as the unbound one but drops "unBind_" from the
         * prefix, for example "etcHomePage_advert_attend_1" against
         * "etcHomePage_unBind_advert_attend_1".
         */
        public static final String LABEL_ADVERT_ATTEND_1 = "etcHomePage_advert_attend_1";
        /**
         * Second attend label of the group without "unBind".
         */
        public static final String LABEL_ADVERT_ATTEND_2 = "etcHomePage_advert_attend_2";
        /**
         * Exit label for the group without "unBind". Together with the three labels above it, it
         * matches the four-label shape of the unbound group.
         */
        public static final String LABEL_ADVERT_EXIT = "etcHomePage_advert_exit";
        //发票页面
        /**
         * 发票申请
         */
        public static final String INVOICE_APPLICATION = "invoice_application";
        /**
         * 发票申请-加车
         */
        public static final String INVOICE_APPLICATION_ADDCARD = "invoice_application_addcard";
        /**
         * 发票申请-加抬头
         */
        public static final String INVOICE_APPLICATION_ASSOCIATION =
                "invoice_application_association";
        /**
         * 发票申请-确认提交
         */
        public static final String INVOICE_APPLICATION_CONFIRM = "invoice_application_confirm";
        /**
         * 选择抬头-个人
         */
        public static final String INVOICE_CHOOSETITLE1 = "invoice_choosetitle1";
        /**
         * 选择抬头-公司
         */
        public static final String INVOICE_CHOOSETITLE2 = "invoice_choosetitle2";
        /**
         * 我的抬头-编辑
         */
        public static final String INVOICE_REPLACETITLE = "invoice_replacetitle";
        /**
         * 我的抬头-删除
         */
        public static final String INVOICE_CANCELTITLE = "invoice_canceltitle";
        /**
         * 我的抬头-先确认是否删除
         */
        public static final String INVOICE_CONFIRMTITLE = "invoice_confirmtitle";
        /**
         * 客服电话
         */
        public static final String INVOICE_CUSTOMER = "invoice_customer";
        /**
         * 添加抬头
         */
        public static final String INVOICE_ADDTITLE = "invoice_addtitle";
        /**
         * 车牌管理-加车
         */
        public static final String INVOICE_CARDMANAGEMENT_ADDCARD =
                "invoice_cardmanagement_addcard";
        /**
         * 加车-确认
         */
        public static final String INVOICE_HOME_ADDCARD0 = "invoice_home_addcard0";
        /**
         * Numbered sibling of INVOICE_HOME_ADDCARD0. The Javadoc above ADDCARD0 is the only
         * description the three share, and their values differ only in the trailing digit.
         */
        public static final String INVOICE_HOME_ADDCARD1 = "invoice_home_addcard1";
        /**
         * Third of the numbered add-card labels, "invoice_home_addcard2".
         */
        public static final String INVOICE_HOME_ADDCARD2 = "invoice_home_addcard2";
        /**
         * 删除车牌
         */
        public static final String INVOICE_DELETECARD = "invoice_deletecard";
        /**
         * 我的抬头-加抬头
         */
        public static final String INVOICE_HOME_TITLE = "invoice_home_title";
        /**
         * 车牌管理-加车
         */
        public static final String INVOICE_HOME_CARDMANAGEMENT = "invoice_home_cardmanagement";
        /**
         * 开票记录-去个中心
         */
        public static final String INVOICE_HOME_DETAILS = "invoice_home_details";
        /**
         * First of three invoice home labels without Javadoc. Each value is the lowercased
         * constant name.
         */
        public static final String INVOICE_HOME_CARD_DETAIL = "invoice_home_card_detail";
        /**
         * Value "invoice_home_card_more"; it shares the "invoice_home_card_" start with the detail
         * label above.
         */
        public static final String INVOICE_HOME_CARD_MORE = "invoice_home_card_more";
        /**
         * Value "invoice_home_notice", the last of the three labels without Javadoc.
         */
        public static final String INVOICE_HOME_NOTICE = "invoice_home_notice";
        /**
         * 发票申请-我的抬头
         */
        public static final String INVOICE_HOME_ASSOCIATION = "invoice_home_association";
        /**
         * 发票申请-更多
         */
        public static final String INVOICE_HOME_APPLICATION1 = "invoice_home_application1";
        /**
         * Second numbered application label; only the final digit separates it from
         * INVOICE_HOME_APPLICATION1.
         */
        public static final String INVOICE_HOME_APPLICATION2 = "invoice_home_application2";
        /**
         * 申请产票-点击车牌处
         */
        public static final String LABEL_CLICK_INVOICE_1 = "Click_invoice_1";
        /**
         * These values start with a capital letter ("Click_", "Access_"), and the fields are not
         * declared in numeric order. Click_invoice and Access_invoice each appear with numbers 1
         * to 3, while Click_delete appears only with 2 and 3.
         */
        public static final String LABEL_CLICK_DELETE_2 = "Click_delete_2";
        /**
         * "Access_invoice_2" comes right after Click_delete_2, which carries the same number.
         */
        public static final String LABEL_ACCESS_INVOICE_2 = "Access_invoice_2";
        /**
         * "Click_delete_3", the higher-numbered of the two delete labels.
         */
        public static final String LABEL_CLICK_DELETE_3 = "Click_delete_3";
        /**
         * "Access_invoice_3", which comes after Click_delete_3, mirroring the number-2 pair above.
         */
        public static final String LABEL_ACCESS_INVOICE_3 = "Access_invoice_3";
        /**
         * "Click_invoice_2"; the number-1 click label is declared first in the group, far from
         * this one.
         */
        public static final String LABEL_CLICK_INVOICE_2 = "Click_invoice_2";
        /**
         * "Click_invoice_3", the last of the three click-invoice numbers.
         */
        public static final String LABEL_CLICK_INVOICE_3 = "Click_invoice_3";
        /**
         * "Access_invoice_1" is declared last in the group although it carries the lowest number.
         */
        public static final String LABEL_ACCESS_INVOICE_1 = "Access_invoice_1";
        /**
         * Lowercase feed labels: numbered 1 and 2, plus an "_all" variant.
         */
        public static final String LABEL_FEED_ETC_1 = "feed_etc_1";
        /**
         * "feed_etc_2"; it differs from the label above only in the final digit.
         */
        public static final String LABEL_FEED_ETC_2 = "feed_etc_2";
        /**
         * "feed_etc_all" replaces the number with "all" and is a separate string from both
         * numbered feed labels.
         */
        public static final String LABEL_FEED_ETC_ALL = "feed_etc_all";
        /**
         *
         * 欠费用户“清洁提货”使用埋点
         */
        public static final String LABEL_XY_CHECK_POST = "Click_View_logistics_information";
        /**
         * Like LABEL_XY_CHECK_POST, the XY values are English phrases in mixed case joined by
         * underscores, and their wording does not follow the constant names. For example,
         * CHECK_INVOICE maps to "Click_Check_invoice".
         */
        public static final String LABEL_XY_CHECK_INVOICE = "Click_Check_invoice";
        /**
         * PAY maps to "Click_Payment".
         */
        public static final String LABEL_XY_PAY = "Click_Payment";
        /**
         * UNLINK maps to "Click_Unbinding"; what gets compared is the wording of the value, not of
         * the name.
         */
        public static final String LABEL_XY_UNLINK = "Click_Unbinding";
        /**
         * CLICK_TYPE maps to "Click_Type_selection".
         */
        public static final String LABEL_XY_CLICK_TYPE = "Click_Type_selection";
        /**
         * The name says MONTH, but the value says "Click_Time_selection".
         */
        public static final String LABEL_XY_CLICK_MONTH = "Click_Time_selection";
        /**
         * PLATE maps to "Click_Vehicle_selection".
         */
        public static final String LABEL_XY_CLICK_PLATE = "Click_Vehicle_selection";
        /**
         * First of three title labels (edit, delete, add), each shaped "Click_<Verb>_title".
         */
        public static final String LABEL_XY_TITLE_EDIT = "Click_Edit_title";
        /**
         * Delete variant, "Click_Delete_title".
         */
        public static final String LABEL_XY_TITLE_DEL = "Click_Delete_title";
        /**
         * Add variant, "Click_Add_title", the last of the XY labels.
         */
        public static final String LABEL_XY_TITLE_ADD = "Click_Add_title";

        /**
         * 新的新建绑定
         */
        public static final String ETCPRACTIVITY2X_BINDINGCARD_PAGE = "etcPrActivity2x_bindingcard_page";
        /**
         * The etcPrActivity2x values keep mixed case inside the string ("Bluetooth",
         * "CardNumber"), while the constant names are all uppercase. Lowercasing a name therefore
         * does not give its value.
         */
        public static final String ETCPRACTIVITY2X_CLICK_BLUETOOTH = "etcPrActivity2x_click_Bluetooth";
        /**
         * CardNumber counterpart of the Bluetooth click label above.
         */
        public static final String ETCPRACTIVITY2X_CLICK_CARDNUMBER = "etcPrActivity2x_click_CardNumber";
        /**
         * The success variants insert "Success_" before the same Bluetooth and CardNumber tokens
         * used in the two labels above.
         */
        public static final String ETCPRACTIVITY2X_CLICK_SUCCESS_BLUETOOTH = "etcPrActivity2x_click_Success_Bluetooth";
        /**
         * CardNumber success variant, "etcPrActivity2x_click_Success_CardNumber".
         */
        public static final String ETCPRACTIVITY2X_CLICK_SUCCESS_CARDNUMBER = "etcPrActivity2x_click_Success_CardNumber";
        /**
         * Extends the bindingcard page value with "_customer_service" and adds a "click_" segment
         * before it.
         */
        public static final String ETCPRACTIVITY2X_CLICK_BINDINGCARD_PAGE_CUSTOMER_SERVICE = "etcPrActivity2x_click_bindingcard_page_customer_service";
        /**
         * The value "etcPrActivity2x_click_bindingcard" is a prefix of the customer-service value
         * above, so only an exact comparison tells them apart.
         */
        public static final String ETCPRACTIVITY2X_CLICK_BINDINGCARD = "etcPrActivity2x_click_bindingcard";

        /**
         * First of two choose-bind labels, one by device and one by card number, in lowercase
         * after the prefix.
         */
        public static final String ETCPRACTIVITY2X_CLICK_CHOOSE_DEVICE_BIND = "etcPrActivity2x_click_choose_device_bind";
        /**
         * Card-number choice, "etcPrActivity2x_click_choose_card_no_bind"; its name and value
         * differ only in case.
         */
        public static final String ETCPRACTIVITY2X_CLICK_CHOOSE_CARD_NO_BIND = "etcPrActivity2x_click_choose_card_no_bind";

        /**
         * The four BindingCard values use camel-case "BindingCard", unlike the lowercase
         * "bindingcard" in ETCPRACTIVITY2X_BINDINGCARD_PAGE. The single letters and position words
         * after it are spelled as in the value.
         */
        public static final String ETCPRACTIVITY2X_BINDINGCARD_N_TOP = "etcPrActivity2x_BindingCard_N_Top";
        /**
         * Value ends "Y_Lower"; it is the only one of the four with Y rather than N.
         */
        public static final String ETCPRACTIVITY2X_BINDINGCARD_Y_LOWER = "etcPrActivity2x_BindingCard_Y_Lower";
        /**
         * Value ends "N_LowerRight", with "LowerRight" in camel case.
         */
        public static final String ETCPRACTIVITY2X_BINDINGCARD_N_LOWERRIGHT = "etcPrActivity2x_BindingCard_N_LowerRight";
        /**
         * Value ends "N_LeftLower"; it is the last field of Label and of the file.
         */
        public static final String ETCPRACTIVITY2X_BINDINGCARD_N_LEFTLOWER = "etcPrActivity2x_BindingCard_N_LeftLower";
    }

}
