package com.solnorix.etcdevice.device

/** 根据esam标记选择传输APDU指令加密方式 */
suspend fun ApduTransport.apdu(data: String, esam: Boolean): ByteArray =
    if (esam) transmitEncrypted(data) else transmit(data)
