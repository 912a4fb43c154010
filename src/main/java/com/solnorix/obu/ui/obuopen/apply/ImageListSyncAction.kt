/*
 * Invoking this action hands the given ImageRequest list unchanged to the channel's uploadImages,
 * just as the submit action does.
 */
package com.solnorix.obu.ui.obuopen.apply

import com.solnorix.etc.channel.ChannelOperations
import com.solnorix.etc.channel.bean.ImageRequest

class ImageListSyncAction(private val channel: ChannelOperations) {

    suspend operator fun invoke(list: List<ImageRequest>) {
        channel.uploadImages(list)
    }
}
