/*
 * Provides an intent for an activity that ends itself at once in onCreate, with both the opening
 * and the closing animation turned off.
 */
package com.solnorix.etc.module.switchdebit.apply;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 透明、无界面的 Activity：图片选择返回后启动一次，立即结束，让插件页面重新获得焦点
 */
public class TranslucentNonfunctionalActivity extends Activity {

    public static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, TranslucentNonfunctionalActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Starting an activity from a non-Activity context requires NEW_TASK, so the flag is added
        // only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
        overridePendingTransition(0, 0);
    }
}
