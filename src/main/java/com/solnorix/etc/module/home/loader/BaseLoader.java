/*
 * The raw text, not the parsed object, is what gets stored, so each restore goes through the
 * parser again. Empty or unparseable text never reaches the callback, and with a null callback the
 * fetch still refreshes the store.
 */
package com.solnorix.etc.module.home.loader;

import android.app.Activity;

/**
 * 先用缓存回调一次，再拉取网络数据；网络数据可解析时缓存并再回调一次
 *
 * @param <T> 数据类型
 */
public class BaseLoader<T> {

    private final ResponseParser parser;
    private final ConfigSource source;
    private final LoadCallback<T> callback;

    public BaseLoader(ResponseParser parser, ConfigSource source, LoadCallback<T> callback) {
        this.parser = parser;
        this.source = source;
        this.callback = callback;
    }

    public void load(Activity activity) {
        T cached = parse(source.restore());
        if (cached != null && callback != null) {
            callback.onLoaded(cached);
        }
        source.fetch(activity, new ResultListener() {
            @Override
            public void onResult(String result) {
                T data = parse(result);
                if (data == null) {
                    return;
                }
                // Stored only after parsing gives non-null, so unparseable text never replaces the
                // last good copy.
                source.store(result);
                if (callback != null) {
                    callback.onLoaded(data);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private T parse(String response) {
        if (response == null || response.isEmpty()) {
            return null;
        }
        return (T) parser.parse(response);
    }
}
