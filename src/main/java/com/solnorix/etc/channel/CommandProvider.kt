/*
 * Supplies command strings for activating system info and for releasing car info and system info.
 */
package com.solnorix.etc.channel

interface CommandProvider {

    fun activeSysInfoCmd(): String

    fun releaseCarInfoCmd(): String

    fun releaseSysInfoCmd(): String
}
