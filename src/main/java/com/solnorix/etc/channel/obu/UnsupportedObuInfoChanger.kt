/*
 * Implements ObuInfoChanger for cases where no change is supported. All five operations throw a
 * plain Exception with the same message, so callers must catch it, and they can show its text to
 * the user.
 */
package com.solnorix.etc.channel.obu

import com.solnorix.etc.channel.bean.CarTypeInfo

class UnsupportedObuInfoChanger : ObuInfoChanger {
    override suspend fun updateOwnerInfo(
        newOwnerName: String?,
        newOwnerIdNumber: String?,
        newOwnerIdType: Int?,
        etcUserId: String?
    ) {
        throw Exception("暂不支持变更信息")
    }

    /**
     * This also throws rather than returning null, so this class never produces a null
     * CarTypeInfo.
     */
    override suspend fun queryCarType(carPlate: String?, carPlateColor: String?, etcUserId: String?): CarTypeInfo? {
        throw Exception("暂不支持变更信息")
    }

    override suspend fun updateFlag(flagValue: Int?, obuId: Int) {
        throw Exception("暂不支持变更信息")
    }

    override suspend fun updateCarPlate(newCarPlate: String?, newCarPlateColor: Int?, obuId: Int, etcUserId: String?) {
        throw Exception("暂不支持变更信息")
    }

    override suspend fun updateCarInfo(newCarType: String?, oldCarType: Int, obuId: Int?, etcUserId: String?) {
        throw Exception("暂不支持变更信息")
    }
}
