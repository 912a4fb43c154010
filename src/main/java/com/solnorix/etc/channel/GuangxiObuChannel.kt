/*
 * Gives the Guangxi channel the same ChangeObuBiz, ObuIssuer and ObuSwitch surface by forwarding
 * each method shown to one of three helpers, with no logic of its own and results returned
 * unchanged. Issuing, uploads, reset, pre-verification, release and the reads go to an
 * ObuIssueChannel. The vehicle and OBU-change calls, including queryCarType, go to a
 * GuangxiObuUpdateChannel, and switchObu goes to GuangXiObuSwitch. Every helper is built on the
 * same EtcCardDevice object and lives as long as the channel, so any state they keep carries
 * across calls.
 */
package com.solnorix.etc.channel

import com.solnorix.etc.channel.bean.ActivePreVerificationRsp
import com.solnorix.etc.channel.bean.CarTypeInfo
import com.solnorix.etc.channel.bean.CashPledge
import com.solnorix.etc.channel.bean.ImageRequest
import com.solnorix.etc.channel.bean.ObuDetail
import com.solnorix.etc.channel.bean.ObuItem
import com.solnorix.etc.channel.bean.ObuSwitchItem
import com.solnorix.etc.channel.obu.ChangeObuBiz
import com.solnorix.etc.channel.obu.GuangXiObuSwitch
import com.solnorix.etc.channel.obu.GuangxiObuUpdateChannel
import com.solnorix.etc.channel.obu.ObuIssueChannel
import com.solnorix.etc.channel.obu.ObuIssuer
import com.solnorix.etc.channel.obu.ObuSwitch
import com.solnorix.etcdevice.device.EtcCardDevice

/**
 * 广西OBU通道
 */
class GuangxiObuChannel(etcDevice: EtcCardDevice) : BaseEtcChannel(etcDevice), ChangeObuBiz, ObuIssuer, ObuSwitch {

    /**
     * Both the issue helper and the update helper receive ObuChannelEnum.Guangxi alongside the
     * device; the switch helper gets only the device.
     */
    private val guangxiAccountService = ObuIssueChannel(etcDevice, ObuChannelEnum.Guangxi)
    private val switchService = GuangXiObuSwitch(etcDevice)
    /**
     * Unlike DefaultObuChannel, the change calls here go to a helper built on the device rather
     * than to UnsupportedChangeObuBiz.
     */
    private val guangxiCarService = GuangxiObuUpdateChannel(etcDevice, ObuChannelEnum.Guangxi)

    override suspend fun switchObu(obuId: String, item: ObuSwitchItem) {
        switchService.switchObu(obuId, item)
    }

    override suspend fun changeObuInfo(obuId: String, obuOnline: Int?, bindCarFlag: Int, cardNo: String?) {
        guangxiCarService.changeObuInfo(obuId, obuOnline, bindCarFlag, cardNo)
    }

    override suspend fun changeObuDetail(obuId: String, cardNo: String, bindCarFlag: Int?, companyCode: String?) {
        guangxiCarService.changeObuDetail(obuId, cardNo, bindCarFlag, companyCode)
    }

    override suspend fun changeObuStatus(status: Int?, retryCount: Int) {
        guangxiCarService.changeObuStatus(status, retryCount)
    }

    override suspend fun changeObuParams(plateNo: String, plateColor: Int, vehicleClass: Int?, alias: String?) {
        guangxiCarService.changeObuParams(plateNo, plateColor, vehicleClass, alias)
    }

    override suspend fun queryCarType(plateNo: String, plateColor: String, cardNo: String): CarTypeInfo {
        return guangxiCarService.queryCarType(plateNo, plateColor, cardNo)
    }

    override suspend fun issueObu(obuId: String) {
        guangxiAccountService.issueObu(obuId)
    }

    override suspend fun uploadImages(images: List<ImageRequest>) {
        guangxiAccountService.uploadImages(images)
    }

    /**
     * The progress callback is handed through untouched; ObuIssueChannel decides when it is
     * invoked and with which images.
     */
    override suspend fun uploadImagesWithProgress(
        images: List<ImageRequest>,
        progressCallback: suspend (List<ImageRequest>) -> Unit
    ) {
        guangxiAccountService.uploadImagesWithProgress(images, progressCallback)
    }

    /**
     * reset, release and issueObu all reach the same ObuIssueChannel instance, so any state one
     * leaves behind is seen by the next.
     */
    override suspend fun reset() {
        guangxiAccountService.reset()
    }

    override suspend fun preVerify(obuId: String): ActivePreVerificationRsp {
        return guangxiAccountService.preVerify(obuId)
    }

    override suspend fun release() {
        guangxiAccountService.release()
    }

    override suspend fun getCarInfo(obuId: String): String {
        return guangxiAccountService.getCarInfo(obuId)
    }

    override suspend fun readSysInfo(): String {
        return guangxiAccountService.readSysInfo()
    }

    override suspend fun readObuItem(): ObuItem {
        return guangxiAccountService.readObuItem()
    }

    override suspend fun readObuDetail(): ObuDetail {
        return guangxiAccountService.readObuDetail()
    }

    /**
     * This maps to readObuDetailStatus on the helper, not readObuDetail, even though both return
     * ObuDetail.
     */
    override suspend fun readObuDetailStatus(): ObuDetail {
        return guangxiAccountService.readObuDetailStatus()
    }

    override suspend fun readCashPledge(): CashPledge {
        return guangxiAccountService.readCashPledge()
    }
}
