/*
 * Maps activation status codes "00" and "01" to Chinese display labels; any other code yields the
 * unknown label.
 */
package com.solnorix.obu.ui.obuopen.apply

fun activeStatusText(activeStatus: String): String {
    return when(activeStatus) {
        "00" -> {
            "未激活"
        }
        "01" -> {
            "已激活"
        }
        else -> {
            "未知"
        }
    }
}
