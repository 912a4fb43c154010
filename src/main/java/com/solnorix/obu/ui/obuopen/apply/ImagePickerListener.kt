/*
 * Handles the result of a bridge image-picker call. It parses the JSON in the map's "data" entry,
 * copies the first picked image's path into the ImageRequest and shows that image in the
 * ImageView. A missing entry, unparsable JSON or a nonzero code returns early and leaves both the
 * request and the view untouched.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.net.Uri
import android.util.Log
import android.widget.ImageView
import com.google.gson.Gson
import com.mb.lib.bridge.service.OnInvokeListener
import com.solnorix.etc.channel.bean.ImageRequest
import com.solnorix.obu.ui.R
import com.solnorix.obu.ui.obuopen.utils.BridgeApp
import com.solnorix.obu.ui.obuopen.utils.toJson

class ImagePickerListener (
    private val request: ImageRequest,
    private val view: ImageView,
):OnInvokeListener{
    override fun onResult(success: Boolean, map: MutableMap<String, String>?) {
        Log.e("takePhotoAndDisplay:", "map:${map?.get("data")}")

        val data: String? = map?.get("data")
        // A null data entry and malformed JSON both become null here; the parse exception is
        // printed but not thrown.
        val rspImagePicker: BridgeApp.Image.RspImagePicker? = data?.let {
            try {
                Gson().fromJson(data, BridgeApp.Image.RspImagePicker::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        Log.e("takePhotoAndDisplay:", "map.data:${rspImagePicker.toJson()}")

        val code: Int? = rspImagePicker?.code
        // The success parameter is not consulted, and only a parsed code of 0 lets processing
        // continue.
        if (rspImagePicker == null || code != 0) {
            return
        }
        val images: BridgeApp.Image.ImagePickerResult? = rspImagePicker.data
        // Only the first image is used, and an empty list or missing path turns into an empty
        // string through orEmpty.
        val path: String? = images?.images?.getOrNull(0)?.absolutePath
        request.filePath = path.orEmpty()
        // resetUpload runs after the new path is stored, even when that path is empty.
        request.resetUpload()

        // On a blank path, the placeholder drawable is restored before the exception is thrown out
        // of onResult.
        if (request.filePath.isNullOrBlank()) {
            view.setImageResource(R.drawable.upload_img_obu)
            throw Exception("图片路径为空")
        } else {
            view.setImageURI(Uri.parse(request.filePath))
        }
    }
}
