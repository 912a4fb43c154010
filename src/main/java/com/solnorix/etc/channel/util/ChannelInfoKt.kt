/*
 * Builds fixed-format strings for a channel: a validity period running ten years from today, a
 * vehicle-type code chosen from a type number and size, and a constant channel code.
 */
package com.solnorix.etc.channel.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

fun getValidPeriod(): String {
    val instance = Calendar.getInstance()
    val standard = Calendar.getInstance()
    standard.set(2020, 1, 1)
    // Only year, month and day of standard are replaced, so it keeps the current time of day;
    // before that moment a fixed period string is returned instead of a date-based one.
    if (instance.before(standard)) {
        return "04D681120D" + "202001012029123100"
    } else {
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val start = sdf.format(instance.time)
        instance.add(Calendar.YEAR, 10)
        val end = sdf.format(instance.time)
        // For example on 20240315 the start is 20240315 and the end 20340315, giving the prefix
        // plus 2024031520340315 plus 00.
        return "04D681120D" + start + end + "00"
    }
}

fun getVehicleType(vehicleTypeInt:Int, vehicleLength:Int, vehicleWidth:Int):VehicleTypeInfo {
    val data = VehicleTypeInfo()
    // veTypeString is always the two-digit hex form of veTypeInt, so 11 is 0b and 16 is 10; any
    // type outside 2 to 6 returns the object as constructed.
    when (vehicleTypeInt) {
        2 -> {
            // Both bounds are strict: length 5000 and width 4000 gives 0b and 11, while length
            // 6000 gives 0c and 12.
            if (vehicleLength < 6000 && vehicleWidth < 4500) {
                data.veTypeString = "0b"
                data.veTypeInt = 11
            } else {
                data.veTypeString = "0c"
                data.veTypeInt = 12
            }
        }
        3 -> {
            data.veTypeString = "0d"
            data.veTypeInt = 13
        }
        4 -> {
            data.veTypeString = "0e"
            data.veTypeInt = 14
        }
        5 -> {
            data.veTypeString = "0f"
            data.veTypeInt = 15
        }
        6 -> {
            data.veTypeString = "10"
            data.veTypeInt = 16
        }
    }
    return data
}

fun getChannelCode() = "04D6811A0501"
