/*
 * Maps Android permission names to short Chinese group labels, and joins the labels of a
 * permission list into one "、"-separated string without repeats, for use in rationale text.
 * Several permissions share one label, so a request for related permissions names their group only
 * once.
 */
package com.solnorix.etc.utils.permission;

import android.Manifest;

import java.util.HashMap;
import java.util.Map;

/**
 * 权限描述标签
 */
public final class PermissionLabels {

    /**
     * Filled once in the static block and only read after that; a permission not listed has no
     * label.
     */
    private static Map<String, String> labels = new HashMap<>();

    static {
        labels.put(Manifest.permission.READ_CALENDAR, "日历");
        labels.put(Manifest.permission.WRITE_CALENDAR, "日历");
        labels.put(Manifest.permission.CAMERA, "相机");
        labels.put(Manifest.permission.ACCESS_FINE_LOCATION, "定位");
        labels.put(Manifest.permission.ACCESS_COARSE_LOCATION, "定位");
        labels.put(Manifest.permission.RECORD_AUDIO, "麦克风");
        labels.put(Manifest.permission.READ_PHONE_STATE, "电话");
        labels.put(Manifest.permission.CALL_PHONE, "电话");
        labels.put(Manifest.permission.WRITE_CALL_LOG, "电话");
        labels.put(Manifest.permission.ADD_VOICEMAIL, "电话");
        labels.put(Manifest.permission.USE_SIP, "电话");
        labels.put(Manifest.permission.PROCESS_OUTGOING_CALLS, "电话");
        labels.put(Manifest.permission.BODY_SENSORS, "传感器");
        labels.put(Manifest.permission.SEND_SMS, "短信");
        labels.put(Manifest.permission.RECEIVE_SMS, "短信");
        labels.put(Manifest.permission.READ_SMS, "短信");
        labels.put(Manifest.permission.RECEIVE_WAP_PUSH, "短信");
        labels.put(Manifest.permission.RECEIVE_MMS, "短信");
        labels.put(Manifest.permission.READ_EXTERNAL_STORAGE, "存储");
        labels.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储");
    }

    public static String describePermissions(String... permissions) {
        // Null or empty input gives "".
        if (permissions == null || permissions.length <= 0) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (String permission : permissions) {
            // Permissions without a label, and null entries, are skipped.
            if (labels.containsKey(permission)) {
                String label = labels.get(permission);
                // Repeats are caught by a substring check on the text built so far. For example,
                // CAMERA, READ_CALENDAR, WRITE_CALENDAR builds "相机、" and then "相机、日历、", and the
                // third label is skipped.
                if (!result.toString().contains(label)) {
                    result.append(label);
                    result.append("、");
                }
            }
        }
        String resultStr = result.toString();
        if (resultStr.length() > 0) {
            // Removes the trailing one-character separator, so the example above gives "相机、日历";
            // when nothing matched, the result is "".
            return resultStr.substring(0, resultStr.length() - 1);
        }
        return "";
    }
}
