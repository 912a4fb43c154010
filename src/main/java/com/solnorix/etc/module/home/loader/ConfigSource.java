/*
 * Fetches raw config text through a listener and stores or restores it as strings.
 */
package com.solnorix.etc.module.home.loader;

import android.app.Activity;

/**
 * 配置数据来源：网络拉取，并可在本地缓存
 */
public interface ConfigSource {

    void fetch(Activity activity, ResultListener listener);

    void store(String result);

    String restore();
}
