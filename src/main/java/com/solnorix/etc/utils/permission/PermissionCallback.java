/*
 * Receives permission request outcomes from PermissionRequester; SimplePermissionCallback supplies
 * empty defaults.
 */
package com.solnorix.etc.utils.permission;

import android.app.Activity;

/**
 * 权限申请回调监听
 */

public interface PermissionCallback {

    void grantSuccess(String... permissions);

    void grantFail(Activity activity, String... permissions);
}
