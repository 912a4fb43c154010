/*
 * Wraps one EtcCardDevice as an OBU channel that implements ChangeObuBiz, ObuIssuer and ObuSwitch
 * by forwarding each call to one of three handlers created along with the channel.
 * QiantongObuActivator and ObuSwitchTask are built on the same etcDevice that BaseEtcChannel
 * receives, so all device traffic goes through one device object, while UnsupportedChangeObuBiz
 * takes no device. No method adds logic of its own. Arguments pass through unchanged, and results
 * or exceptions come back exactly as the chosen handler produces them. Because the handlers are
 * created eagerly, constructing the channel constructs all three.
 */
package com.solnorix.etc.channel

import com.solnorix.etc.channel.bean.ActivePreVerificationRsp
import com.solnorix.etc.channel.bean.CashPledge
import com.solnorix.etc.channel.bean.ImageRequest
import com.solnorix.etc.channel.bean.ObuDetail
import com.solnorix.etc.channel.bean.ObuItem
import com.solnorix.etc.channel.bean.ObuSwitchItem
import com.solnorix.etc.channel.obu.ChangeObuBiz
import com.solnorix.etc.channel.obu.QiantongObuActivator
import com.solnorix.etc.channel.obu.ObuIssuer
import com.solnorix.etc.channel.obu.ObuSwitch
import com.solnorix.etc.channel.obu.ObuSwitchTask
import com.solnorix.etc.channel.obu.UnsupportedChangeObuBiz
import com.solnorix.etcdevice.device.EtcCardDevice

/**
 * OBU channel that delegates the main business, OBU switching and the common
 * business to separate handlers.
 */
class QiantongChannel(etcDevice: EtcCardDevice) :
    BaseEtcChannel(etcDevice),
    ChangeObuBiz,
    ObuIssuer,
    ObuSwitch {

    // 主要业务
    private val primaryHandler = QiantongObuActivator(etcDevice)

    // 切换业务
    private val switchHandler = ObuSwitchTask(etcDevice)

    // 其它为通用业务
    private val commonHandler = UnsupportedChangeObuBiz()

    /**
     * Status, parameter, info, detail and car-type calls all go to commonHandler. Only switchObu
     * goes to switchHandler.
     */
    override suspend fun changeObuStatus(status: Int?, flag: Int) =
        commonHandler.changeObuStatus(status, flag)

    /**
     * Every commonHandler method gets its parameters in the order the channel declares them, and a
     * null status or remark is passed on as null.
     */
    override suspend fun changeObuParams(obuNo: String, flag: Int, status: Int?, remark: String?) =
        commonHandler.changeObuParams(obuNo, flag, status, remark)

    /**
     * switchHandler shares etcDevice with primaryHandler and the base class.
     */
    override suspend fun switchObu(obuNo: String, item: ObuSwitchItem) =
        switchHandler.switchObu(obuNo, item)

    override suspend fun changeObuInfo(obuNo: String, status: Int?, flag: Int, remark: String?) =
        commonHandler.changeObuInfo(obuNo, status, flag, remark)

    override suspend fun changeObuDetail(
        obuNo: String,
        cardNo: String,
        status: Int?,
        remark: String?
    ) = commonHandler.changeObuDetail(obuNo, cardNo, status, remark)

    override suspend fun queryCarType(
        plateNo: String,
        plateColor: String,
        vehicleType: String
    ) = commonHandler.queryCarType(plateNo, plateColor, vehicleType)

    /**
     * Issuing, image upload, reset, pre-verification, release and every read go to primaryHandler.
     */
    override suspend fun issueObu(obuNo: String) {
        return primaryHandler.issueObu(obuNo)
    }

    override suspend fun uploadImages(images: List<ImageRequest>) {
        return primaryHandler.uploadImages(images)
    }

    override suspend fun uploadImagesWithProgress(
        images: List<ImageRequest>,
        onProgress: suspend (List<ImageRequest>) -> Unit
    ) {
        // onProgress is passed through unchanged, so primaryHandler decides when it runs.
        return primaryHandler.uploadImagesWithProgress(images, onProgress)
    }

    override suspend fun reset() {
        return primaryHandler.reset()
    }

    override suspend fun preVerify(obuNo: String): ActivePreVerificationRsp {
        // The pre-verification response is returned exactly as primaryHandler builds it, and this
        // class neither checks nor keeps it.
        return primaryHandler.preVerify(obuNo);
    }

    /**
     * Only primaryHandler is released here. switchHandler and commonHandler are not called.
     */
    override suspend fun release() {
        // release returns only when primaryHandler.release finishes, and any exception it throws
        // reaches the caller unchanged.
        return primaryHandler.release()
    }

    override suspend fun getCarInfo(plateNo: String): String {
        // The plate number passes through unchanged, and neither the returned String nor the beans
        // from the read methods below are parsed or checked here.
        return primaryHandler.getCarInfo(plateNo)
    }

    override suspend fun readSysInfo(): String {
        return primaryHandler.readSysInfo()
    }

    override suspend fun readObuItem(): ObuItem {
        return primaryHandler.readObuItem()
    }

    override suspend fun readObuDetail(): ObuDetail {
        return primaryHandler.readObuDetail()
    }

    override suspend fun readObuDetailStatus(): ObuDetail {
        return primaryHandler.readObuDetailStatus()
    }

    override suspend fun readCashPledge(): CashPledge {
        return primaryHandler.readCashPledge()
    }
}
