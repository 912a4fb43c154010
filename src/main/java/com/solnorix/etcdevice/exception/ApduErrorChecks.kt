/*
 * Turns APDU status codes into exceptions: each check searches a fixed list and throws ApduError
 * for the first entry whose code matches, and otherwise returns normally.
 */
package com.solnorix.etcdevice.exception

object ApduErrorChecks {
    // 命中时抛出 ApduError 的状态码
    val ERROR_CODES = listOf(
        APDUDeviceErrorCode.ERROR_6A83, APDUDeviceErrorCode.ERROR_6A82,
        APDUDeviceErrorCode.ERROR_6983,
        APDUDeviceErrorCode.ERROR_9302,
        APDUDeviceErrorCode.ERROR_9303,
        APDUDeviceErrorCode.ERROR_6988,
        APDUDeviceErrorCode.ERROR_6987,
        APDUDeviceErrorCode.ERROR_6901,
    )

    fun throwIfErrorCode(code: Int) {
        // Each entry's code string is parsed as hex before comparing, so the Int must be the raw
        // status word.
        ERROR_CODES.firstOrNull { it.code.toInt(16) == code }?.let { throw ApduError(it) }
    }

    fun throwIfErrorCode(code: String) {
        ERROR_CODES.firstOrNull { it.code == code }?.let { throw ApduError(it) }
    }
}
