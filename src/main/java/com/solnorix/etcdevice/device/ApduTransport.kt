package com.solnorix.etcdevice.device

/**
 * transmit defaults to an empty response, and the non-esam apdu() path calls it, not
 * transmitPlain.
 */
interface ApduTransport {
    /** 传输APDU指令，默认返回空数组 */
    suspend fun transmit(apdu: String): ByteArray = ByteArray(0)
    /** 传输APDU普通指令 */
    suspend fun transmitPlain(apdu: String): ByteArray
    /** 传输APDU加密指令 */
    suspend fun transmitEncrypted(apdu: String): ByteArray
}
