/*
 * Config lookup whose value parses into a list of TopProblemInfo; the TypeToken keeps the element
 * type that a raw List class would drop.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.model.entities.TopProblemInfo;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 常见问题列表：按 key 查询的配置值，内容为问题列表
 */
public class TopProblemTask extends ConfigValueTask<List<TopProblemInfo>> {

    public TopProblemTask(Activity activity) {
        super(activity);
    }

    @Override
    public Type getResultType() {
        return new TypeToken<List<TopProblemInfo>>() {
        }.getType();
    }
}
