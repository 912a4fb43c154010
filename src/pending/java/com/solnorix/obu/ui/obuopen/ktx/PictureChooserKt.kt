/*
 * Shows a bottom-sheet chooser where the user can view an existing image, take a photo, pick one
 * from the gallery, or cancel, and suspends until a choice produces a local file path or an empty
 * string. The photo and gallery buttons call pickPicture. It requests camera and storage
 * permissions, installs a handler on PictureHelper, launches a camera or gallery intent, and
 * resumes its coroutine when the handler reports a result, a cancel or a failure. pickPicture
 * reports failures as exceptions, and the chooser turns them into a toast and an empty result.
 * pickPictureUncropped follows the same flow with cropping and compression turned off.
 */
package com.solnorix.obu.ui.obuopen.ktx

import android.Manifest
import android.net.Uri
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.solnorix.etccommon.ui.ImageFragment
import com.solnorix.etccommon.util.setOnClickListenerCoroutine
import com.solnorix.etccommon.util.showToast
import com.solnorix.etcunite.callback.LifecycleCallback
import com.solnorix.etcunite.common.EtcHelper
import com.solnorix.obu.ui.R
import com.solnorix.picture.PictureHandler
import com.solnorix.picture.PictureHelper
import com.solnorix.picture.SelectPictureParams
import com.solnorix.wlresources.widget.bottomsheet.BottomSheet
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Uses the fragment's host activity, so activity!! throws if the fragment is not attached.
 */
internal suspend fun Fragment.showPictureChooser(uri: String, title: String = "", lookText: String = ""): String = showPictureChooser(activity!!, uri, title, lookText)

/**
 * Each button dismisses the sheet and then resumes the coroutine with a string: the picked file
 * path, or "" after viewing, cancelling or any error, so callers cannot tell a cancel from a
 * failure by the result alone.
 */
internal suspend fun showPictureChooser(activity: FragmentActivity, uri: String, title: String, lookText: String): String =
        suspendCoroutine { cont ->
            val titleView = LayoutInflater.from(activity).inflate(R.layout.dialog_choose_title_have_see, null)
            val bottomSheet: BottomSheet = BottomSheet()
            bottomSheet.setContentView(titleView)
                    .show(activity)
            val titleTextView = titleView.findViewById<TextView>(R.id.tv_dialog_title)
            // A blank title hides the header view instead of showing empty text.
            if (title.isBlank()) {
                titleTextView.visibility = View.GONE
            } else {
                titleTextView.text = title
            }
            val seeButton = titleView.findViewById<View>(R.id.btn_look)
            // With no lookText the view button is hidden. Otherwise it opens ImageFragment on
            // lookText at index 0 and resumes with "", since no new picture was chosen.
            if (lookText.isNullOrBlank())
                seeButton.visibility = View.GONE
            else {
                seeButton.setOnClickListenerCoroutine {
                    bottomSheet.dismiss()
                    ImageFragment.newInstance(lookText, 0).show(activity)
                    cont.resume("")
                }
            }
            val cameraButton = titleView.findViewById<View>(R.id.btn_take_photo)
            // The coroutine form of the click listener is needed because pickPicture suspends.
            // Code 128 selects the camera branch in pickPicture.
            cameraButton.setOnClickListenerCoroutine {
                bottomSheet.dismiss()
                // pickPicture fails with exceptions whose message is meant for the user: cancel,
                // load failure, empty path or missing permission. The message is toasted, then ""
                // is returned.
                val s: String = try {
                    pickPicture(activity, uri, 128)
                } catch (e: Exception) {
                    e.message?.showToast()
                    ""
                }
                cont.resume(s)
            }
            val photoButton = titleView.findViewById<View>(R.id.btn_browse)
            photoButton.setOnClickListenerCoroutine {
                bottomSheet.dismiss()
                val s: String = try {
                    // 127 is not 128, so pickPicture builds the gallery intent.
                    pickPicture(activity, uri, 127)
                } catch (e: Exception) {
                    e.message?.showToast()
                    ""
                }
                cont.resume(s)
            }
            val cancelButton = titleView.findViewById<View>(R.id.btn_cancel)
            // A plain listener suffices here because nothing suspends.
            cancelButton.setOnClickListener {
                bottomSheet.dismiss()
                cont.resume("")
            }
        }

// Request code 128 opens the camera, any other code opens the gallery.
suspend fun pickPicture(activity: FragmentActivity, uri: String, requestCode: Int = 128): String =
        suspendCoroutine { cont ->
            EtcHelper.requestPermissionsWithTip(activity, "打开相机权限才能上传照片进行激活", arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), object : LifecycleCallback {
                // onPrepare builds the params and launches the picker, while onFinish below
                // resumes with a permission exception, so each outcome of the permission request
                // ends the suspension.
                override fun onPrepare() {
                    val params = SelectPictureParams(activity, 0, 0)
                    // refreshUri ties the picture params to the caller's target uri.
                    params.refreshUri(uri)
                    // The handler is stored in a property on PictureHelper instead of being passed
                    // to the intent builders, so a later call replaces this handler and the
                    // continuation it resumes.
                    PictureHelper.defaultCropHandler = object : PictureHandler {
                        override fun onCancel() {
                            cont.resumeWithException(Exception("操作取消"))
                        }

                        override fun onFailed(message: String) {
                            cont.resumeWithException(Exception("无法加载图片"))
                        }

                        // In this function only onCompressed resumes on success, and
                        // onPhotoCropped is left empty, so the returned path is the compressed
                        // file's path. A null or blank path becomes an exception rather than an
                        // empty string.
                        override fun onCompressed(photoUri: Uri?, fileName: String) {
                            try {
                                val newPath: String? = photoUri?.path
                                if (newPath == null || newPath.isBlank()) {
                                    cont.resumeWithException(Exception("图片路径为空"))
                                } else cont.resume(newPath)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onPhotoCropped(photoUri: Uri?, fileName: String) {
                        }

                        // Lets the picture library start its own follow-up intents from the same
                        // activity.
                        override fun handleIntent(intent: Intent, code: Int) {
                            activity.startActivityForResult(intent, code)
                        }

                        override fun getCropParams(): SelectPictureParams = params
                    }
                    // Example: requestCode 128 gives the camera intent, while 127 or any other
                    // value gives the gallery intent. The same code is passed to
                    // startActivityForResult.
                    val intent = when (requestCode) {
                        128 -> PictureHelper.buildCameraIntent(activity, params, null)
                        else -> PictureHelper.buildGalleryIntent(activity, params, null)
                    }
                    activity.startActivityForResult(intent, requestCode)
                }

                // The chooser catches this exception and shows its message as a toast.
                override fun onFinish() {
                    cont.resumeWithException(Exception("请打开相机权限"))
                }
            })
        }

// Same as pickPicture, but without cropping or compressing the picture.
suspend fun pickPictureUncropped(activity: FragmentActivity, uri: String, requestCode: Int = 128): String =
        suspendCoroutine { cont ->
            EtcHelper.requestPermissionsWithTip(activity, "打开相机权限才能上传照片进行激活", arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), object : LifecycleCallback {
                override fun onPrepare() {
                    val params = SelectPictureParams(activity, 0, 0)
                    params.refreshUri(uri)
                    // Crop and compress are switched off, and then generateOutputUri is called on
                    // the params, which happens only in this variant.
                    params.enableCrop = false
                    params.compress = false
                    PictureHelper.generateOutputUri(params)
                    PictureHelper.defaultCropHandler = object : PictureHandler {
                        override fun onCancel() {
                            cont.resumeWithException(Exception("操作取消"))
                        }

                        override fun onFailed(message: String) {
                            cont.resumeWithException(Exception("无法加载图片"))
                        }

                        // Both success callbacks resolve the same way, so whichever one the
                        // library reports ends the call with the file path, or with an exception
                        // if the path is null or blank.
                        override fun onPhotoCropped(photoUri: Uri?, fileName: String) {
                            try {
                                val newPath: String? = photoUri?.path
                                if (newPath == null || newPath.isBlank()) {
                                    cont.resumeWithException(Exception("图片路径为空"))
                                } else cont.resume(newPath)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onCompressed(photoUri: Uri?, fileName: String) {
                            try {
                                val newPath: String? = photoUri?.path
                                if (newPath == null || newPath.isBlank()) {
                                    cont.resumeWithException(Exception("图片路径为空"))
                                } else cont.resume(newPath)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun handleIntent(intent: Intent, code: Int) {
                            activity.startActivityForResult(intent, code)
                        }

                        override fun getCropParams(): SelectPictureParams = params
                    }
                    // Same dispatch as in pickPicture: 128 gives the camera and any other code
                    // gives the gallery.
                    val intent = when (requestCode) {
                        128 -> PictureHelper.buildCameraIntent(activity, params, null)
                        else -> PictureHelper.buildGalleryIntent(activity, params, null)
                    }
                    activity.startActivityForResult(intent, requestCode)
                }

                override fun onFinish() {
                    cont.resumeWithException(Exception("请打开相机权限"))
                }
            })
        }
