/*
 * Carries one OBU command exchange as a mutable serializable bean, holding the command text, step
 * number, file data, MAC and the response code and message.
 */
package com.solnorix.etc.channel.bean

import java.io.Serializable

class ObuCmd : Serializable {

    /**
     * 智能卡传输数据
     */
    var sdata: String? = null

    var wrtCode: String? = null

    var cos: String? = null

    /**
     * From here on, string fields default to empty rather than null; only sdata, wrtCode, cos and
     * reqId can be null.
     */
    var obuActivateId: String = ""

    var cmdType: String = ""

    var cmd: String = ""

    var stepNo: String = ""

    var lenth: Int = 0

    var issueInfo: String = ""

    var fileData: String = ""

    var mac: String = ""

    var proListNo: String = ""

    var command: String = ""

    var listNo: String = ""

    var respCode: String = ""

    var respMsg: String = ""

    var status: String = ""

    /**
     * Each ObuCmd gets its own UnEncryptDomain instance, and the non-null type keeps it from ever
     * being null.
     */
    var unEncryptDomain: UnEncryptDomain = UnEncryptDomain()

    /**
     * 写OBU TAC密钥
     * 方法入参
     */
    var writeObuCommand: String = ""

    /**
     * 写OBU TAC密钥
     * 方法入参
     */
    var writeObuCommandLength: String = ""

    /**
     * 写车载TAC密钥
     * 方法入参
     */
    var writeCarCommand: String = ""

    /**
     * 写车载TAC密钥
     * 方法入参
     */
    var writeCarCommandLength: String = ""

    var orderId: String = ""

    var activateOrderNo: String = ""

    var reqId: String? = null


    /**
     * Only wrtCode and sdata appear in logged output.
     */
    override fun toString(): String {
        return "ObuCmd(" +
                "wrtCode=$wrtCode, " +
                "sdata=$sdata)"
    }
}
