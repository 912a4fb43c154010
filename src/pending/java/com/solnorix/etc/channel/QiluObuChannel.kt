/*
 * Builds the Qilu OBU channel, whose info changes go to a channel-specific helper rather than
 * UnsupportedObuInfoChanger. Flag, car info, plate, owner and car-type calls reach ChangeObuQilu
 * bound to ObuChannelEnum.Qilu. Image upload, issue preparation, refresh, and the OBU and cash
 * pledge queries go to OpenObuQilu. Both helpers wrap the same device, are created with the
 * channel, and hold all the state.
 */
package com.solnorix.etc.channel

import com.solnorix.etc.channel.bean.ImageRequest
import com.solnorix.etc.channel.obu.ChangeObuQilu
import com.solnorix.etc.channel.obu.ObuInfoChanger
import com.solnorix.etc.channel.obu.ObuIssuer
import com.solnorix.etc.channel.obu.OpenObuQilu
import com.solnorix.etcdevice.device.EtcDevice

class QiluObuChannel(etcDevice: EtcDevice) :
    ObuChannelAdapter(etcDevice), ObuInfoChanger, ObuIssuer {

    /**
     * Despite its field name, this helper serves every issuance call, not just images.
     */
    private val imageService = OpenObuQilu(etcDevice)
    /**
     * The channel constant is fixed to Qilu, so serving another channel's info changes needs a
     * different class.
     */
    private val qiluService = ChangeObuQilu(etcDevice, ObuChannelEnum.Qilu)

    /**
     * Block body: the four update overrides return Unit whatever ChangeObuQilu returns, while
     * queryCarType passes its result through.
     */
    override suspend fun updateFlag(obuFlag: Int?, flagValue: Int) {
        qiluService.updateFlag(obuFlag, flagValue)
    }

    override suspend fun updateCarInfo(carInfo: String, carPlateColor: Int, flag: Int?, term: String) {
        qiluService.updateCarInfo(carInfo, carPlateColor, flag, term)
    }

    override suspend fun updateCarPlate(carInfo: String, carPlateColor: Int?, flag: Int, term: String) {
        qiluService.updateCarPlate(carInfo, carPlateColor, flag, term)
    }

    override suspend fun updateOwnerInfo(ownerEntity: String, carPlateColor: String, flag: Int?, term: String) {
        qiluService.updateOwnerInfo(ownerEntity, carPlateColor, flag, term)
    }

    override suspend fun queryCarType(plate: String, identityType: String, identityNo: String) =
        qiluService.queryCarType(plate, identityType, identityNo)

    override suspend fun uploadImages(images: List<ImageRequest>) =
        imageService.uploadImages(images)

    override suspend fun uploadImagesWith(
        images: List<ImageRequest>,
        task: suspend (List<ImageRequest>) -> Unit
    ) = imageService.uploadImagesWith(images, task)

    override suspend fun prepareIssue() =
        imageService.prepareIssue()

    override suspend fun refresh() =
        imageService.refresh()

    override suspend fun getObuNo() =
        imageService.getObuNo()

    override suspend fun getObuItem() =
        imageService.getObuItem()

    override suspend fun getObuDetail() =
        imageService.getObuDetail()

    override suspend fun queryObuDetail() =
        imageService.queryObuDetail()

    override suspend fun getCashPledge() =
        imageService.getCashPledge()
}
