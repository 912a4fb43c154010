/*
 * Builds the JSON strings for the ad report path. The ad id and event type go into an inner
 * object, which is serialized and then nested as a string under "params" in an outer object that
 * also carries the report type.
 */
package adreport;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

/**
 * 添加广告通用上报参数构造工具
 */
public class AdReportParamsHelper {
    /**
     * 广告点击事件
     */
    public static final int AD_CLICK = 1;
    /**
     * 广告展示事件
     */
    public static final int AD_VIEW = 2;


    /**
     * 上报PV
     */
    public static final int REPORT_PV = 1;
    /**
     * 上报广告事件
     */
    public static final int REPORT_AD = 2;
    /**
     * 上报Push消息
     */
    public static final int REPORT_PUSH = 3;
    /**
     * 上报货运相关
     */
    public static final int REPORT_FREIGHT = 4;
    /**
     * 通用上报事件
     */
    public static final int REPORT_CUSTOM = 5;

    /**
     * @param advId     广告ID
     * @param eventType 1:点击 2:展示
     */
    public static String getAdReportAdParams(String advId, int eventType) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("advId", advId);
            jsonObject.put("adEventType", eventType);
            // For advId "42" and a click, the outer object holds type 2 and a params string
            // containing the serialized {advId, adEventType:1} object, so the inner data travels
            // as escaped text rather than as a nested object.
            return getReportParams(REPORT_AD, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String getReportParams(@ReportType int reportType, String paramsStr, String... extraParams) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", reportType);
            jsonObject.put("params", paramsStr);
            // Only the first extra parameter is kept, and the one caller in this class passes
            // none.
            if (extraParams != null && extraParams.length > 0) {
                jsonObject.put("extraParams", extraParams[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * These source-retention markers have no members, so they only document which int constants a
     * parameter takes and enforce nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ReportType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface AdEventType {
    }

    private AdReportParamsHelper() {
    }
}
