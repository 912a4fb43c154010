/*
 * Status and card checks on an ObuDetail that may be null. A null detail or a blank card number
 * matches any card, and a null detail counts as init-or-failed.
 */
package com.solnorix.etc.channel.bean

/**
 * 卡片匹配
 */
fun ObuDetail?.cardNoMatches(cardNo: String): Boolean {
    //空值不影响
    if (this == null) return true
    if (this.cardNo.isNullOrBlank()) return true
    //比较obu卡号与cardNo
    return this.cardNo == cardNo
}

fun ObuDetail?.isInitOrFailed(): Boolean {
    return this == null || this.obuStatus == "INIT"
            || this.obuStatus == "READY"
            || this.obuStatus == "FAILED"
}

fun ObuDetail.isActive(): Boolean {
    return this.obuStatus == "RELEASED"
            || this.obuStatus == "ACTIVATED"
}
