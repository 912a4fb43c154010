/*
 * Holds fixed string identifiers for tracking events, grouped into labels, an event id and keys in
 * three nested classes. None of them hold state or behaviour, and the private constructor keeps
 * the outer class from being instantiated.
 */
package com.solnorix.etcobureader.utils;

public class TrackConstant {
    private TrackConstant() {

    }

    /**
     * Two labels below share the same doc comment but have different values, so pick a constant by
     * its name and value, not by its comment.
     */
    public static class Label {
        /**
         * obu连接事件标签
         */
        public static final String OUB_CONNECT = "oub_connect";

        /**
         * obu读卡事件标签
         */
        public static final String OUB_READ_CARD = "oub_read_card";

        /**
         * OBU蓝牙SDK通用事件标签
         */
        public static final String LABEL_OBU_BLUE_SDK = "label_obu_blue_sdk";

        /**
         * 车满满ETC 蓝牙SDK通用事件标签
         */
        public static final String LABEL_OBU_BLUE_SDK_USER = "label_obu_blue_sdk_user";

        /**
         * 车满满ETC 蓝牙SDK通用事件标签
         */
        public static final String LABEL_OBU_BLUE_AUTH_YMM = "label_obu_blue_auth_ymm";
    }

    /**
     * All fields here are compile-time String constants, so Java copies their values into calling
     * classes when those compile, and changing a value needs the callers to be recompiled too.
     */
    public static class EventId {
        /**
         * ETC事件ID
         */
        public static final String ETC_BUSINESS_TRACK = "etc_data";
    }

    /**
     * The values, not the constant names, are what gets recorded, so renaming a constant leaves
     * recorded data alone while editing a value splits new events from earlier ones.
     */
    public static class Key {
        /**
         * obu连接成功事件key
         */
        public static final String OUB_CONNECT_SUCCESS = "OBU_connect_success";

        /**
         * obu读卡失败事件key
         */
        public static final String OUB_READ_CARD_FAIL = "OBU_read_card_fail";

        /**
         * This key has no doc comment, and its value is its constant name in lower case.
         */
        public static final String KEY_0018_INDEX_ERROR_0101 = "key_0018_index_error_0101";

        /**
         * OBU SDK 初始化失败
         */
        public static final String KEY_INIT_FAIL = "key_init_fail";

        /**
         * OBU SDK 乾易连接失败
         */
        public static final String KEY_CONNECT_QIAN = "key_connect_qian_0426";
        /**
         * Each _MODEL key pairs with the connect key above it, and its value is that key's value
         * with _model added.
         */
        public static final String KEY_CONNECT_QIAN_MODEL = "key_connect_qian_model_0426";

        public static final String KEY_CONNECT_WAN_JI = "key_connect_wan_ji";
        public static final String KEY_CONNECT_WAN_JI_MODEL = "key_connect_wan_ji_model";

        /**
         * OBU SDK 三秦连接失败
         */
        public static final String KEY_CONNECT_SAN_QIN = "key_connect_san_qin_0214";
        /**
         * KEY_CONNECT_SAN_QIN_S differs from KEY_CONNECT_SAN_QIN only by the _s in its value.
         */
        public static final String KEY_CONNECT_SAN_QIN_S = "key_connect_san_qin_s_0214";
        public static final String KEY_CONNECT_SAN_QIN_MODEL = "key_connect_san_qin_model";

        /**
         * OBU SDK 约睦连接
         */
        public static final String KEY_CONNECT_YUE = "key_connect_yue_0316";
        public static final String KEY_CONNECT_YUE_MODEL = "key_connect_yue_model";

        /**
         * OBU SDK 金溢新版连接
         */
        public static final String KEY_CONNECT_JINYI_NEW_BEGIN = "key_connect_jinyi_new_begin";
        /**
         * Begin, success, end and fail keys form one set for the KEY_CONNECT_JINYI_NEW connection,
         * with extra fail keys for name and model.
         */
        public static final String KEY_CONNECT_JINYI_NEW_SUCCESS = "key_connect_jinyi_new_success";
        public static final String KEY_CONNECT_JINYI_NEW_END = "key_connect_jinyi_new_end";
        public static final String KEY_CONNECT_JINYI_NEW_FAIL = "key_connect_jinyi_new_fail";
        public static final String KEY_CONNECT_JINYI_NEW_FAIL_NAME = "key_connect_jinyi_new_fail_name";
        public static final String KEY_CONNECT_JINYI_NEW_FAIL_MODEL = "key_connect_jinyi_new_fail_model";
        /**
         * This key and the next use new_jy in their values rather than jinyi_new.
         */
        public static final String KEY_CONNECT_STATUS_NEW_JY = "key_connect_status_new_jy";

        public static final String KEY_DISCONNECT_NEW_JY_FAIL = "key_disconnect_new_jy_fail";

        /**
         * F1 and F2 are two separate keys for getting the SN, and they differ only in that suffix.
         */
        public static final String KEY_GET_JINYI_NEW_SN_F1 = "key_get_jinyi_new_sn_f1";
        public static final String KEY_GET_JINYI_NEW_SN_F2 = "key_get_jinyi_new_sn_f2";

        /**
         * OBU SDK连接失败
         */
        public static final String KEY_CONNECT_STATUS_QIAN = "key_connect_status_qian_0426";
        /**
         * Status and disconnect-fail keys follow the same per-group naming as the connect keys,
         * one constant for each group.
         */
        public static final String KEY_CONNECT_STATUS_WAN_JI = "key_connect_status_wan_ji";
        public static final String KEY_CONNECT_STATUS_SAN_QIN = "key_connect_status_san_qin";
        public static final String KEY_CONNECT_STATUS_YUE = "key_connect_status_yue_0316";

        /**
         * OBU SDK 断开连接失败
         */
        public static final String KEY_DISCONNECT_QIAN_FAIL = "key_disconnect_qian_fail_0426";
        public static final String KEY_DISCONNECT_WAN_JI_FAIL = "key_disconnect_wan_ji_fail";
        public static final String KEY_DISCONNECT_SAN_QIN_FAIL = "key_disconnect_san_qin_fail";
        public static final String KEY_DISCONNECT_YUE_FAIL = "key_disconnect_yue_fail_0316";

        /**
         * CT+S
         */
        public static final String KEY_8052_QIAN = "key_8052_qian_0426";
        public static final String KEY_8052_WAN_JI = "key_8052_wan_ji";
        public static final String KEY_8052_SAN_QIN = "key_8052_san_qin";

        public static final String KEY_8052_YUE = "key_8052_yue_0316";

        /**
         * 车满满ETC
         */
        public static final String KEY_AUTH_YMM_DEVICE_FAIL = "key_auth_ymm_device_fail";
        /**
         * The CT fail user keys repeat the same per-group split, one for each connection group.
         */
        public static final String KEY_CT_FAIL_USER_WAN_JI = "key_ct_fail_user_wan_ji";
        public static final String KEY_CT_FAIL_USER_QIAN = "key_ct_fail_user_qian_0426";
        public static final String KEY_CT_FAIL_USER_SAN_QIN = "key_ct_fail_user_san_qin";
        public static final String KEY_CT_FAIL_USER_YUE = "key_ct_fail_user_yue";
    }
}
