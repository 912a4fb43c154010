/*
 * Repeats the pre-verification request fields and adds the isSmsCode and smsCode fields found in
 * its response.
 */
package com.solnorix.etc.channel.bean

data class ActiveSecondConfirmReq(
    var orderId: String? = null,
    var obuId: String? = null,
    var checkType: String = "",
    var isSmsCode: Int? = null,
    var smsCode: String? = null
)
