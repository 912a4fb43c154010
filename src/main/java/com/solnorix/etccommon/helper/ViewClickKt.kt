/*
 * Attaches click handlers that run a suspend block in a new GlobalScope coroutine on MainHandler's
 * handler, one coroutine per click. The activity-bound variant catches failures and shows them in
 * a one-button tip dialog. It also ties each job to the activity lifecycle, so destroying the
 * activity cancels the job. The plain variant does neither.
 */
package com.solnorix.etccommon.helper

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.solnorix.etccommon.error.CommonError
import com.solnorix.etcunite.common.MainHandler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.launch

fun View.setOnClickListenerCoroutine(activity: FragmentActivity, l: suspend View.() -> Unit){
    setOnClickListener {
        // GlobalScope jobs run on MainHandler's looper and are cancelled when the activity
        // is destroyed.
        val job = GlobalScope.launch(MainHandler.handler.asCoroutineDispatcher()) {
            try {
                // it is the clicked View, which becomes the block's receiver.
                l.invoke(it)
            } catch (t: Throwable) {
                // Cancellation is rethrown so a job stopped by ON_DESTROY ends without showing a
                // dialog.
                if (t is CancellationException) throw t
                // A CommonError makes the dialog non-cancelable and finishes the activity from the
                // dialog's callback; other errors only show the message.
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
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) job.cancel()
        }
        activity.lifecycle.addObserver(observer)
        // Removing the observer when the job ends, normally or by cancellation, keeps repeated
        // clicks from piling observers onto the lifecycle.
        job.invokeOnCompletion { activity.lifecycle.removeObserver(observer) }
    }
}

fun View.setOnClickListenerCoroutine(l: suspend View.() -> Unit){
    setOnClickListener {
        GlobalScope.launch(MainHandler.handler.asCoroutineDispatcher()) {
            // Exceptions from l are not caught here.
            l.invoke(it)
        }
    }
}
