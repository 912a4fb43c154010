/*
 * Forwards each ChangeObuBiz, ObuIssuer and ObuSwitch method shown here to one of three helpers,
 * adding no logic of its own and returning their results unchanged. Issuing, image upload, reset,
 * pre-verification, release and all reads go to an ObuActivator built on the channel's
 * EtcCardDevice. switchObu goes to ObuSwitchDefault, and the vehicle and OBU-change calls,
 * including queryCarType, go to UnsupportedChangeObuBiz. The helpers are created once per channel,
 * so any state they hold is shared by every call on that channel.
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
import com.solnorix.etc.channel.obu.ObuActivator
import com.solnorix.etc.channel.obu.ObuIssuer
import com.solnorix.etc.channel.obu.ObuSwitch
import com.solnorix.etc.channel.obu.ObuSwitchDefault
import com.solnorix.etc.channel.obu.UnsupportedChangeObuBiz
import com.solnorix.etcdevice.device.EtcCardDevice

/**
 * Only the activator receives the device; the switch and change helpers are constructed without
 * it, unlike GuangxiObuChannel, where all three get it.
 */
class DefaultObuChannel(etcDevice: EtcCardDevice) : BaseEtcChannel(etcDevice), ChangeObuBiz, ObuIssuer,
    ObuSwitch {
    /**
     * One instance serves every ObuIssuer call, so reset and release act on the same object that
     * issueObu and the reads use.
     */
    private val accountService = ObuActivator(etcDevice)
    private val switchService = ObuSwitchDefault()
    private val carService = UnsupportedChangeObuBiz()

    override suspend fun switchObu(obuId: String, item: ObuSwitchItem) {
        switchService.switchObu(obuId, item)
    }

    override suspend fun changeObuInfo(
        obuId: String, obuOnline: Int?, bindCarFlag: Int, cardNo: String?
    ) {
        carService.changeObuInfo(obuId, obuOnline, bindCarFlag, cardNo)
    }

    override suspend fun changeObuDetail(obuId: String, cardNo: String, bindCarFlag: Int?, companyCode: String?) {
        carService.changeObuDetail(obuId, cardNo, bindCarFlag, companyCode)
    }

    override suspend fun changeObuStatus(status: Int?, retryCount: Int) {
        carService.changeObuStatus(status, retryCount)
    }

    override suspend fun changeObuParams(plateNo: String, plateColor: Int, vehicleClass: Int?, alias: String?) {
        carService.changeObuParams(plateNo, plateColor, vehicleClass, alias)
    }

    override suspend fun queryCarType(plateNo: String, plateColor: String, cardNo: String): CarTypeInfo {
        return carService.queryCarType(plateNo, plateColor, cardNo)
    }

    override suspend fun issueObu(obuId: String) {
        accountService.issueObu(obuId)
    }

    override suspend fun uploadImages(images: List<ImageRequest>) {
        accountService.uploadImages(images)
    }

    /**
     * The callback is passed through as is; ObuActivator decides when it runs and with which
     * images.
     */
    override suspend fun uploadImagesWithProgress(
        images: List<ImageRequest>,
        progressCallback: suspend (List<ImageRequest>) -> Unit
    ) {
        accountService.uploadImagesWithProgress(images, progressCallback)
    }

    override suspend fun reset() {
        accountService.reset()
    }

    override suspend fun preVerify(obuId: String): ActivePreVerificationRsp {
        return accountService.preVerify(obuId)
    }

    override suspend fun release() {
        accountService.release()
    }

    override suspend fun getCarInfo(obuId: String): String {
        return accountService.getCarInfo(obuId)
    }

    override suspend fun readSysInfo(): String {
        return accountService.readSysInfo()
    }

    override suspend fun readObuItem(): ObuItem {
        return accountService.readObuItem()
    }

    override suspend fun readObuDetail(): ObuDetail {
        return accountService.readObuDetail()
    }

    /**
     * This reaches a different activator method than readObuDetail even though both return
     * ObuDetail, so the two must not be swapped.
     */
    override suspend fun readObuDetailStatus(): ObuDetail {
        return accountService.readObuDetailStatus()
    }

    override suspend fun readCashPledge(): CashPledge {
        return accountService.readCashPledge()
    }
}
