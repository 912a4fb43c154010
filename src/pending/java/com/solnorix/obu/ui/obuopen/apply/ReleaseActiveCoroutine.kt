/*
 * Forwards the item list unchanged to the channel's releaseActive, letting exceptions propagate.
 */
package com.solnorix.obu.ui.obuopen.apply

import com.solnorix.etc.channel.ObuChannel

internal suspend fun releaseActiveCoroutine(channel: ObuChannel, items: List<Any>) {
    channel.releaseActive(items)
}
