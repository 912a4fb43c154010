/*
 * Implements CommandSet so that every command it supplies is an empty string.
 */
package com.solnorix.etc.channel

class EmptyCommandSet : CommandSet {

    override fun activeSysInfoCmd(): String {
        return ""
    }

    override fun releaseSysInfoCmd(): String {
        return ""
    }

    override fun releaseCarInfoCmd(): String {
        return ""
    }
}
