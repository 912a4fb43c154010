/*
 * activeSysInfoCmd and releaseSysInfoCmd return whatever the util helpers getChannelCode and
 * getValidPeriod produce, so callers of releaseCarInfoCmd must be ready to catch its exception.
 */
package com.solnorix.etc.channel

import com.solnorix.etc.channel.util.getChannelCode
import com.solnorix.etc.channel.util.getValidPeriod

/**
 * 三秦通道指令集：没有车辆信息时使用（按车牌测试的通道），车辆信息指令无法生成。
 */
class SanqinCommandSet : CommandProvider {
    override fun activeSysInfoCmd(): String = getChannelCode()

    override fun releaseSysInfoCmd(): String = getValidPeriod()

    override fun releaseCarInfoCmd(): String = throw Exception("获取车辆信息失败，请重试")
}
