/*
 * Builds smart-card commands on ApduTransport, sending most of them through apdu so the esam flag
 * picks encrypted or normal transmission. selectFileChain selects root, DF01 and EF01 in that
 * order, descending from the root.
 */
package com.solnorix.etcdevice.device

import com.synevik.util.SimpleUtils

interface SmartCardApi : ApduTransport {
    /** 获取APDU随机数 */
    suspend fun getApduRandom(length: Int, esam: Boolean = true): String =
        SimpleUtils.bytes2hex(apdu("008400000$length", esam))

    /** 发送APDU指令进入根目录 */
    suspend fun apduIntoRootDir(esam: Boolean = false) {
        apdu("00A40000023F00", esam)
    }

    /** 发送APDU指令进入DF01目录 */
    suspend fun apduIntoDF01(esam: Boolean = false) {
        // The two channels select different file IDs here: DF01 when encrypted, 1001 otherwise.
        if (esam) transmitEncrypted("00A4000002DF01")
        else transmit("00A40000021001")
    }

    /** 发送APDU指令进入EF01文件 */
    suspend fun apduIntoEF01(esam: Boolean) {
        apdu("00A4000002EF01", esam)
    }

    /** 选择文件路径 */
    suspend fun selectFileChain(esam: Boolean) {
        apduIntoRootDir(esam)
        apduIntoDF01(esam)
        apduIntoEF01(esam)
    }

    /** 读取0015文件 */
    suspend fun read0015(esam: Boolean = false): ByteArray = apdu("00B0950000", esam)

    companion object
}
