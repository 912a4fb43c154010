/*
 * Runs runObuTest for this ChannelOperations on the IO dispatcher, suspending the caller until its
 * string result returns.
 */
package com.solnorix.obu.ui.obuopen.apply

import com.solnorix.etc.channel.ChannelOperations
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ChannelOperations.queryObuTestInfo(): String {
    return withContext(Dispatchers.IO) {
        return@withContext runObuTest(this@queryObuTestInfo)
    }
}
