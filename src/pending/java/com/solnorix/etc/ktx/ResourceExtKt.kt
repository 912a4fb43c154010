package com.solnorix.etc.ktx

import android.content.Context
import android.graphics.drawable.Drawable
import com.solnorix.phantom.plugin.etc.R
import com.solnorix.utils.text.StringUtils

/**
 * Looks up a drawable by its resource name, falling back to the default icon.
 */
fun getIconDrawable(context: Context, iconStr: String): Drawable = try {
    // getIdentifier returns 0 for an unknown name, so getDrawable throws and the default icon is
    // used.
    val resID = context.resources.getIdentifier(iconStr, "drawable", "com.solnorix.phantom.plugin.etc")
    context.resources.getDrawable(resID)
} catch (e: Exception) {
    context.resources.getDrawable(R.drawable.ic_b_default)
}

fun String?.substringFrom(startIndex: Int): String {
    if (StringUtils.isEmpty(this)) return ""

    // A negative start is clamped to 0; a start past the length still throws.
    val index = if (startIndex < 0) 0 else startIndex

    return this!!.substring(index)
}
