// Stand-in for the maker's advertisement library Utils.
package com.lorvonix.biz.advertisement;

import android.app.Activity;
import android.content.res.Resources;

import java.util.Collection;

public final class Utils {
    private Utils() {
    }

    public static int dp2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /** The activity is still showing (not finishing or destroyed). */
    public static boolean isActive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivate(Activity activity) {
        return isActive(activity);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
