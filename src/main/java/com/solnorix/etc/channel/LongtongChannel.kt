/*
 * Implements ChangeObuBiz, ObuIssuer and ObuSwitch on top of BaseEtcChannel. Each override passes
 * its arguments unchanged to one of three handlers fixed at construction. Apart from those
 * handlers, the class keeps no state and adds no checks or error handling. Results, suspension and
 * exceptions therefore all come from the handler a call reaches.
 */
package com.solnorix.etc.channel

import com.solnorix.etc.channel.bean.ActivePreVerificationRsp
import com.solnorix.etc.channel.bean.CashPledge
import com.solnorix.etc.channel.bean.ImageRequest
import com.solnorix.etc.channel.bean.ObuDetail
import com.solnorix.etc.channel.bean.ObuItem
import com.solnorix.etc.channel.bean.ObuSwitchItem
import com.solnorix.etc.channel.obu.ActivationChannel
import com.solnorix.etc.channel.obu.ChangeObuBiz
import com.solnorix.etc.channel.obu.LongtongObuSwitch
import com.solnorix.etc.channel.obu.ObuIssuer
import com.solnorix.etc.channel.obu.ObuSwitch
import com.solnorix.etc.channel.obu.UnsupportedChangeObuBiz
import com.solnorix.etcdevice.device.EtcCardDevice

/**
 * OBU channel that delegates the main business, OBU switching and the common
 * business to separate handlers.
 */
class LongtongChannel(etcDevice: EtcCardDevice) :
    BaseEtcChannel(etcDevice),
    ChangeObuBiz,
    ObuIssuer,
    ObuSwitch {

    /**
     * commonHandler is built without etcDevice, so the calls routed to it do not touch the device.
     */
    private val commonHandler = UnsupportedChangeObuBiz()
    /**
     * switchHandler and cardHandler are built on the same etcDevice as the base class, so
     * switching and issuing share one device.
     */
    private val switchHandler = LongtongObuSwitch(etcDevice)

    // 主要业务
    private val cardHandler = ActivationChannel(etcDevice)

    /**
     * The calls that are not issue or read calls go to commonHandler, except switchObu, which goes
     * to switchHandler.
     */
    override suspend fun changeObuStatus(status: Int?, flag: Int) =
        commonHandler.changeObuStatus(status, flag)

    /**
     * Nullable status and remark are passed as given, so commonHandler alone decides what null
     * means.
     */
    override suspend fun changeObuParams(obuNo: String, flag: Int, status: Int?, remark: String?) =
        commonHandler.changeObuParams(obuNo, flag, status, remark)

    /**
     * This is the only call routed to switchHandler. obuNo and item are passed unchanged, so any
     * checking of item happens in switchHandler.
     */
    override suspend fun switchObu(obuNo: String, item: ObuSwitchItem) =
        switchHandler.switchObu(obuNo, item)

    /**
     * Here status comes before flag, the reverse of changeObuParams. Both take Int values, so
     * swapped arguments at a call site still compile.
     */
    override suspend fun changeObuInfo(obuNo: String, status: Int?, flag: Int, remark: String?) =
        commonHandler.changeObuInfo(obuNo, status, flag, remark)

    /**
     * obuNo and cardNo are both Strings and are told apart only by their position.
     */
    override suspend fun changeObuDetail(
        obuNo: String,
        cardNo: String,
        status: Int?,
        remark: String?
    ) = commonHandler.changeObuDetail(obuNo, cardNo, status, remark)

    /**
     * The three vehicle strings are forwarded by position, and this class does not check them.
     */
    override suspend fun queryCarType(
        plateNo: String,
        plateColor: String,
        vehicleType: String
    ) = commonHandler.queryCarType(plateNo, plateColor, vehicleType)

    /**
     * 发行OBU
     */
    override suspend fun issueObu(obuNo: String) {
        // In this class, cardHandler plays the part that primaryHandler plays in the other
        // facades. It takes every issue, upload, reset, verify, release and read call.
        return cardHandler.issueObu(obuNo)
    }

    /**
     * 上传图片
     */
    override suspend fun uploadImages(images: List<ImageRequest>) {
        // The list reference is handed over as is, and cardHandler decides how the call completes
        // or fails.
        return cardHandler.uploadImages(images)
    }

    /**
     * 上传图片（带进度）
     */
    override suspend fun uploadImagesWithProgress(
        images: List<ImageRequest>,
        onProgress: suspend (List<ImageRequest>) -> Unit
    ) {
        // onProgress is passed through unchanged, so cardHandler decides when it runs.
        return cardHandler.uploadImagesWithProgress(images, onProgress)
    }

    /**
     * 重置操作
     */
    override suspend fun reset() {
        // This call does not reset switchHandler or commonHandler.
        return cardHandler.reset()
    }

    override suspend fun preVerify(obuNo: String): ActivePreVerificationRsp {
        // The response object comes back from cardHandler unchanged and unchecked.
        return cardHandler.preVerify(obuNo);
    }

    /**
     * 释放资源
     */
    override suspend fun release() {
        // Only cardHandler is released here. switchHandler and commonHandler are not called.
        return cardHandler.release()
    }

    /**
     * 获取车辆信息
     */
    override suspend fun getCarInfo(plateNo: String): String {
        // The String result comes from cardHandler and is returned without parsing.
        return cardHandler.getCarInfo(plateNo)
    }

    /**
     * 读取系统信息
     */
    override suspend fun readSysInfo(): String {
        // This class caches nothing, so every read goes to cardHandler again.
        return cardHandler.readSysInfo()
    }

    /**
     * 读取OBU信息项
     */
    override suspend fun readObuItem(): ObuItem {
        return cardHandler.readObuItem()
    }

    /**
     * 读取OBU信息
     */
    override suspend fun readObuDetail(): ObuDetail {
        // readObuDetail and readObuDetailStatus return the same type but call separate cardHandler
        // methods.
        return cardHandler.readObuDetail()
    }

    /**
     * 读取OBU状态
     */
    override suspend fun readObuDetailStatus(): ObuDetail {
        return cardHandler.readObuDetailStatus()
    }

    /**
     * 读取ETC卡保证金
     */
    override suspend fun readCashPledge(): CashPledge {
        // The deposit read also goes to cardHandler, not to commonHandler.
        return cardHandler.readCashPledge()
    }
}
