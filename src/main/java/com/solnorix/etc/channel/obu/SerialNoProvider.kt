/*
 * Declares one suspending read of the ESAM system file as an EsamSysFile.
 */
package com.solnorix.etc.channel.obu

import com.solnorix.etc.channel.EsamSysFile

interface SerialNoProvider {
    suspend fun readSerialNo(): EsamSysFile
}
