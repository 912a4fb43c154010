/*
 * Defines an exception for APDU communication failures; every constructor passes its arguments
 * unchanged to Exception.
 */
package com.solnorix.etcdevice.exception

/**
 * APDU 通信相关异常
 */
class ApduException : Exception {

    constructor()
    constructor(message: String?) : super(message)
    constructor(message: String?, cause: Throwable?) : super(message, cause)
    constructor(cause: Throwable?) : super(cause)
    /**
     * Forwards suppression and stack-trace writability flags to the matching Exception
     * constructor.
     */
    constructor(
        message: String?,
        cause: Throwable?,
        enableSuppression: Boolean,
        writableStackTrace: Boolean
    ) :
        super(message, cause, enableSuppression, writableStackTrace)
}
