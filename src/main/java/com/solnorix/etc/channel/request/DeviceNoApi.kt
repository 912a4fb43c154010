/*
 * Describes a request by its path, the ETC_CREDIT host type and the DeviceInfo response type.
 * Nothing here sets parameters, so whoever runs the request supplies them.
 */
package com.solnorix.etc.channel.request

import com.solnorix.etc.channel.bean.DeviceInfo
import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

/**
 * 按设备指纹(fingerPrint)获取终端机编号，与 GetUpdateDataApi 同一路径，结果为 DeviceInfo
 */
class DeviceNoApi : Config {

    override fun getApiUrl(): String {
        return "/mobile/credit/get-update-data"
    }

    override fun getHostType(): String {
        return "ETC_CREDIT"
    }

    override fun getResponseType(): Type {
        return DeviceInfo::class.java
    }
}
