/*
 * Maps each open strategy to its fixed success message.
 */
package com.solnorix.etc.channel

fun OpenStrategy.getResultTip(): String =
    when (this) {
        OpenStrategy.RELEASE -> "发行成功！"
        OpenStrategy.ACTIVE, OpenStrategy.RELEASE_ACTIVE -> "激活成功！"
    }
