/*
 * Shows a bottom sheet for picking a photo and turns the pick into a suspending call that returns
 * a file path. The activity overload inflates the sheet and wires its buttons. The camera and
 * gallery buttons call launchPictureSource, which requests permissions, installs a PictureHandler
 * on PictureHelper, starts the camera or gallery intent, and resumes when a handler callback
 * fires. Failures come back as exceptions. The sheet turns these into a toast and an empty path,
 * so callers must treat an empty string as "no photo".
 */
package com.solnorix.obu.ui.obuopen.ktx

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.solnorix.etccommon.helper.setOnClickListenerCoroutine
import com.solnorix.etccommon.helper.showToast
import com.solnorix.etccommon.ui.ImageFragment
import com.solnorix.etcunite.callback.Listener
import com.solnorix.etcunite.common.requestPermissionsWithTip
import com.solnorix.obu.ui.AppResources
import com.solnorix.picture.PictureHandler
import com.solnorix.picture.PictureHelper
import com.solnorix.picture.SelectPictureParams
import com.solnorix.wlresources.widget.bottomsheet.BottomSheetBuilder
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Delegates to the hosting activity; activity!! throws NullPointerException if the fragment is
 * detached. The default blank title and lookUrl hide both the title and the look button.
 */
suspend fun Fragment.showPhotoSheet(uri: String, title: String = "", lookUrl: String = ""): String {
  return activity!!.showPhotoSheet(uri, title, lookUrl)
}

/**
 * 拍照和相册选择界面
 */
suspend fun FragmentActivity.showPhotoSheet(uri: String, title: String, lookUrl: String): String {
  // Suspends until the camera or gallery button produces a path; a failed pick, the look or the
  // cancel button resumes with an empty string instead of throwing.
  return suspendCoroutine { con ->
    val contentView = LayoutInflater.from(this)
      .inflate(AppResources.LayoutRes.dialog_choose_title_have_see, null)
    // The sheet is shown before the listeners are wired, so each button dismisses it itself before
    // resuming.
    val dialog = BottomSheetBuilder<View>().apply {
      setCustomView(contentView).show(this@showPhotoSheet)
    }

    contentView.findViewById<TextView>(AppResources.IdRes.tv_dialog_title).apply {
      if (title.isBlank()) {
        visibility = View.GONE
      } else {
        text = title
      }
    }

    val lookImage = contentView.findViewById<View>(AppResources.IdRes.btn_look)
    if (lookUrl.isBlank()) {
      lookImage.visibility = View.GONE
    } else {
      // Opens the full-screen viewer for lookUrl and still resumes, with "", so the caller is not
      // left suspended.
      lookImage.setOnClickListenerCoroutine {
        dialog.dismiss()
        ImageFragment.newInstanceFromUrl(lookUrl, 0).show(this@showPhotoSheet)
        con.resume("")
      }
    }

    // Request code 128 selects the camera branch in launchPictureSource. Any thrown message is
    // shown as a toast and the path becomes "".
    contentView.findViewById<View>(AppResources.IdRes.btn_take_photo).setOnClickListenerCoroutine {
      dialog.dismiss()
      val path = try {
        launchPictureSource(uri, 128)
      } catch (e: Exception) {
        e.message?.let { showToast(it) }
        ""
      }
      con.resume(path)
    }

    contentView.findViewById<View>(AppResources.IdRes.btn_browse).setOnClickListenerCoroutine {
      dialog.dismiss()
      val path = try {
        launchPictureSource(uri, 127)
      } catch (e: Exception) {
        e.message?.let { showToast(it) }
        ""
      }
      con.resume(path)
    }

    // A plain listener is used because nothing here suspends.
    contentView.findViewById<View>(AppResources.IdRes.btn_cancel).setOnClickListener {
      dialog.dismiss()
      con.resume("")
    }
  }
}

/**
 * Request code 128 opens the camera, any other one the gallery.
 */
private suspend fun FragmentActivity.launchPictureSource(uri: String, requestCode: Int): String {
  return suspendCoroutine { con ->
    fun openPicture() {
      val params = SelectPictureParams(this, 0, 0).apply {
        refreshUri(uri)
      }
      // The handler is assigned on each launch, so callbacks reach only the continuation of the
      // latest launch.
      PictureHelper.defaultCropHandler = object : PictureHandler {

        override fun handleIntent(intent: Intent, requestCode: Int) {
          // Forwards any intent that PictureHelper asks to start, keeping its request code.
          startActivityForResult(intent, requestCode)
        }

        // onCompressed is the only success path. A null or blank path becomes an exception, which
        // the callers turn into a toast.
        override fun onCompressed(file: Uri?, fileName: String) {
          try {
            val path = file?.path
            if (path.isNullOrBlank()) {
              con.resumeWithException(Exception("图片路径为空"))
            } else {
              con.resume(path)
            }
          } catch (e: Exception) {
            // Resuming the same continuation a second time throws IllegalStateException; here it
            // is only printed.
            e.printStackTrace()
          }
        }

        // Cropped results are ignored; the path arrives through onCompressed.
        override fun onPhotoCropped(file: Uri?, fileName: String) {}

        override fun getCropParams(): SelectPictureParams {
          return params
        }

        override fun onCancel() {
          con.resumeWithException(Exception("操作取消"))
        }

        override fun onFailed(message: String) {
          con.resumeWithException(Exception("无法加载图片"))
        }
      }

      // For example, 128 builds the camera intent and 127 builds the gallery intent, and the same
      // code is then passed to startActivityForResult.
      val intent = if (requestCode == 128) {
        PictureHelper.buildCameraIntent(this, params, null)
      } else {
        PictureHelper.buildGalleryIntent(this, params, null)
      }
      startActivityForResult(intent, requestCode)
    }

    // Camera and storage permissions are requested even for the gallery. openPicture runs only
    // from onStart.
    requestPermissionsWithTip(this, "打开相机权限才能上传照片进行激活", arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), object : Listener {
      override fun onStart() {
        openPicture()
      }

      override fun onFinish() {
        con.resumeWithException(Exception("请打开相机权限"))
      }
    })
  }
}
