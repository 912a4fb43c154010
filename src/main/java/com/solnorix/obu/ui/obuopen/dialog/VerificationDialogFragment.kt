/*
 * Dialog that shows an SMS code view with a 60-second countdown on its resend button. The
 * countdown starts as soon as the view is created, so resend stays disabled until the countdown
 * finishes. Each tick stores the remaining time and refreshes the button text, and finishing
 * re-enables the button. Resend and verify clicks go to caller-supplied callbacks, cancel
 * dismisses the dialog, and the timer is cancelled when the view is destroyed.
 */
package com.solnorix.obu.ui.obuopen.dialog

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.solnorix.obu.ui.AppResources

class VerificationDialogFragment : DialogFragment() {
    /**
     * Remaining milliseconds shown on the button; its value when onViewCreated runs also sets the
     * timer's full length.
     */
    private var timeLeft = 60 * 1000L
    /**
     * Blocks resend clicks while counting and selects which branch updateTimer renders.
     */
    private var timerRunning = false
    private lateinit var countDownTimer: CountDownTimer

    /**
     * 点重新查询时触发的回调函数
     */
    var sendSmsCallback: () -> Unit = {}

    /**
     * 点立即验证时触发的回调函数
     */
    var smsVerifyCallback: () -> Unit = {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(AppResources.LayoutRes.etc_sms_code_view, container, false)
        return view

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // CountDownTimer keeps the duration given here, so each later start() runs the full 60 s
        // again rather than resuming from the stored remainder.
        countDownTimer = object : CountDownTimer(timeLeft, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                timeLeft = millisUntilFinished
                updateTimer()
            }

            override fun onFinish() {
                timerRunning = false
                updateTimer()
            }


        }

        this.requireView().findViewById<TextView>(AppResources.IdRes.tv_send_sms_send)
            .setOnClickListener {
                // Clicks during a countdown are ignored, so the resend callback fires at most once
                // per countdown.
                if (!timerRunning) {
                    startTimer()
                    sendSmsCallback.invoke()
                }
            }

        this.requireView().findViewById<TextView>(AppResources.IdRes.tv_send_sms_cancel)
            .setOnClickListener {
                dismiss()
            }
        this.requireView().findViewById<TextView>(AppResources.IdRes.tv_send_sms_verify)
            .setOnClickListener {
                // Verify leaves the dialog open.
                smsVerifyCallback.invoke()
            }

        startTimer()
    }

    override fun onDestroyView() {
        // stop ticking once the view it updates is gone
        if (::countDownTimer.isInitialized) {
            countDownTimer.cancel()
        }
        super.onDestroyView()
    }

    private fun startTimer() {
        countDownTimer.start()
        timerRunning = true
        updateTimer()
    }

    private fun updateTimer() {
        if (timerRunning) {
            // Integer division truncates the seconds, so 59500 ms shows as 59.
            this.requireView().findViewById<TextView>(AppResources.IdRes.tv_send_sms_send).text =
                String.format(
                    getString(
                        AppResources.StringRes.label_retry_verify_code
                    ), timeLeft / 1000
                )
            this.requireView().findViewById<TextView>(AppResources.IdRes.tv_send_sms_send).isEnabled = false
        } else {
            this.requireView().findViewById<TextView>(AppResources.IdRes.tv_send_sms_send).text =
                getString(AppResources.StringRes.re_query)
            this.requireView().findViewById<TextView>(AppResources.IdRes.tv_send_sms_send).isEnabled = true
        }
    }
}
