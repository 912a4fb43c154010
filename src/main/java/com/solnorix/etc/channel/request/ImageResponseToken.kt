/*
 * TypeToken subclass that supplies ImageResponse as the response type of ImageUploadRequest.
 */
package com.solnorix.etc.channel.request

import com.google.gson.reflect.TypeToken
import com.solnorix.etc.channel.bean.ImageResponse

class ImageResponseToken : TypeToken<ImageResponse>()
