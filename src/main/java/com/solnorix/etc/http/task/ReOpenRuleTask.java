/*
 * Same lookup and parsing as ReOpenInfoTask, but the generic type is Object, so receivers must
 * cast to ReOpenInfo.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

import com.solnorix.etc.model.entities.ReOpenInfo;

import java.lang.reflect.Type;

/**
 * 注销后重新开卡规则：按 key 查询的配置值，内容为 ReOpenInfo
 */
public class ReOpenRuleTask extends ConfigValueTask<Object> {

    public ReOpenRuleTask(Activity activity) {
        super(activity);
    }

    @Override
    public Type getResultType() {
        return ReOpenInfo.class;
    }
}
