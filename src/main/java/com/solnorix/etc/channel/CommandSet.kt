package com.solnorix.etc.channel

/**
 * 三秦通道指令集
 */
interface CommandSet {
    /**
     * 激活信息
     */
    fun activeSysInfoCmd(): String

    /**
     * 发行信息
     */
    fun releaseSysInfoCmd(): String

    /**
     * 车辆信息
     */
    fun releaseCarInfoCmd(): String
}
