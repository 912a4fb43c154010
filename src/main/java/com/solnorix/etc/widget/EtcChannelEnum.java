/*
 * Maps a four-character network number to display data for an ETC card channel. Each constant
 * carries its number, card name and discount text, and static lookups return that text or a
 * drawable resource id. The text lookups scan all constants. The drawable lookups test a fixed
 * chain of constants, and unmatched numbers fall back to the 5201 resources, except the list icon,
 * which has its own default. getListIconByCardNo cuts a card number to its first four characters
 * before delegating to getListIconByNetNo.
 */
package com.solnorix.etc.widget;

import android.text.TextUtils;

import com.solnorix.phantom.plugin.etc.R;

public enum EtcChannelEnum {

    /**
     * Each netNo is compared with equals against caller strings, so a value must stay four
     * characters long for the prefix match in getListIconByCardNo to find it.
     */
    CHANEL_5201("5201", "黔通卡", "贵州省9.5折"),
    CHANEL_3201("3201", "苏通卡", "江苏省9折起"),
    CHANEL_3701("3701", "鲁通卡", "山东省9.5折"),
    CHANEL_3702("3702", "信联卡", "山东省9.5折"),
    CHANEL_4401("4401", "粤通卡", "广东省8.5折起"),
    CHANEL_6101("6101", "三秦卡", "陕西省9.5折"),
    CHANEL_4501("4501", "八桂行", "广西省9.8折起"),
    CHANEL_6201("6201", "陇通卡", "甘肃省9.5折起"),
    CHANEL_5101("5101", "蜀通卡", "四川省9.5折起"),
    CHANEL_2101("2101", "辽通卡", "辽宁省9.7折起"),
    /**
     * No drawable lookup tests 5001, so it gets each method's fallback resource.
     */
    CHANEL_5001("5001", "记账卡", "辽宁省9.7折起"),
    ;

    EtcChannelEnum(String netNo, String name, String discount) {
        this.netNo = netNo;
        this.name = name;
        this.discount = discount;
    }

    /**
     * These fields are public and non-final, so any caller can reassign them, and the lookups
     * below read whatever values they hold at the time.
     */
    public String netNo;
    public String name;
    public String discount;

    /**
     * Returns the name of the first constant whose netNo equals the argument; a null or unknown
     * number matches nothing and yields the 5201 name rather than null, so "9999" returns
     * CHANEL_5201.name.
     */
    public static String getNameByNetNo(String netNo) {
        EtcChannelEnum[] values = EtcChannelEnum.values();
        for (EtcChannelEnum value : values) {
            if (value.netNo.equals(netNo)) {
                return value.name;
            }
        }
        return CHANEL_5201.name;
    }

    /**
     * Uses the same linear scan and the same 5201 fallback as getNameByNetNo, but returns the
     * discount text.
     */
    public static String getDiscountByNetNo(String netNo) {
        EtcChannelEnum[] values = EtcChannelEnum.values();
        for (EtcChannelEnum value : values) {
            if (value.netNo.equals(netNo)) {
                return value.discount;
            }
        }
        return CHANEL_5201.discount;
    }

    /**
     * Only eight channels have their own icon here; 3702, 5101, 5001, null and any other value
     * fall through to the 5201 icon.
     */
    public static int getDrawableIdByNetNo(String netNo) {
        if (CHANEL_5201.netNo.equals(netNo)) {
            return R.drawable.open_icon_5201;
        } else if (CHANEL_3201.netNo.equals(netNo)) {
            return R.drawable.open_icon_3201;
        } else if (CHANEL_3701.netNo.equals(netNo)) {
            return R.drawable.open_icon_3701;
        } else if (CHANEL_4401.netNo.equals(netNo)) {
            return R.drawable.open_icon_4401;
        } else if (CHANEL_6101.netNo.equals(netNo)) {
            return R.drawable.open_icon_6101;
        } else if (CHANEL_4501.netNo.equals(netNo)) {
            return R.drawable.open_icon_4501;
        } else if (CHANEL_6201.netNo.equals(netNo)) {
            return R.drawable.open_icon_6201;
        } else if (CHANEL_2101.netNo.equals(netNo)) {
            return R.drawable.open_icon_2101;
        } else {
            return R.drawable.open_icon_5201;
        }
    }

    /**
     * 6201 shares the 6101 background and 2101 shares the 3701 one; unmatched numbers, including
     * 3702 and 5101, get the 5201 background.
     */
    public static int getItemBgByNetNo(String netNo) {
        if (CHANEL_5201.netNo.equals(netNo)) {
            return R.drawable.open_card_bg_5201;
        } else if (CHANEL_3201.netNo.equals(netNo)) {
            return R.drawable.open_card_bg_3201;
        } else if (CHANEL_3701.netNo.equals(netNo)) {
            return R.drawable.open_card_bg_3701;
        } else if (CHANEL_4401.netNo.equals(netNo)) {
            return R.drawable.open_card_bg_4401;
        } else if (CHANEL_6101.netNo.equals(netNo)) {
            return R.drawable.open_card_bg_6101;
        } else if (CHANEL_4501.netNo.equals(netNo)) {
            return R.drawable.open_card_bg_4501;
        } else if (CHANEL_6201.netNo.equals(netNo)) {
            return R.drawable.open_card_bg_6101;
        } else if (CHANEL_2101.netNo.equals(netNo)) {
            return R.drawable.open_card_bg_3701;
        } else {
            return R.drawable.open_card_bg_5201;
        }
    }

    /**
     * Pairs channels with resources exactly as getItemBgByNetNo does, including the shared 6101
     * and 3701 entries and the 5201 fallback.
     */
    public static int getCardBgByNetNo(String netNo) {
        if (CHANEL_5201.netNo.equals(netNo)) {
            return R.drawable.bg_top_corner_5201;
        } else if (CHANEL_3201.netNo.equals(netNo)) {
            return R.drawable.bg_top_corner_3201;
        } else if (CHANEL_3701.netNo.equals(netNo)) {
            return R.drawable.bg_top_corner_3701;
        } else if (CHANEL_4401.netNo.equals(netNo)) {
            return R.drawable.bg_top_corner_4401;
        } else if (CHANEL_6101.netNo.equals(netNo)) {
            return R.drawable.bg_top_corner_6101;
        } else if (CHANEL_4501.netNo.equals(netNo)) {
            return R.drawable.bg_top_corner_4501;
        } else if (CHANEL_6201.netNo.equals(netNo)) {
            return R.drawable.bg_top_corner_6101;
        } else if (CHANEL_2101.netNo.equals(netNo)) {
            return R.drawable.bg_top_corner_3701;
        } else {
            return R.drawable.bg_top_corner_5201;
        }
    }

    /**
     * Unlike the other drawable lookups, this one groups 3702 with 3701 and gives 5101 and the
     * literal "qfjz" their own icons; anything else, including null, gets a neutral default rather
     * than the 5201 icon.
     */
    public static int getListIconByNetNo(String netNo) {
        int drawableResId;
        if (CHANEL_5201.netNo.equals(netNo)) {
            drawableResId = R.drawable.list_icon_5201;
        } else if (CHANEL_3201.netNo.equals(netNo)) {
            drawableResId = R.drawable.list_icon_3201;
        } else if (CHANEL_3701.netNo.equals(netNo) || CHANEL_3702.netNo.equals(netNo)) {
            drawableResId = R.drawable.list_icon_3701;
        } else if (CHANEL_4401.netNo.equals(netNo)) {
            drawableResId = R.drawable.list_icon_4401;
        } else if (CHANEL_6101.netNo.equals(netNo)) {
            drawableResId = R.drawable.list_icon_6101;
        } else if (CHANEL_4501.netNo.equals(netNo)) {
            drawableResId = R.drawable.list_icon_4501;
        } else if (CHANEL_6201.netNo.equals(netNo)) {
            drawableResId = R.drawable.list_icon_6201;
        } else if (CHANEL_2101.netNo.equals(netNo)) {
            drawableResId = R.drawable.list_icon_2101;
        } else if (CHANEL_5101.netNo.equals(netNo)) {
            drawableResId = R.drawable.list_icon_5101;
        } else if ("qfjz".equals(netNo)) {
            drawableResId = R.drawable.list_icon_qfjz;
        } else {
            drawableResId = R.drawable.list_icon_etc_default;
        }
        return drawableResId;
    }

    /**
     * Strings longer than four characters are cut to their first four, so "37021234" resolves like
     * "3702" to list_icon_3701; null, empty and short strings are passed whole, so null yields the
     * default icon and "qfjz" still matches.
     */
    public static int getListIconByCardNo(String cardNo) {
        if (!TextUtils.isEmpty(cardNo) && cardNo.length() > 4) {
            return getListIconByNetNo(cardNo.substring(0, 4));
        } else {
            return getListIconByNetNo(cardNo);
        }
    }
}
