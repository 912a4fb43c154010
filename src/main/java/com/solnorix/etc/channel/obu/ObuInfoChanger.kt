/*
 * Declares suspending operations for changing an OBU's plate, owner, flag and vehicle details,
 * plus a lookup of CarTypeInfo by plate and colour.
 */
package com.solnorix.etc.channel.obu

import com.solnorix.etc.channel.bean.CarTypeInfo

interface ObuInfoChanger {

    suspend fun updateCarPlate(
        newCarPlate: String?,
        newCarPlateColor: Int?,
        obuId: Int,
        etcUserId: String?
    )

    suspend fun updateOwnerInfo(
        newOwnerName: String?,
        newOwnerIdNumber: String?,
        newOwnerIdType: Int?,
        etcUserId: String?
    )

    suspend fun updateFlag(flagValue: Int?, obuId: Int)

    /**
     * Takes plate colour as a String, while updateCarPlate takes it as an Int; the result may be
     * null.
     */
    suspend fun queryCarType(carPlate: String?, carPlateColor: String?, etcUserId: String?): CarTypeInfo?

    suspend fun updateCarInfo(
        newCarType: String?,
        oldCarType: Int,
        obuId: Int?,
        etcUserId: String?
    )

}
