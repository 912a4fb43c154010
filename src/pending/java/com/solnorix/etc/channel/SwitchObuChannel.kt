/*
 * Builds the Qiantong OBU channel with three helpers made from one device when the channel is
 * created. OpenObuQiantong serves image upload, issue preparation, refresh, and the OBU and cash
 * pledge queries. SwitchObuQianTong serves switchObu, and UnsupportedObuInfoChanger receives flag,
 * car, plate, owner and car-type calls. It has FullObuChannel's shape with these helpers in place
 * of the Jiangsu ones and keeps no state of its own, so ordering and failures belong to the
 * helpers.
 */
package com.solnorix.etc.channel

import com.solnorix.etc.channel.bean.ImageRequest
import com.solnorix.etc.channel.bean.ObuSwitchItem
import com.solnorix.etc.channel.obu.ObuInfoChanger
import com.solnorix.etc.channel.obu.ObuIssuer
import com.solnorix.etc.channel.obu.ObuSwitcher
import com.solnorix.etc.channel.obu.OpenObuQiantong
import com.solnorix.etc.channel.obu.SwitchObuQianTong
import com.solnorix.etc.channel.obu.UnsupportedObuInfoChanger
import com.solnorix.etcdevice.device.EtcDevice

class SwitchObuChannel(etcDevice: EtcDevice) :
    ObuChannelAdapter(etcDevice), ObuInfoChanger, ObuIssuer, ObuSwitcher {

    /**
     * Despite the name changeService, this field holds the issuance helper; info changes go to
     * commonService.
     */
    private val changeService: OpenObuQiantong = OpenObuQiantong(etcDevice)
    private val switchCore: SwitchObuQianTong = SwitchObuQianTong(etcDevice)
    private val commonService: UnsupportedObuInfoChanger = UnsupportedObuInfoChanger()

    /**
     * Block body: this and the next three updates yield Unit regardless of the delegate, unlike
     * queryCarType.
     */
    override suspend fun updateFlag(obuFlag: Int?, flagValue: Int) {
        commonService.updateFlag(obuFlag, flagValue)
    }

    override suspend fun updateCarInfo(carInfo: String, carPlateColor: Int, flag: Int?, term: String) {
        commonService.updateCarInfo(carInfo, carPlateColor, flag, term)
    }

    override suspend fun updateCarPlate(carInfo: String, carPlateColor: Int?, flag: Int, term: String) {
        commonService.updateCarPlate(carInfo, carPlateColor, flag, term)
    }

    override suspend fun updateOwnerInfo(ownerEntity: String, carPlateColor: String, flag: Int?, term: String) {
        commonService.updateOwnerInfo(ownerEntity, carPlateColor, flag, term)
    }

    override suspend fun queryCarType(plate: String, identityType: String, identityNo: String) =
        commonService.queryCarType(plate, identityType, identityNo)

    override suspend fun uploadImages(images: List<ImageRequest>) =
        changeService.uploadImages(images)

    override suspend fun uploadImagesWith(images: List<ImageRequest>, task: suspend (List<ImageRequest>) -> Unit) =
        changeService.uploadImagesWith(images, task)

    override suspend fun prepareIssue() =
        changeService.prepareIssue()

    override suspend fun refresh() =
        changeService.refresh()

    override suspend fun getObuNo() =
        changeService.getObuNo()

    override suspend fun getObuItem() =
        changeService.getObuItem()

    override suspend fun getObuDetail() =
        changeService.getObuDetail()

    override suspend fun queryObuDetail() =
        changeService.queryObuDetail()

    override suspend fun getCashPledge() =
        changeService.getCashPledge()

    /**
     * The only path to SwitchObuQianTong, whose result is returned unchanged.
     */
    override suspend fun switchObu(obuNo: String, param: ObuSwitchItem) =
        switchCore.switchObu(obuNo, param)
}
