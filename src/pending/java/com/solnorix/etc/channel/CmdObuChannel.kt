/*
 * Exposes an OBU channel that splits its work between two helpers created once per instance.
 * Issuance calls (image upload, issue preparation, refresh, and the OBU number, item, detail and
 * cash pledge queries) go to an OpenObuSanqin built from the same device and command set. The
 * info-change calls go to an UnsupportedObuInfoChanger. The class keeps no state beyond these two
 * references, so any call order comes from the delegates.
 */
package com.solnorix.etc.channel

import com.solnorix.etc.channel.bean.ImageRequest
import com.solnorix.etc.channel.obu.ObuInfoChanger
import com.solnorix.etc.channel.obu.ObuIssuer
import com.solnorix.etc.channel.obu.OpenObuSanqin
import com.solnorix.etc.channel.obu.UnsupportedObuInfoChanger
import com.solnorix.etcdevice.device.EtcDevice

class CmdObuChannel(etcDevice: EtcDevice, cmdCreator: CommandSet) :
    ObuChannelAdapter(etcDevice), ObuInfoChanger, ObuIssuer {

    /**
     * The only consumer of cmdCreator; etcDevice is also handed to the base adapter.
     */
    private val cmdService = OpenObuSanqin(etcDevice, cmdCreator)
    private val commonService = UnsupportedObuInfoChanger()

    /**
     * Block body, so this override yields Unit whatever the delegate returns; the next three
     * update methods do the same, unlike queryCarType.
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
        cmdService.uploadImages(images)

    override suspend fun uploadImagesWith(
        images: List<ImageRequest>,
        task: suspend (List<ImageRequest>) -> Unit
    ) = cmdService.uploadImagesWith(images, task)

    override suspend fun prepareIssue() =
        cmdService.prepareIssue()

    override suspend fun refresh() =
        cmdService.refresh()

    override suspend fun getObuNo() =
        cmdService.getObuNo()

    override suspend fun getObuItem() =
        cmdService.getObuItem()

    override suspend fun getObuDetail() =
        cmdService.getObuDetail()

    override suspend fun queryObuDetail() =
        cmdService.queryObuDetail()

    override suspend fun getCashPledge() =
        cmdService.getCashPledge()
}
