/*
 * Entry points that log an AdInfo's id and forward it, as a string, to AdReportManager as a click
 * or a view event.
 */
package adreport;

import android.content.Context;
import android.text.TextUtils;

import com.solnorix.etc.widget.AdInfo;
import com.solnorix.utils.AppLog;

public class DefaultAdEventHandler {
    /**
     * 广告点击事件上报
     *
     * @param ad      AdInfo
     * @param context Context
     */
    public static void clickEvent(AdInfo ad, Context context) {
        if (ad == null) {
            return;
        }
        // A click is reported only for an ad that has a url, while a view is reported for any
        // non-null ad.
        if (TextUtils.isEmpty(ad.url)) {
            return;
        }
        AppLog.log("AdLog", "click id = " + ad.id);
        AdReportManager.getInstance().reportAdEvent(String.valueOf(ad.id), AdReportParamsHelper.AD_CLICK);
    }

    /**
     * 广告曝光事件上报
     */
    public static void viewEvent(AdInfo ad) {
        if (ad == null) {
            return;
        }
        AppLog.log("AdLog", "view id = " + ad.id);
        AdReportManager.getInstance().reportAdEvent(String.valueOf(ad.id), AdReportParamsHelper.AD_VIEW);
    }

}
