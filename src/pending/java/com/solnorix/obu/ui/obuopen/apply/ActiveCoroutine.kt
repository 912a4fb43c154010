/*
 * Exposes the channel's active call as a module-internal suspend function, letting exceptions
 * propagate.
 */
package com.solnorix.obu.ui.obuopen.apply

import com.solnorix.etc.channel.ObuChannel

internal suspend fun activeCoroutine(channel:ObuChannel) {
    channel.active()
}
