package com.solnorix.etccommon.helper

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.solnorix.etccommon.error.CommonError
import com.solnorix.etcunite.common.MainHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Exceptions from l are shown in a one-button dialog. A CommonError makes the dialog
 * non-cancelable and finishes the activity on confirm.
 */
fun View.setOnClickListenerCoroutine(activity: FragmentActivity, l: suspend View.() -> Unit){
    setOnClickListener {
        // GlobalScope jobs run on MainHandler's looper and are not cancelled when the activity
        // finishes.
        GlobalScope.launch(MainHandler.handler.asCoroutineDispatcher()) {
            try {
                l.invoke(it)
            } catch (t: Throwable) {
                val finishActivity = t is CommonError
                activity.showOneBtnTipDialog(
                    t.message ?: "运行时异常",
                    cancelable = !finishActivity
                ) {
                    if (finishActivity) {
                        activity.finish()
                    }
                }

                t.printStackTrace()
            }
        }
    }
}

/**
 * No catch here, so a throw from l reaches the default coroutine exception handler.
 */
fun View.setOnClickListenerCoroutine(l: suspend View.() -> Unit){
    setOnClickListener {
        GlobalScope.launch(MainHandler.handler.asCoroutineDispatcher()) {
            l.invoke(it)
        }
    }
}
