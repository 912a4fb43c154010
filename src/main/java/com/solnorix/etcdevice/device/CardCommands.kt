package com.solnorix.etcdevice.device

import com.synevik.util.SimpleUtils

/**
 * 卡片操作命令接口。
 * 继承自ApduChannel，用于进一步定义卡片操作相关的命令。
 */
interface CardCommands : ApduChannel {
    /**
     * 获取APDU的随机数。
     * @param length 请求的随机数长度。
     * @param isEsam 是否是ESAM卡。
     * @return 返回获取到的随机数，以十六进制字符串表示。
     */
    suspend fun getApduRandom(length: Int, isEsam: Boolean = true): String =
        SimpleUtils.bytes2hex(ApduSupport.transmit(this, "008400000$length", isEsam))
    /**
     * 选择根目录。
     * @param isEsam 是否是ESAM卡。
     */
    suspend fun apduIntoRootDir(isEsam: Boolean = false) {
        // The response is discarded, so callers get no status from this select.
        ApduSupport.transmit(this, "00A40000023F00", isEsam)
    }
    /**
     * 选择DF01目录。
     * @param isESam 是否是ESAM卡。
     */
    suspend fun apduIntoDF01(isESam: Boolean = false) {
        // ESAM and card use different identifiers here, DF01 versus 1001. This calls the channel
        // directly but routes the same way as ApduSupport.
        if (isESam) transmitSecure("00A4000002DF01")
        else transmitPlain("00A40000021001")
    }
    /**
     * 依次选择根目录、DF01目录和EF01文件。
     * @param isEsam 是否是ESAM卡。
     */
    suspend fun apduIntoEF2EF01(isEsam: Boolean) {
        // Order matters: each select builds on the directory chosen by the one before it.
        apduIntoRootDir(isEsam)
        apduIntoDF01(isEsam)
        apduIntoEF01(isEsam)
    }
    /**
     * 读取0015文件内容。
     * @param isEsam 是否是ESAM卡。
     * @return 返回读取到的文件内容。
     */
    suspend fun read0015(isEsam: Boolean = false): ByteArray =
        ApduSupport.transmit(this, "00B095002B", isEsam)

    /**
     * 选择EF01文件。
     * @param isEsam 是否是ESAM卡。
     */
    private suspend fun apduIntoEF01(isEsam: Boolean) {
        ApduSupport.transmit(this, "00A4000002EF01", isEsam)
    }

    companion object Holder
}

/**
 * 获取APDU随机数（ESAM）。
 */
suspend fun getApduRandom(channel: CardCommands, length: Int): String = channel.getApduRandom(length)
