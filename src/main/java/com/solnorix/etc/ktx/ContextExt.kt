/*
 * Resource helpers: a drawable looked up by name with a fallback icon, and a null-tolerant
 * substring.
 */
package com.solnorix.etc.ktx

import android.content.Context
import android.graphics.drawable.Drawable
import com.solnorix.phantom.plugin.etc.R
import com.solnorix.utils.text.StringUtils

fun loadDrawable(context: Context, iconStr: String): Drawable {
    return try {
        // getIdentifier returns 0 for an unknown name, and getDrawable(0) throws, which lands in
        // the fallback below.
        val resID = context.resources.getIdentifier(iconStr, "drawable", "com.solnorix.phantom.plugin.etc")
        context.resources.getDrawable(resID)
    } catch (e: Exception) {
        return context.resources.getDrawable(R.drawable.ic_b_default)
    }
}

/**
 * 从指定索引开始返回子串
 */
fun String?.substringFrom(startIndex: Int): String {
    if (StringUtils.isEmpty(this)) return ""
    // A negative start is clamped to 0, but a start past the end still throws.
    return this!!.substring(if (startIndex < 0) 0 else startIndex)
}
