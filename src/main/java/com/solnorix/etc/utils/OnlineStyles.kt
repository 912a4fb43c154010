/*
 * Reads the cached customer-service style back from CacheStore and builds that style from a config
 * bean; both produce OnlineStyleData.
 */
package com.solnorix.etc.utils

import android.text.TextUtils
import com.solnorix.etc.module.home.bean.OnlineStyleConfigBean
import com.solnorix.etc.module.home.bean.OnlineStyleData
import com.solnorix.json.GsonHelper
import com.storage.cache.CacheStore

/**
 * 在线客服按钮的样式：首页取到配置后存入缓存 "etc_style_config"，各页面标题栏从缓存读取。
 */
private const val STYLE_CONFIG_KEY = "etc_style_config"

/** The cached customer-service style, or null before the home page has loaded it. */
fun loadOnlineStyle(): OnlineStyleData? {
    val json = CacheStore.getString(STYLE_CONFIG_KEY)
    if (TextUtils.isEmpty(json)) {
        return null
    }
    // Malformed JSON is swallowed and returns null, the same as an empty cache.
    return try {
        GsonHelper.getInstance().fromJson(json, OnlineStyleData::class.java)
    } catch (e: Exception) {
        null
    }
}

/** The ordinary customer-service entry of the config, with its dark and light icons. */
fun OnlineStyleConfigBean.toOnlineStyleData(): OnlineStyleData {
    // href and text come from the light entry when present, else the dark one; each icon comes
    // from its own entry, so either may be null, and text falls back to a default label.
    val config = onlineServiceLight ?: onlineServiceDark
    return OnlineStyleData(
        href = config?.href,
        text = config?.text ?: "客服",
        iconDark = onlineServiceDark?.icon,
        iconLight = onlineServiceLight?.icon,
    )
}
