/*
 * Maps Android permission names to the explanation shown to the user when asking for them.
 * getTipByPermission looks a name up by exact equality and returns an empty string for null, empty
 * or unlisted names.
 */
package com.solnorix.etc.utils;

import android.text.TextUtils;

public enum  PermissionTipEnum {

    /**
     * The two location entries share one tip text, as do the two storage entries, so either name
     * yields the same message.
     */
    LOCATION_AC("android.permission.ACCESS_COARSE_LOCATION",
            "为使您可以正常激活ETC设备功能，APP需申请定位权限。"),
    LOCATION_AF("android.permission.ACCESS_FINE_LOCATION",
            "为使您可以正常激活ETC设备功能，APP需申请定位权限。"),
    STORAGE_READ("android.permission.READ_EXTERNAL_STORAGE",
            "为使您可以访问或保存照片、视频、文件、录音等各类内容，APP需申请存储权限。"),
    STORAGE_WRITE("android.permission.WRITE_EXTERNAL_STORAGE",
            "为使您可以访问或保存照片、视频、文件、录音等各类内容，APP需申请存储权限。"),
    CAMERA("android.permission.CAMERA",
            "为使您可以正常使用扫码、人脸识别、拍照、拍摄视频等功能，APP需申请相机权限。");

    public String permission;
    public String tip;

    PermissionTipEnum(String permission, String tip) {
        this.permission = permission;
        this.tip = tip;
    }

    public static String getTipByPermission(String permission) {
        if (permission != null && !TextUtils.isEmpty(permission)) {
            for (PermissionTipEnum pfrm: values()) {
                if (pfrm.permission.equals(permission)) {
                    return pfrm.tip;
                }
            }
        }
        return "";
    }
}
