/*
 * Assembles a fixed OBU channel whose three helpers are all built from the one device at
 * construction. OpenObuJiangsu handles image upload, issue preparation, refresh, and the OBU and
 * cash pledge queries, and SwitchObuJiangsu handles switchObu. UnsupportedObuInfoChanger receives
 * the flag, car, plate, owner and car-type calls. Nothing is injected, so swapping a helper means
 * editing this class or using DelegatingObuChannel with the same three roles; no state is held
 * beyond the helper references.
 */
package com.solnorix.etc.channel

import com.solnorix.etc.channel.bean.ImageRequest
import com.solnorix.etc.channel.bean.ObuSwitchItem
import com.solnorix.etc.channel.obu.ObuInfoChanger
import com.solnorix.etc.channel.obu.ObuIssuer
import com.solnorix.etc.channel.obu.ObuSwitcher
import com.solnorix.etc.channel.obu.OpenObuJiangsu
import com.solnorix.etc.channel.obu.SwitchObuJiangsu
import com.solnorix.etc.channel.obu.UnsupportedObuInfoChanger
import com.solnorix.etcdevice.device.EtcDevice

class FullObuChannel(etcDevice: EtcDevice) :
    ObuChannelAdapter(etcDevice), ObuInfoChanger, ObuIssuer, ObuSwitcher {

    /**
     * Created eagerly with the channel, so each FullObuChannel owns its own helper instances.
     */
    private val openService = OpenObuJiangsu(etcDevice)
    private val switchService = SwitchObuJiangsu(etcDevice)
    private val commonService = UnsupportedObuInfoChanger()

    /**
     * Block-bodied like the next three overrides, so these return Unit regardless of the
     * delegate's result; queryCarType and the issuance methods pass results through.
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
        openService.uploadImages(images)

    override suspend fun uploadImagesWith(images: List<ImageRequest>, task: suspend (List<ImageRequest>) -> Unit) =
        openService.uploadImagesWith(images, task)

    override suspend fun prepareIssue() =
        openService.prepareIssue()

    override suspend fun refresh() =
        openService.refresh()

    override suspend fun getObuNo() =
        openService.getObuNo()

    override suspend fun getObuItem() =
        openService.getObuItem()

    override suspend fun getObuDetail() =
        openService.getObuDetail()

    override suspend fun queryObuDetail() =
        openService.queryObuDetail()

    override suspend fun getCashPledge() =
        openService.getCashPledge()

    /**
     * The only route that reaches SwitchObuJiangsu.
     */
    override suspend fun switchObu(obuNo: String, param: ObuSwitchItem) =
        switchService.switchObu(obuNo, param)
}
