/*
 * Passes the raw bytes to EsamSysFile and exposes its inherited self value as contractVersion.
 */
package com.solnorix.etc.channel

/**
 * OBU ESAM 系统信息文件（00B0810063 读出），字段排布同 EsamSysFile；合同版本号即其第 9 字节。
 */
class BaseObuChannel(data: ByteArray?) : EsamSysFile(data) {
    val contractVersion: Byte
        get() = self
}
