/*
 * Maps a numeric color code string to its display text through Color.
 */
package com.solnorix.obu.ui.obuopen.bean

/**
 * 解析颜色数字字符串，解析失败时按黄色处理
 */
fun parseColorName(color: String?): String {
    return getColorName(
        try {
            // Null or non-numeric input throws here, so it becomes yellow.
            color!!.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            Color.Yellow.colorInt
        }
    )
}

/**
 *
 * 查询枚举值 对应整形值的 描述
 *
 */
fun getColorName(colorInt: Int) = Color.getDisplayTextByColorInt(colorInt)
