/*
 * Device info source giving name and version and running an authenticate exchange that returns an
 * Int.
 */
package com.solnorix.etcdevice.brand.jingyi.auth

import com.solnorix.etcdevice.device.DeviceInfoSource

interface JinyiAuther: DeviceInfoSource {


    fun getDeviceName(): String
    fun getVersion(): String

    suspend fun authenticate(count: Int,random: String,mac: String): Int


    /**
     * These fixed arguments equal those of the GV_HCB_Q1 entries in JinyiHcbAuthAdapter's table.
     */
    suspend fun fetchAuthResult()= authenticate(2,"BB7B","CD304676")

}
