/*
 * Reads on/off switches from a JSON string kept in CancelCardPrefs. check passes CONFIG_KEY to
 * CancelCardHelper.queryConfigValue and, on success, stores the answer under PREFS_KEY. Every
 * getter reads the stored text again and parses it on each call, so a refreshed answer takes
 * effect on the next read.
 */
package com.solnorix.etc.module.cancelcard.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.solnorix.etc.http.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注销流程的服务端开关，取自配置项 etc.cancel.card.flags（JSON），保存在 CancelCardPrefs 中，
 * 没有取到时各开关均为关闭。
 */
public final class CancelFlagChecker {

    private static final String CONFIG_KEY = "etc.cancel.card.flags";
    private static final String PREFS_KEY = "cancel_card_flags";

    private CancelFlagChecker() {
    }

    /** Loads the switches again; the stored ones stay until the answer arrives. */
    public static void check(Activity activity) {
        CancelCardHelper.queryConfigValue(activity, CONFIG_KEY, new HttpCallback<String>() {
            @Override
            public void onSucceed(String data) {
                // A null answer is stored as an empty string, which isOn reads as every switch
                // off.
                CancelCardPrefs.getInstance().putStringSafely(PREFS_KEY, data == null ? "" : data);
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /** Guizhou, Jiangsu and Gansu cards held in hand need no ID card or licence photos. */
    public static boolean isCancelFlagEnabled() {
        return isOn("cancelFlag");
    }

    /** The card verify page skips the SMS code. */
    public static boolean isLegacyFlagEnabled() {
        return isOn("legacyFlag");
    }

    /** Service type 1 is left out of the offered types. */
    public static boolean isFilterEnabled() {
        return isOn("filter");
    }

    /** Form two offers the photos kept from the card's opening. */
    public static boolean shouldQueryOpenCardPic() {
        return isOn("openCardPic");
    }

    /**
     * Example: stored text {"filter":true} makes isFilterEnabled true and the other three false. A
     * missing key, a value optBoolean cannot read as a boolean, or text that is not JSON all give
     * false.
     */
    private static boolean isOn(String name) {
        String stored = CancelCardPrefs.getInstance().getStringSafely(PREFS_KEY);
        if (TextUtils.isEmpty(stored)) {
            return false;
        }
        try {
            return new JSONObject(stored).optBoolean(name, false);
        } catch (JSONException e) {
            return false;
        }
    }
}
