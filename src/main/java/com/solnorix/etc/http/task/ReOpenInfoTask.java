/*
 * Config lookup whose value is parsed into ReOpenInfo instead of a String; the host and path come
 * from ConfigValueTask.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

import com.solnorix.etc.model.entities.ReOpenInfo;

import java.lang.reflect.Type;

/**
 * 注销后重新开卡规则：按 key 查询的配置值，内容为 ReOpenInfo（同 ReOpenRuleTask）
 */
public class ReOpenInfoTask extends ConfigValueTask<ReOpenInfo> {

    public ReOpenInfoTask(Activity activity) {
        super(activity);
    }

    @Override
    public Type getResultType() {
        return ReOpenInfo.class;
    }
}
