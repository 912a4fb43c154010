/*
 * Delivers the fetched text; BaseLoader ignores a null or empty result.
 */
package com.solnorix.etc.module.home.loader;

/**
 * 配置拉取结果
 */
public interface ResultListener {

    void onResult(String result);
}
