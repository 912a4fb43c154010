package com.solnorix.etcdevice.exception

/**
 * 对原始异常的包装, 可通过 realCause 取得最内层的原因
 */
class WrapperException(
    message: String,
    cause: Throwable
) : Exception(message, cause)
