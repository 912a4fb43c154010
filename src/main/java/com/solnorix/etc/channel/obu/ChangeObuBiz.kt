/*
 * Declares the suspending change-OBU operations a channel exposes: status, parameter, info and
 * detail updates, plus a car-type lookup that returns CarTypeInfo; UnsupportedChangeObuBiz
 * implements each one by throwing.
 */
package com.solnorix.etc.channel.obu

import com.solnorix.etc.channel.bean.CarTypeInfo

interface ChangeObuBiz {
    suspend fun changeObuStatus(status: Int?, value: Int)
    suspend fun changeObuParams(obuId: String, mode: Int, type: Int?, info: String?)
    suspend fun changeObuInfo(obuId: String, type: Int?, mode: Int, info: String?)
    suspend fun changeObuDetail(obuId: String, plate: String, type: Int?, info: String?)
    suspend fun queryCarType(
        plateNo: String,
        plateColor: String,
        carType: String
    ): CarTypeInfo
}
