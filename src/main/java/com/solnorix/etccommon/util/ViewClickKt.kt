/*
 * Click-listener extensions that launch a suspending handler in GlobalScope on the MainHandler
 * handler's dispatcher, so the work is not bound to the view's lifecycle; one variant also turns
 * any thrown error into a one-button dialog.
 */
package com.solnorix.etccommon.util

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.solnorix.etccommon.error.CommonError
import com.solnorix.etcunite.common.MainHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.launch

fun View.setOnClickListenerCoroutine(activity: FragmentActivity, l: suspend (View) -> Unit) {
    setOnClickListener {
        GlobalScope.launch(MainHandler.handler.asCoroutineDispatcher()) {
            try {
                l(it)
            } catch (error: Throwable) {
                // A CommonError makes the dialog non-cancelable and finishes the activity when its
                // button is pressed; other errors only show the message.
                val notify = error is CommonError
                activity.showOneBtnTipDialog(
                    error.message ?: "运行时异常",
                    cancelable = notify.not(),
                ) {
                    if (notify) {
                        activity.finish()
                    }
                }
                error.printStackTrace()
            }
        }
    }
}

fun View.setOnClickListenerCoroutine(l: suspend (View) -> Unit) {
    setOnClickListener {
        GlobalScope.launch(MainHandler.handler.asCoroutineDispatcher()) {
            l(it)
        }
    }
}
