/*
 * Provides the generic OBU channel. Issuance work (image upload, issue preparation, refresh, and
 * the OBU number, item, detail and cash pledge queries) is forwarded to an OpenObuCommon built on
 * the given device. Every info-change call goes to an UnsupportedObuInfoChanger. Both helpers are
 * created with the channel and live as long as it does; the class adds no checks, state or
 * ordering, so behaviour and failures come from the helpers.
 */
package com.solnorix.etc.channel

import com.solnorix.etc.channel.bean.ImageRequest
import com.solnorix.etc.channel.obu.ObuInfoChanger
import com.solnorix.etc.channel.obu.ObuIssuer
import com.solnorix.etc.channel.obu.biz.OpenObuCommon
import com.solnorix.etc.channel.obu.UnsupportedObuInfoChanger
import com.solnorix.etcdevice.device.EtcDevice

class OpenObuChannel(etcDevice: EtcDevice) :
    ObuChannelAdapter(etcDevice), ObuInfoChanger, ObuIssuer {

    private val commonService = UnsupportedObuInfoChanger()
    private val openCore = OpenObuCommon(etcDevice)

    /**
     * Block body means these four update overrides return Unit whatever the helper gives back,
     * whereas queryCarType is an expression and returns its result.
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
        openCore.uploadImages(images)

    /**
     * The task lambda is passed through untouched; when and on which images it runs is decided by
     * OpenObuCommon.
     */
    override suspend fun uploadImagesWith(
        images: List<ImageRequest>,
        task: suspend (List<ImageRequest>) -> Unit
    ) = openCore.uploadImagesWith(images, task)

    override suspend fun prepareIssue() =
        openCore.prepareIssue()

    override suspend fun refresh() =
        openCore.refresh()

    override suspend fun getObuNo() =
        openCore.getObuNo()

    override suspend fun getObuItem() =
        openCore.getObuItem()

    override suspend fun getObuDetail() =
        openCore.getObuDetail()

    override suspend fun queryObuDetail() =
        openCore.queryObuDetail()

    override suspend fun getCashPledge() =
        openCore.getCashPledge()
}
