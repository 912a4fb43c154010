/*
 * Default OBU switching that always throws, telling the user this device lacks support.
 */
package com.solnorix.etc.channel.obu

import com.solnorix.etc.channel.bean.ObuSwitchItem

interface ObuSwitch {
    suspend fun switchObu(cancelOrderId: String, item: ObuSwitchItem) {
        throw Exception("当前设备不支持OBU更换，请关注“示例出行服务”公众号咨询处理")
    }
}
