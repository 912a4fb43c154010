/*
 * Extension properties that walk a WrapperException's cause chain down to its deepest non-wrapper
 * cause, or join the messages along the way.
 */
package com.solnorix.etcdevice.exception

/**
 * 封装后的异常会多了一层，获取最深层的异常
 */
val WrapperException.realCause: Throwable
    get() = cause?.let { if (it is WrapperException) it.realCause else it }!!

/**
 * 获取异常信息，由 cause 链上各层异常的信息拼接而成
 */
val WrapperException.extraMessage: StringBuilder
    get() {
        val cause = cause
        return if (cause is WrapperException) {
            // For a chain A to B to C with B a wrapper, the result is B's message followed by C's,
            // and A's own message is left out.
            cause.extraMessage.insert(0, cause.message)
        } else {
            StringBuilder(cause?.message ?: "")
        }
    }
