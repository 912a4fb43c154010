/*
 * Holds an order id, an OBU id and a check type, which defaults to an empty string.
 */
package com.solnorix.etc.channel.bean

data class ActivePreVerificationReq(
    var orderId: String? = null,
    var obuId: String? = null,
    var checkType: String = "",
)
