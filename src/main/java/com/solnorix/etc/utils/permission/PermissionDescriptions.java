/*
 * Turns Android permission names into a short list of user-facing group names, using a fixed
 * static map filled once when the class loads. PermissionRequester.request inserts the result into
 * its rationale text.
 */
package com.solnorix.etc.utils.permission;

import java.util.HashMap;
import java.util.Map;

/**
 * 权限描述
 */

public final class PermissionDescriptions {


    /**
     * Several permissions share one group name, for example both location permissions map to the
     * same entry, so the output lists groups rather than individual permissions.
     */
    private static Map<String, String> permissionTips = new HashMap<>();

    static {
        permissionTips.put("android.permission.READ_CALENDAR", "日历");
        permissionTips.put("android.permission.WRITE_CALENDAR", "日历");
        permissionTips.put("android.permission.CAMERA", "相机");
        permissionTips.put("android.permission.ACCESS_FINE_LOCATION", "定位");
        permissionTips.put("android.permission.ACCESS_COARSE_LOCATION", "定位");
        permissionTips.put("android.permission.RECORD_AUDIO", "麦克风");
        permissionTips.put("android.permission.READ_PHONE_STATE", "电话");
        permissionTips.put("android.permission.CALL_PHONE", "电话");
        permissionTips.put("android.permission.WRITE_CALL_LOG", "电话");
        permissionTips.put("com.android.voicemail.permission.ADD_VOICEMAIL", "电话");
        permissionTips.put("android.permission.USE_SIP", "电话");
        permissionTips.put("android.permission.PROCESS_OUTGOING_CALLS", "电话");
        permissionTips.put("android.permission.BODY_SENSORS", "传感器");
        permissionTips.put("android.permission.SEND_SMS", "短信");
        permissionTips.put("android.permission.RECEIVE_SMS", "短信");
        permissionTips.put("android.permission.READ_SMS", "短信");
        permissionTips.put("android.permission.RECEIVE_WAP_PUSH", "短信");
        permissionTips.put("android.permission.RECEIVE_MMS", "短信");
        permissionTips.put("android.permission.READ_EXTERNAL_STORAGE", "存储");
        permissionTips.put("android.permission.WRITE_EXTERNAL_STORAGE", "存储");
    }

    public static String describePermissions(String... permissions) {

        if (permissions != null && permissions.length > 0) {

            StringBuilder groups = new StringBuilder();
            for (String permission : permissions) {
                if (permissionTips.containsKey(permission)) {
                    String group = permissionTips.get(permission);
                    // Duplicates are skipped by searching the text built so far. For example,
                    // CAMERA, RECORD_AUDIO, CAMERA yields the camera and microphone names once
                    // each, joined by the separator.
                    if (!groups.toString().contains(group)) {
                        groups.append(group).append("、");
                    }
                }
            }
            String groupsStr = groups.toString();
            if (groupsStr.length() > 0) {
                // The separator is a single char, so dropping the last char removes the trailing
                // one. Null input, empty input or input with only unmapped permissions returns an
                // empty string.
                return groupsStr.substring(0, groupsStr.length() - 1);
            }
        }

        return "";
    }
}
