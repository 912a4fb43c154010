/*
 * Builds code strings and maps a truck's axle count and size to a hex vehicle-type code paired
 * with the same number in decimal.
 */
package com.solnorix.etc.channel.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

fun getEffectiveCode(): String {
    var effectiveTime: String
    val current = Calendar.getInstance()
    val releaseTime = Calendar.getInstance()
    releaseTime.set(2020, 1, 1)
    // Before the cutoff, a fixed suffix is used. Otherwise the suffix is today as yyyyMMdd, the
    // same day ten years later, and two zeros.
    if (current.before(releaseTime)) {
        effectiveTime = "04D681120D" + "202001012029123100";
    } else {
        val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val startTime = dateFormat.format(current.time)
        // Calendar.add moves the year and clamps the day, so a leap day maps to the 28th of
        // February ten years later.
        current.add(Calendar.YEAR, 10)
        val endTime = dateFormat.format(current.time)
        effectiveTime = "04D681120D" + startTime + endTime + "00"
        return effectiveTime
    }
    return effectiveTime
}

/**
 * 货车车轴数	约束:字符串类型[HEX]
 *       枚举值：
 *       0b：二轴四轮货车（货车总长度6米以下）
 *       0c：二轴六轮货车
 *       0d：三轴货车
 *       0e：四轴货车
 *       0f： 五轴货车
 *       10：六轴（含）以上货车
 */
fun getVehicleType(vehicleTypeData: Int, width: Int, height: Int): VehicleTypeInfo {
    val vehicleTypeInfo = VehicleTypeInfo()
    // Two axles split on size. For example, width 5000 and height 4000 give 0b and 11, while width
    // 6000 gives 0c and 12. Any count outside 2 to 6 returns the VehicleTypeInfo unchanged.
    when (vehicleTypeData) {
        2 -> {
            if (width < 6000 && height < 4500) {
                vehicleTypeInfo.veTypeString = "0b"
                vehicleTypeInfo.veTypeInt = 11
            } else {
                vehicleTypeInfo.veTypeString = "0c"
                vehicleTypeInfo.veTypeInt = 12
            }
        }
        3 -> {
            vehicleTypeInfo.veTypeString = "0d"
            vehicleTypeInfo.veTypeInt = 13
        }
        4 -> {
            vehicleTypeInfo.veTypeString = "0e"
            vehicleTypeInfo.veTypeInt = 14
        }
        5 -> {
            vehicleTypeInfo.veTypeString = "0f"
            vehicleTypeInfo.veTypeInt = 15
        }
        6 -> {
            vehicleTypeInfo.veTypeString = "10"
            vehicleTypeInfo.veTypeInt = 16
        }
    }
    return vehicleTypeInfo
}

fun getFallbackCode(): String? {
    // Always returns this fixed string despite the nullable return type.
    return "04D6811A0501"
}
