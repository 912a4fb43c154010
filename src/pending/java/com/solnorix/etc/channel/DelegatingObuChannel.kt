/*
 * Builds an OBU channel from three injected collaborators instead of creating its own: info-change
 * calls go to changeObuBiz, issuance calls (image upload, issue preparation, refresh, OBU and cash
 * pledge queries) to openObu, and switchObu to the switcher. Each override is a single expression,
 * so its result and any exception come straight from the delegate. The same object may fill more
 * than one role, and this class adds no state, checks or ordering of its own.
 */
package com.solnorix.etc.channel

import com.solnorix.etc.channel.bean.ImageRequest
import com.solnorix.etc.channel.bean.ObuSwitchItem
import com.solnorix.etc.channel.obu.ObuInfoChanger
import com.solnorix.etc.channel.obu.ObuIssuer
import com.solnorix.etc.channel.obu.ObuSwitcher
import com.solnorix.etcdevice.device.EtcDevice

class DelegatingObuChannel(
    etcDevice: EtcDevice,
    private val openObu: ObuIssuer,
    private val changeObuBiz: ObuInfoChanger,
    private val switchObu: ObuSwitcher,
) : ObuChannelAdapter(etcDevice), ObuInfoChanger, ObuIssuer, ObuSwitcher {

    override suspend fun updateFlag(obuFlag: Int?, flagValue: Int) =
        changeObuBiz.updateFlag(obuFlag, flagValue)

    override suspend fun updateCarInfo(carInfo: String, carPlateColor: Int, flag: Int?, term: String) =
        changeObuBiz.updateCarInfo(carInfo, carPlateColor, flag, term)

    /**
     * Here switchObu is the constructor property, so the call goes to the injected switcher rather
     * than recursing into this override.
     */
    override suspend fun switchObu(obuNo: String, param: ObuSwitchItem) =
        switchObu.switchObu(obuNo, param)

    override suspend fun updateCarPlate(carInfo: String, carPlateColor: Int?, flag: Int, term: String) =
        changeObuBiz.updateCarPlate(carInfo, carPlateColor, flag, term)

    override suspend fun updateOwnerInfo(ownerEntity: String, carPlateColor: String, flag: Int?, term: String) =
        changeObuBiz.updateOwnerInfo(ownerEntity, carPlateColor, flag, term)

    override suspend fun queryCarType(plate: String, identityType: String, identityNo: String) =
        changeObuBiz.queryCarType(plate, identityType, identityNo)

    override suspend fun uploadImages(images: List<ImageRequest>) =
        openObu.uploadImages(images)

    override suspend fun uploadImagesWith(images: List<ImageRequest>, task: suspend (List<ImageRequest>) -> Unit) =
        openObu.uploadImagesWith(images, task)

    override suspend fun prepareIssue() =
        openObu.prepareIssue()

    override suspend fun refresh() =
        openObu.refresh()

    override suspend fun getObuNo() =
        openObu.getObuNo()

    override suspend fun getObuItem() =
        openObu.getObuItem()

    override suspend fun getObuDetail() =
        openObu.getObuDetail()

    override suspend fun queryObuDetail() =
        openObu.queryObuDetail()

    override suspend fun getCashPledge() =
        openObu.getCashPledge()

}
