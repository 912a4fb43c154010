/*
 * Shows an OBU pledge deposit order and lets the user pay it. setupView queries the order by the
 * voucherId extra. Failure toasts and closes the screen; success stores pledgeBean, and updateView
 * fills the fields and chooses a state: a countdown to payDeadline, timeout, a plain deposit
 * prompt, or paid. The countdown ticks every 100 ms on the main thread and is disposed on expiry,
 * on payment success and in onDestroy. A result with request code 10000 and RESULT_OK switches to
 * the paid state.
 */
package com.solnorix.etc.module.obupledge.ui

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.solnorix.phantom.plugin.etc.R.id as ViewIds
import com.solnorix.etc.http.task.RequestParams
import com.solnorix.etc.module.common.BaseActivity
import com.solnorix.etc.module.obupledge.bean.PledgeBean
import com.solnorix.etc.module.obupledge.query.PledgeQueryTask
import com.solnorix.etc.utils.WalletPayHelper
import com.solnorix.phantom.plugin.etc.R
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class ObuPledgeActivity : BaseActivity() {
    /**
     * Taken from the "voucherId" extra, or empty if absent; it is sent as payOrderId and passed to
     * the payment call.
     */
    private var voucherId: String = ""
    /**
     * Assigned only in the query's success callback before updateView runs; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var pledgeBean: PledgeBean
    /**
     * Holds the countdown subscription so that expiry, payment success and onDestroy can stop it.
     */
    private var countdownDisposable: Disposable? = null

    override fun getTitleResourceId(): Int = R.string.title_obu_pledge

    override fun getContentViewLayout(): Int = R.layout.activity_obu_pledge

    override fun setupView() {
        super.setupView()
        voucherId = intent.getStringExtra("voucherId") ?: ""
        object : PledgeQueryTask(this) {
            override fun onSucceed(result: PledgeBean?) {
                super.onSucceed(result)
                when {
                    // A null order is handled like a request error: toast, then close.
                    result == null -> {
                        showToast("获取订单信息失败,您可以在消息中心重新支付")
                        finish()
                    }
                    else -> {
                        pledgeBean = result
                        updateView()
                    }
                }
            }

            override fun onError() {
                super.onError()
                showToast("获取订单信息失败,您可以在消息中心重新支付")
                finish()
            }
        }.execute(RequestParams(mutableMapOf("payOrderId" to voucherId)))
    }

    private fun updateView() {
        // The confirm button is enabled here, after pledgeBean has been set.
        findViewById<Button>(ViewIds.btnConfirm)!!.isEnabled = true
        findViewById<TextView>(ViewIds.tvPledgeAmount)!!.text = pledgeBean.amount
        findViewById<TextView>(ViewIds.tvPledgeOrderCreateTime)!!.text = pledgeBean.addTimeDesc
        findViewById<TextView>(ViewIds.tvPledgeOrderId)!!.text = voucherId

        // WAIT_PAY and PAY_CANCEL count as payable; every other status is shown as paid.
        when (pledgeBean.status) {
            "WAIT_PAY", "PAY_CANCEL" -> {
                when {
                    // Example: a deadline five minutes ahead starts the countdown; a deadline
                    // already past goes straight to showTimeout.
                    pledgeBean.payDeadline > 0 -> {
                        val now = System.currentTimeMillis()
                        if (pledgeBean.payDeadline - now > 0L) {
                            startCountdown()
                        } else {
                            showTimeout()
                        }
                    }
                    else -> {
                        // With no deadline set, no countdown runs and the tip shows a static
                        // label.
                        findViewById<TextView>(ViewIds.tvMainTipLabel)!!.text = ""
                        findViewById<TextView>(ViewIds.tvMainTip)!!.text = "押金支付"
                    }
                }
            }
            else -> showPaid()
        }
    }

    private fun startCountdown() {
        findViewById<TextView>(ViewIds.tvMainTipLabel)!!.text = "剩余支付时间:"
        // Each tick recomputes the time left from the clock rather than counting down, so delayed
        // ticks do not cause drift.
        countdownDisposable = Flowable.interval(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val timeLeft = pledgeBean.payDeadline - System.currentTimeMillis()
                    if (timeLeft > 0) {
                        findViewById<TextView>(ViewIds.tvMainTip)!!.text = DurationFormat.formatDuration(timeLeft)
                    } else {
                        // Disposing before showTimeout means the timeout toast is shown only once.
                        countdownDisposable?.dispose()
                        showTimeout()
                    }
                }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ticker so it no longer writes to the views of a destroyed activity.
        countdownDisposable?.takeIf { !it.isDisposed }?.dispose()
    }

    override fun registerListeners() {
        super.registerListeners()
        findViewById<Button>(ViewIds.btnConfirm)!!.setOnClickListener {
            // Starts the wallet payment with the order id, amount and wallet partner id from the
            // loaded order.
            WalletPayHelper.startPay(this@ObuPledgeActivity,
                    voucherId, pledgeBean.amount, pledgeBean.walletPartnerId,
                    "", null)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code or result code leaves the screen unchanged.
        if (requestCode == 10000 && resultCode == RESULT_OK) {
            showToast("支付成功")
            countdownDisposable?.takeIf { !it.isDisposed }?.dispose()
            showPaid()
        }
    }

    private fun showTimeout() {
        showToast("支付超时")
        // Once the order has timed out, payment can no longer be started.
        findViewById<Button>(ViewIds.btnConfirm)!!.isEnabled = false
        findViewById<TextView>(ViewIds.tvMainTip)!!.text = "已取消"
        findViewById<TextView>(ViewIds.tvMainTipLabel)!!.text = ""
    }

    private fun showPaid() {
        findViewById<TextView>(ViewIds.tvMainTip)!!.text = "已支付"
        findViewById<TextView>(ViewIds.tvMainTipLabel)!!.text = ""
        findViewById<Button>(ViewIds.btnConfirm)!!.text = "确定"
        // Replaces the pay listener, so the button now only closes the screen.
        findViewById<Button>(ViewIds.btnConfirm)!!.setOnClickListener {
            finish()
        }
    }
}
