/*
 * Interface error that builds its message from an optional code and text.
 */
package com.solnorix.etcdevice.exception

/**
 * 接口异常，errorCode为接口错误码，msg为异常信息
 */
class ObuNetworkException(
    val errorCode: Int? = null,
    val msg: String? = "",
) : Exception() {
    /**
     * For example, code 5 and msg "x" give "ErrorCode=5 x", while a null code gives just msg.
     */
    override val message: String
        get() = if (errorCode != null) "ErrorCode=$errorCode $msg" else msg.toString()
}
