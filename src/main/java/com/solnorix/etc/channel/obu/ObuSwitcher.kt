/*
 * Default switchObu always throws, so only overriding implementers support OBU switching.
 */
package com.solnorix.etc.channel.obu

import com.solnorix.etc.channel.bean.ObuSwitchItem

interface ObuSwitcher {
    suspend fun switchObu(deviceId: String, item: ObuSwitchItem) {
        throw Exception("当前设备不支持OBU更换，请拨打55500联系客服")
    }
}
