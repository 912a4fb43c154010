// Stand-in for the host's common dialog library ProgressController: drives the dialog's
// progress wheel (spinning once attached).
package com.solnorix.common.dialog;

import android.content.Context;

public class ProgressController {
    private ProgressWheel wheel;

    public ProgressController(Context context) {
    }

    public void setProgressWheel(ProgressWheel wheel) {
        this.wheel = wheel;
        if (wheel != null) {
            wheel.spin();
        }
    }

    public ProgressWheel getProgressWheel() {
        return wheel;
    }
}
