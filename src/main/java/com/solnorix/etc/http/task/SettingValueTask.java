/*
 * ConfigValueTask whose data type is String, matching the String result type it inherits.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

/**
 * 按 key（或逗号分隔的 keys）查询服务端配置值，同 ConfigValueTask
 */
public class SettingValueTask extends ConfigValueTask<String> {

    public SettingValueTask(Activity activity) {
        super(activity);
    }
}
