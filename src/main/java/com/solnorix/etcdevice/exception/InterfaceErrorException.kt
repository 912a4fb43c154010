/*
 * Exception for failed interface calls that unwraps a WrapperException cause chain. realCause
 * follows nested wrappers down to the innermost cause, and extraMessage joins the wrappers'
 * messages.
 */
package com.solnorix.etcdevice.exception

/**
 * 调用接口错误异常
 */
class InterfaceErrorException : Exception {
    constructor() : super()
    constructor(message: String?) : super(message)
    constructor(message: String?, cause: Throwable?) : super(message, cause)
    constructor(cause: Throwable?) : super(cause)

    val realCause: Throwable
        get() {
            val cause = cause
            // Requires a cause, because with none the !! throws NullPointerException.
            return if (cause is WrapperException) cause.realCause else cause!!
        }

    val extraMessage: StringBuilder
        get() {
            val cause = cause
            return if (cause is WrapperException) {
                // Puts the wrapper's own message in front of the text gathered from deeper layers.
                cause.extraMessage.insert(0, cause.message)
            } else {
                StringBuilder(cause?.message ?: "")
            }
        }
}
