/*
 * Exposes the channel's release call as a module-internal suspend function, letting exceptions
 * propagate.
 */
package com.solnorix.obu.ui.obuopen.apply

import com.solnorix.etc.channel.ObuChannel

internal suspend fun releaseCoroutine(channel: ObuChannel){
    channel.release()
}
