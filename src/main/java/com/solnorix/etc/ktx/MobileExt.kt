/*
 * Empty input is not flagged; otherwise the EtcHelper.toHalfWidth form must pass
 * PhoneValidator.isMobile.
 */
package com.solnorix.etc.ktx

import android.text.TextUtils
import com.solnorix.etc.utils.EtcHelper
import com.solnorix.utils.validation.PhoneValidator

fun String.checkMobileNotValid(): Boolean {
    val halfStr = EtcHelper.toHalfWidth(this)
    return !(TextUtils.isEmpty(halfStr) || PhoneValidator.isMobile(halfStr))
}
