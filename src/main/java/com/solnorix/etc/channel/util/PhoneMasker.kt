/*
 * Masks an 11-character phone string as its first three characters, four asterisks and its last
 * four, e.g. 13812345678 becomes 138****5678; null and other lengths come back unchanged.
 */
package com.solnorix.etc.channel.util

import android.text.TextUtils

object PhoneMasker {
    fun maskPhone(phone: String?): String? {
        var result = phone
        if (!TextUtils.isEmpty(phone) && phone != null && phone.length == 11) {
            val front = phone.substring(0, 3)
            val behind = phone.substring(7, 11)
            result = "$front****$behind"
        }
        return result
    }
}
