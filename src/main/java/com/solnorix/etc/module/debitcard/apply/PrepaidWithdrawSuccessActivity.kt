/*
 * Shows the result of a prepaid withdrawal: the formatted amount and bank info from the intent,
 * plus, for a non-modify request, the expected arrival time. The arrival time comes from a
 * two-step query. `queryWithdrawWaitDays` delivers a wait-type string to `onArriveTimeReceived`,
 * which shows the due time and then starts `queryWithdrawWaitTips` to fill the tips view. Both
 * pending tasks are held in fields and cancelled in `onDestroy`. Every call to `finish`, from the
 * done button or elsewhere, sends a prepaid refresh message and reopens the withdraw page.
 */
package com.solnorix.etc.module.debitcard.apply

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.solnorix.etc.http.ConfigCallback
import com.solnorix.etc.http.task.ConfigValueTask
import com.solnorix.etc.ktx.showTextView
import com.solnorix.etc.module.common.BaseActivity
import com.solnorix.etc.module.debitcard.PrepaidCardHelper
import com.solnorix.etc.track.MbTrackHelper
import com.solnorix.etc.widget.PreventOverFastClickListener
import com.solnorix.etc.widget.UIMessageCenter
import com.solnorix.phantom.plugin.etc.R

class PrepaidWithdrawSuccessActivity : BaseActivity() {
    private var task: ConfigValueTask<*>? = null
    private var otherTask: ConfigValueTask<*>? = null
    lateinit var mAmount: String;
    lateinit var mBankInfo: String
    private var isModify: Boolean = false;
    /**
     * Holds "5" until the wait-days callback replaces it with the queried value.
     */
    var arriveTimeType: String = "5"

    override fun analyseTransData(intent: Intent?) {
        super.analyseTransData(intent)
        // Missing extras fall back to "0.00" for the amount and an empty bank line.
        mAmount = intent?.getStringExtra("trans_withdraw_amount") ?: "0.00"
        mBankInfo = intent?.getStringExtra("trans_withdraw_info") ?: ""
        // The type is read as an int here, matching how `start` puts it; a missing extra counts as
        // 0.
        isModify = PrepaidCardHelper.isStatusOne(intent?.getIntExtra("type", 0) ?: 0)
    }

    override fun getTitleResourceId(): Int {
        return 0;
    }

    override fun getContentViewLayout(): Int {
        return R.layout.activity_prepaid_card_withdraw_success
    }

    override fun setupView() {
        super.setupView()
        setTitleText("")
        val withdrawAmountView = findViewById<TextView>(R.id.mTvWithdrawAmount)!!
        withdrawAmountView.showTextView(PrepaidCardHelper.formatAmount(mAmount))
        val bankInfoView: TextView = findViewById(R.id.mTvBankInfo)!!
        bankInfoView.showTextView(mBankInfo)

        // A modify request hides the arrival row and tips and never starts the wait-days query.
        if (isModify) {
            findViewById<LinearLayout>(R.id.mLlArriveTime)!!.visibility = View.GONE
            findViewById<TextView>(R.id.mTvWithdrawTimeTips)!!.visibility = View.GONE
        } else {
            // The returned task is kept so `onDestroy` can cancel it if the page closes before the
            // callback runs.
            otherTask = PrepaidCardHelper.queryWithdrawWaitDays(this, ConfigCallback<String> {
                onArriveTimeReceived(it)
            })
        }
    }

    // Shows the expected arrival time and loads the matching tips
    private fun onArriveTimeReceived(arr: String) {
        arriveTimeType = arr
        findViewById<LinearLayout>(R.id.mLlArriveTime)!!.visibility = View.VISIBLE
        val arriveTimeView: TextView = findViewById(R.id.mTvArriveTime)!!
        arriveTimeView.showTextView(PrepaidCardHelper.getDueTimeFromNow(arriveTimeType))

        val withdrawTipsView: TextView = findViewById(R.id.mTvWithdrawTimeTips)!!
        withdrawTipsView.visibility = View.VISIBLE
        // The tips query writes straight into the tips view; the task is stored for cancellation
        // in `onDestroy`.
        task = PrepaidCardHelper.queryWithdrawWaitTips(this, resources, true, arriveTimeType, findViewById(R.id.mTvWithdrawTimeTips))
    }

    override fun registerListeners() {
        super.registerListeners()
        val doneButton: Button = findViewById(R.id.mBtnDone)!!
        doneButton.setOnClickListener(object : PreventOverFastClickListener() {
            override fun onPerformClick(view: View?) {
                MbTrackHelper.trackTap(pageAlias, "finish")
                finish()
            }
        })
    }

    /**
     * The refresh message is sent before the page closes, and the withdraw page is opened after
     * `super.finish`, so every exit path leads back to the withdraw flow.
     */
    override fun finish() {
        UIMessageCenter.getInstance().notifyPrepaidRefreshMsg()
        super.finish()
        PrepaidCardHelper.openWithdrawPage()
    }

    /**
     * Cancels whichever queries are still held and clears the fields; either may be null, for
     * example `task` when the first callback never arrived.
     */
    override fun onDestroy() {
        super.onDestroy()
        task?.cancelCurTask()
        task = null
        otherTask?.cancelCurTask()
        otherTask = null
    }

    override fun getPageAlias(): String {
        return "prepaid_withdraw_success"
    }

    companion object {
        /**
         * The extra keys and the int type must match those read in `analyseTransData`.
         */
        fun start(activity: Activity, amount: String, bankInfo: String, type: Int) {
            val intent = Intent(activity, PrepaidWithdrawSuccessActivity::class.java)
            intent.putExtra("trans_withdraw_amount", amount)
            intent.putExtra("trans_withdraw_info", bankInfo)
            intent.putExtra("type", type)
            activity.startActivity(intent)
        }
    }
}
