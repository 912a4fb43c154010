/*
 * Invoking this action passes the given ImageRequest list straight to the channel's uploadImages
 * in a single call.
 */
package com.solnorix.obu.ui.obuopen.apply

import com.solnorix.etc.channel.ChannelOperations
import com.solnorix.etc.channel.bean.ImageRequest

/**
 * 用例：上传图片
 */
class ImageListSubmitAction(private val channel: ChannelOperations) {

    suspend operator fun invoke(list: List<ImageRequest>) {
        channel.uploadImages(list)
    }
}
