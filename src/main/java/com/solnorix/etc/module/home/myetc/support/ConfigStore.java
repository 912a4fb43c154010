/*
 * Fetches a configuration string by key from the parameter-config endpoint and keeps strings in a
 * local cache kept per server environment. fetch hands each successful response to a
 * ResultListener, while store and restore write and read the cache.
 */
package com.solnorix.etc.module.home.myetc.support;

import android.app.Activity;
import android.text.TextUtils;

import com.storage.cache.CacheStore;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.home.loader.ConfigSource;
import com.solnorix.etc.module.home.loader.ResultListener;
import com.solnorix.etc.plugins.EtcPublicFun;

import java.util.HashMap;

/**
 *
 * 带缓存的动态服务配置数据底层接口
 */
public class ConfigStore implements ConfigSource {
    // 网络请求的key
    private String requestKey;

    // 本地存储的key
    private String storageKey;

    public ConfigStore(String configKey, String cacheKey) {
        requestKey = configKey;
        // Prefixing the server environment name gives the same cacheKey a separate cache entry in
        // each environment.
        storageKey = EtcPublicFun.getInstance().getServerEnv().name() + cacheKey;
    }

    @Override
    public void fetch(Activity activity, final ResultListener listener) {
        // Without an activity or a listener, no request is made and no callback fires.
        if (activity == null || listener == null) {
            return;
        }

        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("key", requestKey);
        new ParamConfigTask(activity) {
            @Override
            protected void onSucceed(String result) {
                deliver(result);
            }

            // Runs the base task's success handling first, then passes the raw response to the
            // listener; here only the success path reaches the listener.
            protected void deliver(String result) {
                super.onSucceed(result);
                listener.onResult(result);
            }
        }.execute(new RequestParams(paramMap));
    }

    @Override
    public void store(String result) {
        // An empty result is not written, so any value cached earlier stays in place.
        if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(storageKey)) {
            CacheStore.put(storageKey, result);
        }
    }

    @Override
    public String restore() {
        if (TextUtils.isEmpty(storageKey)) {
            return null;
        }

        return CacheStore.get(storageKey);
    }
}
