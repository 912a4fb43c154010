/*
 * Serializable result with a read-only dataDir property initialised to an empty string.
 */
package com.solnorix.etc.channel.bean

import java.io.Serializable

class UploadChannelResult : Serializable {
    val dataDir: String = ""
}
