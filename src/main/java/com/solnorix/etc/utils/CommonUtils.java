/*
 * Collects stateless helpers: a planar distance between two coordinates, card-number grouping,
 * card type read from fixed character positions, a card tip string chosen by network-number
 * prefix, query-string building, screen size with a fallback, text masking and debug-only logging.
 * The masking helpers, apart from maskIdCard and maskPhone, share maskText, which keeps a given
 * number of leading and trailing characters and replaces the rest with stars.
 */
package com.solnorix.etc.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.solnorix.etc.http.HttpDebug;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.AppContext;
import com.solnorix.utils.collection.CollectionUtils;

import java.util.HashMap;
import java.util.Map;

public class CommonUtils {


    /**
     * 计算两点间距离
     */
    public static double calculateDistance(double longitude1, double latitude1,
                                           double longitude2, double latitude2) {
        // Degree inputs are scaled to radians by π/180 below, and the result is in the same length
        // unit as this radius.
        final double EARTH_RADIUS = 6370693.5;// 地球半径
        longitude1 *= 0.01745329252;// 角度转弧度
        latitude1 *= 0.01745329252;
        longitude2 *= 0.01745329252;
        latitude2 *= 0.01745329252;

        double radLo = longitude1 - longitude2;

        // A longitude difference of more than half a turn is folded using 2π, e.g. 179° and -179°
        // differ by 358°, which becomes 2°.
        if (radLo > Math.PI) {
            radLo = 6.28318530712 - radLo;
        } else if (radLo < -Math.PI) {
            radLo = 6.28318530712 + radLo;
        }

        // The east-west leg is scaled by the cosine of the first point's latitude only, and the
        // two legs are combined with Pythagoras, treating the area as flat.
        double dlon = Math.cos(latitude1) * EARTH_RADIUS * radLo;// 东西距离
        double dlat = EARTH_RADIUS * (latitude1 - latitude2);// 纬度距离

        return Math.sqrt(dlon * dlon + dlat * dlat);
    }

    public static boolean isHttpUrl(String url) {
        // Matches any string that contains "http" anywhere, so both http and https URLs count;
        // null gives false.
        return url != null && url.contains("http");
    }

    public static int[] getScreenSize() {
        // This 720x1280 fallback is returned unchanged if the WindowManager lookup or the metrics
        // call throws.
        int[] screenSize = {720, 1280};
        try {
            WindowManager wm = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            screenSize[0] = dm.widthPixels;
            screenSize[1] = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenSize;
    }

    public static String formatCardNumber(String cardNumber) {
        if (TextUtils.isEmpty(cardNumber)) {
            return "";
        }

        if (cardNumber.length() <= 4) {
            return cardNumber;
        }

        // The group count is the length divided by four, rounded up, e.g. 9 digits give 3 groups:
        // "1234", "5678" and "9".
        int len = cardNumber.length() % 4 == 0 ? cardNumber.length() / 4 : cardNumber.length() / 4 +
                1;
        String[] strs = new String[len];

        for (int i = 0; i < len; i++) {
            int start = i * 4;
            int end = start + 4;
            if (end > cardNumber.length()) {
                end = cardNumber.length();
            }
            strs[i] = cardNumber.substring(start, end);
        }

        StringBuilder sb = new StringBuilder("");
        // Every group, the last one included, is followed by a space, so the 9-digit example
        // becomes "1234 5678 9 "; inputs of four characters or fewer come back ungrouped.
        for (int i = 0; i < len; i++) {
            sb.append(strs[i]);
            sb.append(" ");
        }

        return sb.toString();
    }


    public static String appendQueryParams(String url, HashMap<String, String> params) {
        // Empty params return url exactly as given, even null, before url itself is checked; an
        // empty url with parameters gives "".
        if (CollectionUtils.isEmpty(params)) {
            return url;
        }

        if (TextUtils.isEmpty(url)) {
            return "";
        }

        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        // Uri.Builder percent-encodes each key and value, and entries come out in HashMap
        // iteration order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry != null) {
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        return uriBuilder.toString();
    }

    public static String getCardTip(String cardId, Context ctx) {
        if (ctx == null) {
            return "";
        }
        Resources res = ctx.getResources();

        // The first network prefix that cardId starts with, in this fixed order, selects the tip;
        // JIANG_SU is split again by isYunZhengCard, and no match gives the unknown-card tip.
        if (cardId.startsWith(CardHandleClient.EtcChannel.SHAN_XI.getNetNo())) {
            return res.getString(R.string.san_qin_card_tip);
        } else if (cardId.startsWith(CardHandleClient.EtcChannel.GUI_ZHOU.getNetNo())) {
            return res.getString(R.string.qian_tong_card_tip);
        } else if (cardId.startsWith(CardHandleClient.EtcChannel.SHAN_DONG.getNetNo())) {
            return res.getString(R.string.lu_tong_card_tip);
        } else if (cardId.startsWith(CardHandleClient.EtcChannel.GAN_SU.getNetNo())) {
            return res.getString(R.string.long_tong_card_tip);
        } else if (cardId.startsWith(CardHandleClient.EtcChannel.LIAO_NING.getNetNo())) {
            return res.getString(R.string.liao_tong_card_tip);
        } else if (cardId.startsWith(CardHandleClient.EtcChannel.SI_CHUAN.getNetNo())) {
            return res.getString(R.string.shu_tong_card_tip);
        } else if (cardId.startsWith(CardHandleClient.EtcChannel.SHAN_DONG_02.getNetNo())) {
            return res.getString(R.string.xin_lian_card_tip);
        } else if (cardId.startsWith(CardHandleClient.EtcChannel.GUANG_XI.getNetNo())) {
            return res.getString(R.string.guang_xi_card_tip);
        } else if (cardId.startsWith(CardHandleClient.EtcChannel.JIANG_SU.getNetNo())) {
            if (CardHandleClient.isYunZhengCard(cardId)) {
                return res.getString(R.string.yun_zheng_card_tip);
            } else {
                return res.getString(R.string.su_tong_card_tip);
            }
        } else if (cardId.startsWith(CardHandleClient.EtcChannel.GUANG_DONG.getNetNo())) {
            return res.getString(R.string.yue_tong_card_tip);
        } else {
            return res.getString(R.string.unknown_card_tip);
        }
    }


    public static String getCardType(String cardId) {
        if (TextUtils.isEmpty(cardId) || cardId.length() < 10) {
            return "";
        }
        // The characters at indexes 8 and 9 decide the type: "23" maps to 记账卡 and anything else to
        // 储值卡, e.g. "1234567823..." is 记账卡.
        String substring = cardId.substring(8, 10);
        if ("23".equals(substring)) {
            return "记账卡";
        }
        return "储值卡";
    }

    public static String formatWithSpaces(String str) {
        if (TextUtils.isEmpty(str)) {
            return  str;
        }
        char[] chars = str.toCharArray();
        StringBuilder result = new StringBuilder();
        for(int i=0; i<chars.length; i++) {
            // A space goes before every fourth character after the first, so "12345678" becomes
            // "1234 5678" with no trailing space; null or empty input is returned as is.
            if(i%4 == 0 && i>0) {
                result.append(" ");
            }
            result.append(chars[i]);
        }
        return result.toString();
    }

    public static String maskIdCard(String idCard) {
        String result = idCard;
        if (!TextUtils.isEmpty(idCard) && idCard.length() > 8) {
            // Exactly four stars are always inserted, whatever the length, so an 18-character ID
            // keeps 4 + 4 characters and shrinks to 12; eight characters or fewer are returned
            // unchanged.
            result = idCard.substring(0, 4) + "****"
                    + idCard.substring(idCard.length()-4, idCard.length());
        }
        return result;
    }

    public static String maskPhone(String phone) {
        String result = phone;
        // Only an 11-character number is masked, e.g. "13812345678" becomes "138****5678"; any
        // other length is returned as is.
        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
            result = phone.substring(0, 3) + "****"
                    + phone.substring(7, 11);
        }
        return result;
    }

    public static String maskMiddle(String text) {
        return maskText(text, 3, 3);
    }

    public static String maskName(String text) {
        return maskText(text, 2, 1);
    }

    public static String maskLast4(String text) {
        return maskText(text, 0, 4);
    }

    public static String maskFirstAndLast4(String text) {
        return maskText(text, 4, 4);
    }

    private static String maskText(String text, int keepStart, int keepEnd) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // Text no longer than the kept characters is returned whole, so maskName on a
        // three-character name returns it unmasked.
        if (text.length() <= keepStart + keepEnd) {
            return text;
        }
        StringBuilder star = new StringBuilder();
        // One star is written per hidden character, e.g. maskMiddle on an 11-character string
        // keeps 3 + 3 and inserts 5 stars; null or empty input gives "".
        int starCount = text.length() - keepStart - keepEnd;
        for (int i = 0; i < starCount; i++) {
            star.append("*");
        }
        return text.substring(0, keepStart) + star.toString()
                + text.substring(text.length() - keepEnd, text.length());
    }

    public static void logDebug(String tag, String msg) {
        if (HttpDebug.isDebug()) {
            // Written at error level, and only while HttpDebug.isDebug() returns true.
            Log.e(tag, msg);
        }
    }
}
