package com.solnorix.etc.http.task;

import android.app.Activity;

/**
 * 同 ReOpenRuleTask
 */
public class ReOpenInfoTask extends ReOpenRuleTask {

    public ReOpenInfoTask(Activity activity) {
        super(activity);
    }
}
