package com.solnorix.etc.utils.permission;

import android.app.Activity;

/**
 * Simple implement of {@link PermissionCallback} with empty methods.
 */

public abstract class SimplePermissionCallback implements PermissionCallback {

    /**
     * Both methods are empty, so subclasses override only the result they care about.
     */
    @Override
    public void grantSuccess(String... permissions) {

    }

    @Override
    public void grantFail(Activity activity, String... permissions) {

    }
}
