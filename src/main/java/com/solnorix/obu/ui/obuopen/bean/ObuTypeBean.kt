/*
 * Immutably pairs a DeviceEnum with an integer resource value.
 */
package com.solnorix.obu.ui.obuopen.bean

import com.solnorix.etc.channel.DeviceEnum

data class ObuTypeBean(val deviceEnum: DeviceEnum, val resInt: Int)
