package com.solnorix.etc.ktx

import android.text.TextUtils
import com.solnorix.etc.utils.AmountUtils
import com.solnorix.utils.phone.PhoneUtil

/**
 * 手机号码无效判断
 *
 * @receriver [String] 手机号码
 * @return `Boolean` 手机号码是否不合法
 */
fun String.checkMobileNotValid() =
        AmountUtils.normalizeMobile(this).let { mobile ->
            !TextUtils.isEmpty(mobile) && !PhoneUtil.isValidMobile(mobile)
        }
