/*
 * Only transmitEncrypted must be implemented; transmit defaults to an empty response and
 * transmitPlain falls back to transmit.
 */
package com.solnorix.etcdevice.device

interface ApduTransport {
    /** 传输APDU指令，默认返回空数组 */
    suspend fun transmit(apdu: String): ByteArray = ByteArray(0)
    /** 传输APDU普通指令（如 D130），没有单独通道的设备经 transmit 发送 */
    suspend fun transmitPlain(apdu: String): ByteArray = transmit(apdu)
    /** 传输APDU加密指令 */
    suspend fun transmitEncrypted(apdu: String): ByteArray
}
