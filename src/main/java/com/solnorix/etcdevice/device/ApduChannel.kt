package com.solnorix.etcdevice.device

open interface ApduChannel {

    /**
     * 执行APDU指令传输。
     * 用于普通卡的指令传输。
     * @param command 要传输的APDU指令，以十六进制字符串表示。
     * @return 返回ByteArray类型的响应数据。
     */
    suspend fun transmitPlain(command: String): ByteArray = byteArrayOf()
    /**
     * Unlike transmitPlain, which defaults to an empty response, implementers must supply this
     * one.
     */
    suspend fun transmitSecure(command: String): ByteArray
    /**
     * 设备自定义指令（如 D130），没有单独通道的设备经卡片通道发送。
     */
    suspend fun transmitAlt(command: String): ByteArray = transmitPlain(command)
}
