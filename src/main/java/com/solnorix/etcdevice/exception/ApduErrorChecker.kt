/*
 * Matches an APDU status code against eight known device error codes and throws ApduError on a
 * match; an unknown code returns without throwing.
 */
package com.solnorix.etcdevice.exception

val errorCodes = listOf(
    APDUDeviceErrorCode.ERROR_6A83,
    APDUDeviceErrorCode.ERROR_6A82,
    APDUDeviceErrorCode.ERROR_6983,
    APDUDeviceErrorCode.ERROR_9302,
    APDUDeviceErrorCode.ERROR_9303,
    APDUDeviceErrorCode.ERROR_6988,
    APDUDeviceErrorCode.ERROR_6987,
    APDUDeviceErrorCode.ERROR_6901
)

fun throwForCode(code: Int) {
    // Each stored code is parsed as hexadecimal before comparing, so the integer must carry the
    // status word's numeric value.
    errorCodes.firstOrNull { it.code.toInt(16) == code }?.let { apduDeviceErrorCode ->
        throw ApduError(apduDeviceErrorCode)
    }
}

fun throwForCode(code: String) {
    // Compares text exactly, so the case and length of the input must equal the stored code.
    errorCodes.firstOrNull { it.code == code }?.let { apduDeviceErrorCode ->
        throw ApduError(apduDeviceErrorCode)
    }
}
