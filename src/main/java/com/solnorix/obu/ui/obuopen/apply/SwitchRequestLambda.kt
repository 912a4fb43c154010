package com.solnorix.obu.ui.obuopen.apply

import com.solnorix.etc.channel.ChannelOperations

/**
 * Asks the channel to switch the given OBU to the fragment's selected item.
 */
internal suspend fun ObuDeviceSwitchChangXingFragment.switchRequest(channel: ChannelOperations, obuNo: String) {
    val item = obuItem
    // Throws NullPointerException when obuItem is null; select an item first.
    channel.switchObu(obuNo, item!!)
}
