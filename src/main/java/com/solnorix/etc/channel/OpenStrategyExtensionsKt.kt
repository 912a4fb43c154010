/*
 * Returns the success message for each strategy, and ACTIVE shares its message with
 * RELEASE_ACTIVE.
 */
package com.solnorix.etc.channel

fun OpenStrategy.getResultTip(): String {
    return when (this) {
        OpenStrategy.RELEASE -> "发行成功！"
        OpenStrategy.ACTIVE,
        OpenStrategy.RELEASE_ACTIVE -> "激活成功！"
    }
}
