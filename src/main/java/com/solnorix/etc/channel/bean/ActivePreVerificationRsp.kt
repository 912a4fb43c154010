/*
 * Mutable holder with a nullable Int isSmsCode and a nullable smsCode, both null by default.
 */
package com.solnorix.etc.channel.bean

data class ActivePreVerificationRsp(
    var isSmsCode: Int? = null,
    var smsCode: String? = null
)
