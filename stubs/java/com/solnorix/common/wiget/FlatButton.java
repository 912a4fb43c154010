// Stand-in for the host's widget library FlatButton: a plain button whose static checks drop taps
// that come too soon after the previous accepted tap.
package com.solnorix.common.wiget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Button;

public class FlatButton extends Button {
    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClickTime = -MIN_INTERVAL_MS;

    public FlatButton(Context context) {
        super(context);
    }

    public FlatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** True when this tap follows the last accepted one within 500 ms; otherwise it is accepted. */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isFastClick() {
        return isFastDoubleClick();
    }

    public static boolean isClickTooQuick() {
        return isFastDoubleClick();
    }
}
