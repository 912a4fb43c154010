/*
 * Wraps the MBTracker library for the "etc" module. Each call builds a fresh tracker from a new
 * TrackerModuleInfo("etc"), picks the event kind (tap, exposure, page view, page duration or
 * error), adds optional parameter maps and a region, and sends the event with track(). The small
 * map builders produce parameter maps for those calls. Every tracking call catches all exceptions
 * and only prints them, so a tracking failure never reaches the calling screen.
 */
package com.solnorix.etc.track;

import android.content.Intent;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.solnorix.etc.module.common.DefaultCardTypeHelper;
import com.lorvonix.lib.tracker.service.MBTracker;
import com.lorvonix.lib.tracker.service.pub.ReferUtil;
import com.lorvonix.lib.tracker.service.tracker.PVTracker;
import com.lorvonix.lib.tracker.service.tracker.ViewTracker;
import com.lorvonix.lib.tracker.service.tracker.model.TrackerModuleInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点封装类
 */
public final class MbTrackHelper {

    public static final String MB_MODULE_NAME = "plugin_etc_3.6.4";

    private MbTrackHelper() {}

    @SafeVarargs
    public static void trackTap(String page, String action, Map<String, Object>... params) {
        // Every map in params is merged through param() in argument order. A null or empty varargs
        // array just sends the tap without parameters.
        try {
            ViewTracker viewTracker = MBTracker.create(new TrackerModuleInfo("etc"))
                                               .tap(page, action);
            if (params != null && params.length > 0) {
                for (Map<String, Object> map : params) {
                    viewTracker.param(map);
                }
            }
            viewTracker.track();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SafeVarargs
    public static void trackTapRegion(String page, String action, String region, Map<String, Object>... params) {
        try {
            ViewTracker viewTracker = MBTracker.create(new TrackerModuleInfo("etc"))
                                               .tap(page, action);
            if (params != null && params.length > 0) {
                for (Map<String, Object> map : params) {
                    viewTracker.param(map);
                }
            }
            // A null or empty region is left unset rather than sent as an empty string.
            if (!TextUtils.isEmpty(region)) {
                viewTracker.region(region);
            }
            viewTracker.track();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SafeVarargs
    public static void trackExposure(String page, String action, String region, Map<String, Object>... params) {
        try {
            // Follows the same flow as trackTapRegion, except that the event is built with
            // exposure() instead of tap().
            ViewTracker viewTracker = MBTracker.create(new TrackerModuleInfo("etc"))
                                               .exposure(page, action);
            if (params != null && params.length > 0) {
                for (Map<String, Object> map : params) {
                    viewTracker.param(map);
                }
            }
            if (!TextUtils.isEmpty(region)) {
                viewTracker.region(region);
            }
            viewTracker.track();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SafeVarargs
    public static void trackTapForPrepaidHome(String action, Map<String, Object>... params) {
        // Fixes the page to PREPAID_HOME, so callers only name the action.
        trackTap(MbPvConstant.PREPAID_HOME, action, params);
    }

    @SafeVarargs
    public static void trackTapForPrepaidHomeRegion(String action, String region, Map<String, Object>... params) {
        trackTapRegion(MbPvConstant.PREPAID_HOME, action, region, params);
    }

    public static HashMap<String, Object> getPrepaidCardStatusForTrack() {
        // Returns a new one-entry map in which "have_precard" is 1 when isPrePayCreditWithOrder()
        // is true and 0 otherwise, for example {have_precard=1}. The map can be passed straight
        // into trackTap's varargs.
        HashMap<String, Object> params = new HashMap<>(1);
        boolean haveCard = DefaultCardTypeHelper.isPrePayCreditWithOrder();
        params.put("have_precard", haveCard ? 1 : 0);
        return params;
    }

    public static ArrayMap<String, String> appendCommonParam() {
        return null;
    }

    public static Map<String, Object> getSingleMapForTrack(String key, Object value) {
        // Capacity 1 fits the single entry, and HashMap accepts a null key or value here.
        HashMap<String, Object> params = new HashMap<>(1);
        params.put(key, value);
        return params;
    }

    public static void trackPV(String sceneName, String referSPM, Map<String, Object>... params) {
        try {
            PVTracker pvTracker = MBTracker.create(new TrackerModuleInfo("etc"))
                                           .pv(sceneName)
                                           .referSpm(referSPM);
            // Unlike the tap helpers, this applies only the first map, and any further maps passed
            // in are ignored.
            if (params != null && params.length > 0) {
                pvTracker.param(params[0]);
            }
            pvTracker.track();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackPvDuration(String sceneName, String referSPM, long duration, Map<String, Object>... params) {
        try {
            // pvDuration() takes the duration alongside the scene name; whatever unit the caller
            // measured in is passed on unchanged.
            PVTracker pvTracker = MBTracker.create(new TrackerModuleInfo("etc"))
                                           .pvDuration(sceneName, duration)
                                           .referSpm(referSPM);
            if (params != null && params.length > 0) {
                pvTracker.param(params[0]);
            }
            pvTracker.track();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void referPVSpm(Intent intent, String parentPageId) {
        try {
            // Delegates to ReferUtil with the intent and parent page id, and swallows any failure
            // the same way the trackers do.
            ReferUtil.referPVSpm(intent, parentPageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackError(String errorTag, String action, String errorMsg) {
        try {
            MBTracker.create(new TrackerModuleInfo("etc"))
                     .error(errorTag, action, errorMsg)
                     .track();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackErrorDeprecatedCode(String action) {
        try {
            // Sends a fixed error tag with an empty message, so only the action tells one
            // deprecated-code report from another.
            MBTracker.create(new TrackerModuleInfo("etc"))
                     .error(MbPvConstant.ERROR_TAG_DEPRECATED_CODE, action, "")
                     .track();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
