/*
 * CommandProvider whose three command getters each return an empty string.
 */
package com.solnorix.etc.channel

class EmptyCmdCreator : CommandProvider {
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
