/*
 * Declares the suspending OBU issuing contract: issueObu, reset and release have default bodies
 * that throw an Exception, so an implementer must override them to support issuing, while the
 * uploads, pre-verification and read methods have no default.
 */
package com.solnorix.etc.channel.obu

import com.solnorix.etc.channel.bean.ActivePreVerificationRsp
import com.solnorix.etc.channel.bean.CashPledge
import com.solnorix.etc.channel.bean.ImageRequest
import com.solnorix.etc.channel.bean.ObuDetail
import com.solnorix.etc.channel.bean.ObuItem

interface ObuIssuer {
    //发行obu
    suspend fun issueObu(info: String) {
        throw Exception("当前设备不支持OBU发行，请关注“示例ETC服务”公众号咨询处理")
    }

    suspend fun uploadImages(images: List<ImageRequest>)//上传图片

    /**
     * The onProgress callback is suspending and receives lists of ImageRequest; when it is called
     * is left to the implementer.
     */
    suspend fun uploadImagesWithProgress(images: List<ImageRequest>, onProgress: suspend (List<ImageRequest>) -> Unit)

    suspend fun reset() {
        throw Exception("当前设备不支持OBU发行，请关注“示例ETC服务”公众号咨询处理")
    }

    suspend fun preVerify(plateNo: String): ActivePreVerificationRsp

    suspend fun release() {
        throw Exception("当前设备不支持OBU发行，请关注“示例ETC服务”公众号咨询处理")
    }

    suspend fun getCarInfo(plateNo: String): String

    suspend fun readSysInfo(): String

    suspend fun readObuItem(): ObuItem

    suspend fun readObuDetail(): ObuDetail

    suspend fun readObuDetailStatus(): ObuDetail

    suspend fun readCashPledge(): CashPledge

    private fun defaultMode(): String {
        return "NORMAL"
    }
}
