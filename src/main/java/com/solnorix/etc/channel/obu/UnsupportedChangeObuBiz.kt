/*
 * Implements ChangeObuBiz by throwing the same plain Exception from all five methods, so a channel
 * that delegates to it, such as CmdChannel, fails every change-OBU call at runtime.
 */
package com.solnorix.etc.channel.obu

import com.solnorix.etc.channel.bean.CarTypeInfo

class UnsupportedChangeObuBiz : ChangeObuBiz {
    override suspend fun changeObuStatus(status: Int?, value: Int) {
        throw Exception("暂不支持变更信息")
    }

    override suspend fun changeObuParams(obuId: String, mode: Int, type: Int?, info: String?) {
        throw Exception("暂不支持变更信息")
    }

    override suspend fun changeObuInfo(obuId: String, type: Int?, mode: Int, info: String?) {
        throw Exception("暂不支持变更信息")
    }

    override suspend fun changeObuDetail(obuId: String, plate: String, type: Int?, info: String?) {
        throw Exception("暂不支持变更信息")
    }

    /**
     * Even this lookup throws rather than returning a CarTypeInfo.
     */
    override suspend fun queryCarType(plateNo: String, plateColor: String, carType: String): CarTypeInfo {
        throw Exception("暂不支持变更信息")
    }
}
