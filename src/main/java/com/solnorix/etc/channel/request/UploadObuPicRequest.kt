/*
 * Config for the uploadObuPic endpoint on the ETC_CREDIT host, which declares Void as its response
 * type.
 */
package com.solnorix.etc.channel.request

import com.solnorix.etcunite.config.Config
import java.lang.reflect.Type

class UploadObuPicRequest : Config {
    override fun getApiUrl() = "/obu/mobile/uploadObuPic"
    override fun getResponseType(): Type {
        return Void::class.java
    }

    override fun getHostType() = "ETC_CREDIT"
}
