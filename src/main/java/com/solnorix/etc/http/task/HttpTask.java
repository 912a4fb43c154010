/*
 * Base of the plugin's request tasks. It inherits the whole request flow from PluginHttpTask and
 * adds only a progress dialog whose text can be replaced.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * 插件内业务请求的基类，activity 可为 null（无进度框）
 *
 * @param <T> 返回数据类型
 */
public class HttpTask<T> extends PluginHttpTask<T> {

    public HttpTask(Activity activity) {
        super(activity);
    }

    /**
     * The progress dialog with its own text; an empty message keeps the default text.
     */
    protected Dialog createHcbDialog(Activity activity, String message) {
        // Builds the base dialog first; a null dialog is returned unchanged.
        Dialog dialog = super.createProgressDialog(activity);
        // The dialog's layout must contain the widget library's message TextView, or findViewById
        // returns null and the setText call fails.
        if (dialog != null && !TextUtils.isEmpty(message)) {
            ((TextView) dialog.findViewById(com.xiwei.ymm.widget.R.id.message)).setText(message);
        }
        return dialog;
    }
}
