/*
 * Shows the details of one loan bill that arrives as the "loan_bill" intent extra, together with a
 * "billStatus" extra. setupView reads both extras and calls loadBillDetail, which sends the bill's
 * ids in a request. On success, renderBill fills the views and stores the response in loanDetail.
 * Status "0" shows the pay button, the latest repay date and an overdue marker; status "1" shows
 * the paid text and the actual repay date. Tap handlers that need loanDetail only work after a
 * response arrives. The pay button requests an order number and starts the wallet payment, and
 * onActivityResult reacts to the payment result.
 */
package com.solnorix.etc.module.debitcard.bill

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.collection.ArrayMap
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.RelativeGuide
import com.storage.cache.CacheStore
import com.solnorix.common.toast.ToastManager
import com.solnorix.etc.http.task.RequestParams
import com.solnorix.etc.module.common.BaseActivity
import com.solnorix.etc.module.debitcard.bean.BillLoanDetailInfo
import com.solnorix.etc.module.debitcard.bean.LoanBill
import com.solnorix.etc.module.debitcard.bean.RepayOrderInfo
import com.solnorix.etc.module.debitcard.request.LoanBillDetailTask
import com.solnorix.etc.module.debitcard.request.RequestOrderNoTask
import com.solnorix.etc.module.debitcard.utiltool.DateFormats
import com.solnorix.etc.track.MbTrackHelper
import com.solnorix.etc.utils.EtcHelper
import com.solnorix.etc.utils.WalletPayHelper
import com.solnorix.etc.utils.loadOnlineStyle
import com.solnorix.etc.widget.PreventOverFastClickListener
import com.solnorix.etc.widget.UIMessageCenter
import com.solnorix.etccommon.helper.ActivityUtils
import com.solnorix.phantom.plugin.etc.R
import com.solnorix.wlresources.widget.dialog.HcbDialog
import com.solnorix.etc.widget.EtcCommonTopBar
import java.io.Serializable
import java.util.Calendar
import java.util.Date

class BillDetailKtActivity : BaseActivity() {

    /**
     * Comes from the intent in setupView. It supplies the ids for both requests and is passed on
     * to the traffic record screen.
     */
    private var loanBill: LoanBill? = null

    /**
     * Set only by renderBill when a response is not null. Until then the description getters
     * return null, and a tap on the abnormal amount shows a toast instead of opening the next
     * screen.
     */
    private var loanDetail: BillLoanDetailInfo? = null

    /**
     * setupView overwrites this with the extra, or "" when the extra is missing. With "",
     * renderBill runs neither status branch and getPageAlias returns the finished-repay alias.
     */
    private var billStatus = "0"

    companion object {
        /**
         * Starts the caller's intent as it is, so the caller must target this class and add the
         * "loan_bill" and "billStatus" extras that setupView reads.
         */
        fun startActivity(c: Context, intent: Intent) {
            c.startActivity(intent)
        }
    }

    // Views of activity_bill_detail_kt, looked up by id where they are used.
    private val v_title_bar: EtcCommonTopBar get() = findViewById(R.id.v_title_bar)!!
    /**
     * Each access runs findViewById again, so renderBill's repeated reads search the view tree
     * each time. The !! throws if the layout lacks the id.
     */
    private val tv_bill_go_pay: TextView get() = findViewById(R.id.tv_bill_go_pay)!!
    private val tv_bill_repayment_status: TextView get() = findViewById(R.id.tv_bill_repayment_status)!!
    private val ll_pay_time: LinearLayout get() = findViewById(R.id.ll_pay_time)!!
    private val tv_bill_status: TextView get() = findViewById(R.id.tv_bill_status)!!
    private val tv_label_server_fee: TextView get() = findViewById(R.id.tv_label_server_fee)!!
    private val tv_label_fine_fee: TextView get() = findViewById(R.id.tv_label_fine_fee)!!
    private val tv_bill_create_time: TextView get() = findViewById(R.id.tv_bill_create_time)!!
    private val tv_bill_amount: TextView get() = findViewById(R.id.tv_bill_amount)!!
    private val tv_road_amount: TextView get() = findViewById(R.id.tv_road_amount)!!
    private val tv_server_amount: TextView get() = findViewById(R.id.tv_server_amount)!!
    private val tv_fine_amount: TextView get() = findViewById(R.id.tv_fine_amount)!!
    private val tv_bill_abnormal_amount: TextView get() = findViewById(R.id.tv_bill_abnormal_amount)!!
    private val tv_pay_time: TextView get() = findViewById(R.id.tv_pay_time)!!

    /**
     * Assigned in setupView before loadBillDetail is called, so it is set by the time
     * showAbnormalBillGuide highlights it after a response.
     */
    private lateinit var abnormalLayout: LinearLayout

    /**
     * Returns null when the detail or its description is missing. Callers also treat an empty
     * string as no description.
     */
    private val feeDescription: String?
        get() {
            if (loanDetail != null && loanDetail!!.description != null) {
                return loanDetail!!.description.fee
            }
            return null
        }

    private val penaltyDescription: String?
        get() {
            if (loanDetail != null && loanDetail!!.description != null) {
                return loanDetail!!.description.penalty
            }
            return null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun setupView() {
        super.setupView()
        loadOnlineStyle()?.let { style ->
            v_title_bar.setOnlineConfig(style)
        }
        // The same map goes to both the exposure event and the tap event, so both carry
        // Service_Type 8 and an empty Service_Scene.
        val trackParams = HashMap<String, Any>()
        trackParams["Service_Type"] = 8
        trackParams["Service_Scene"] = ""
        MbTrackHelper.trackExposure(pageAlias, "ETCWeChat_Service", "top_area", trackParams)

        v_title_bar.setRightBtnClickListener(object : PreventOverFastClickListener() {
            override fun onPerformClick(view: View) {
                MbTrackHelper.trackTapRegion(pageAlias, "ETCWeChat_Service", "top_area", trackParams)
                EtcHelper.contactCustomerService(mActivity)
            }
        })
        abnormalLayout = findViewById(R.id.ll_abnormal_view)
        val intent = intent
        // A missing extra becomes "", not the field's default "0".
        billStatus = intent?.getStringExtra("billStatus") ?: ""

        // as? yields null for a missing extra or one of another type. Either case shows a toast
        // and finishes without sending a request.
        loanBill = getIntent().getSerializableExtra("loan_bill") as? LoanBill
        if (loanBill != null) {
            loadBillDetail(true)
        } else {
            ToastManager.getInstance().show("未获取到账单信息")
            finish()
        }
    }

    /**
     * Does nothing for a null detail. Otherwise it keeps the detail for the tap handlers and fills
     * the status-specific views before the shared ones.
     */
    private fun renderBill(loanDetail: BillLoanDetailInfo?) {
        if (loanDetail != null) {
            this.loanDetail = loanDetail
            if ("0" == billStatus) {
                tv_bill_go_pay.visibility = View.VISIBLE
                // 最晚还款日期
                var planDate = System.currentTimeMillis()
                try {
                    planDate = loanDetail.planningRepayDate.toLong()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                tv_bill_repayment_status.text =
                    getString(R.string.the_latest_repay_date) + " " + DateFormats.dotDateFormat.format(
                        Date(planDate),
                    )
                tv_bill_repayment_status.setTextColor(resources.getColor(R.color.etc_color_222222))
                ll_pay_time.visibility = View.GONE
                // 判断是否逾期
                var dueTime = System.currentTimeMillis()
                try {
                    dueTime = loanDetail.planningRepayDate.toLong()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val rightNow = Calendar.getInstance()
                val currentTime = rightNow.timeInMillis
                // The overdue marker is shown only when the current time is strictly later than
                // the due time. This branch never hides it, so otherwise it keeps its state from
                // the layout.
                if (currentTime > dueTime) {
                    tv_bill_status.visibility = View.VISIBLE
                }
                // The abnormal-amount guide is offered only for status "0".
                showAbnormalBillGuide(loanDetail.exceptionAmount)
            } else if ("1" == billStatus) {
                tv_bill_go_pay.visibility = View.GONE
                tv_bill_repayment_status.setText(resources.getString(R.string.bill_status_has_repay))
                tv_bill_repayment_status.setTextColor(resources.getColor(R.color.color_457DFF))
                // Falls back to the current time when actualRepayDate does not parse.
                var actDate = System.currentTimeMillis()
                try {
                    actDate = loanDetail.actualRepayDate.toLong()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                tv_pay_time.text = DateFormats.dotDateFormat.format(Date(actDate))
                ll_pay_time.visibility = View.VISIBLE
                tv_bill_status.visibility = View.GONE
            }
            // The bill date is shown for every status, with the same fallback to the current time.
            var billDate = System.currentTimeMillis()
            try {
                billDate = loanDetail.billDate.toLong()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val feeDescription = feeDescription
            // The arrow icon appears only when there is a description to show, matching the click
            // handler, which does nothing otherwise.
            if (!feeDescription.isNullOrEmpty()) {
                setRightDrawable(tv_label_server_fee, R.drawable.icon_bill_info_more)
            }
            val penaltyFeeDescription = penaltyDescription
            if (!penaltyFeeDescription.isNullOrEmpty()) {
                setRightDrawable(tv_label_fine_fee, R.drawable.icon_bill_info_more)
            }
            tv_bill_create_time.text = DateFormats.dotDateFormat.format(Date(billDate))
            // Each amount string is put into R.string.money unchanged. Only a null or empty amount
            // is replaced by "0.00".
            tv_bill_amount.text = resources.getString(R.string.money, formatAmount(loanDetail.totalAmount))
            tv_road_amount.text = resources.getString(R.string.money, formatAmount(loanDetail.tradeAmount))
            tv_server_amount.text = resources.getString(R.string.money, formatAmount(loanDetail.fee))
            tv_fine_amount.text = resources.getString(R.string.money, formatAmount(loanDetail.penalty))
            tv_bill_abnormal_amount.text = resources.getString(R.string.money, formatAmount(loanDetail.exceptionAmount))
        }
    }

    /**
     * Does no rounding or parsing: "12.5" stays "12.5", and "" or null becomes "0.00".
     */
    private fun formatAmount(amount: String?): String {
        return if (TextUtils.isEmpty(amount)) "0.00" else amount!!
    }

    /**
     * The guide shows only when compareAmounts of the amount against "0" returns 1 and the cache
     * flag is not "true".
     */
    private fun showAbnormalBillGuide(exceptionAmount: String?) {
        val hasShowed = CacheStore.get<String>("show_error_bill_guide")
        if (EtcHelper.compareAmounts(exceptionAmount, "0") == 1 && "true" != hasShowed) {
            NewbieGuide.with(mActivity)
                .setLabel("abnormal_bill_guide")
                .addGuidePage(
                    GuidePage.newInstance()
                        .addHighLight(
                            abnormalLayout,
                            RelativeGuide(R.layout.guide_abnormal_bill_view, Gravity.TOP, 0),
                        ),
                )
                .a(300)
                .show()
            // The flag is written as soon as show is called, so the guide appears at most once,
            // however it is dismissed.
            CacheStore.put("show_error_bill_guide", "true")
        }
    }

    /**
     * 加载账单详情数据
     */
    private fun loadBillDetail(shouldShowDialog: Boolean) {
        // If loanBill were null, the request would go out with empty params, but setupView only
        // calls this when loanBill is set.
        val params = ArrayMap<String, String>()
        if (loanBill != null) {
            params["loanProjNo"] = loanBill!!.loanProjNo
            params["repaySchedId"] = loanBill!!.repaySchedId
            params["instId"] = loanBill!!.instId
        }
        /**
         * 加载对应的详情
         */
        val task = object : LoanBillDetailTask(mActivity) {
            override fun onSucceed(billLoanDetailInfo: BillLoanDetailInfo?) {
                super.onSucceed(billLoanDetailInfo)
                // Drops the response if the activity is finishing, so no views of a closing screen
                // are updated.
                if (ActivityUtils.isActivityFinishing(mActivity)) {
                    return
                }
                if (billLoanDetailInfo != null) {
                    renderBill(billLoanDetailInfo)
                } else {
                    ToastManager.getInstance().show("未获取到账单信息")
                }
            }

            // setupView passes true, so the first load shows the task's progress dialog.
            override fun isShowProgressDialog(): Boolean {
                return shouldShowDialog
            }
        }
        task.execute(RequestParams(params))
    }

    override fun getTitleResourceId(): Int {
        return R.string.bill_detail_info
    }

    override fun getContentViewLayout(): Int {
        return R.layout.activity_bill_detail_kt
    }

    override fun registerListeners() {
        super.registerListeners()

        tv_road_amount.setOnClickListener {
            val intent = Intent(mActivity, BillTrafficRecordActivity::class.java)
            if (loanBill != null) {
                // The cast selects the Serializable putExtra overload. The receiving screen gets
                // the same bill and status this screen was opened with.
                intent.putExtra("loan_bill", loanBill as Serializable)
                intent.putExtra("billStatus", billStatus)
                BillTrafficRecordActivity.start(mActivity, intent)
            } else {
                ToastManager.getInstance().show("未获取到账单信息")
            }
            MbTrackHelper.trackTap(
                pageAlias,
                "road_toll",
            )
        }

        // Without a description the tap does nothing, which matches the missing arrow icon from
        // renderBill.
        tv_label_server_fee.setOnClickListener {
            val feeDescription = feeDescription
            if (!feeDescription.isNullOrEmpty()) {
                showInfoDialog("服务费说明", feeDescription)
            }
        }
        tv_label_fine_fee.setOnClickListener {
            val penaltyFeeDescription = penaltyDescription
            if (!penaltyFeeDescription.isNullOrEmpty()) {
                showInfoDialog("逾期罚款说明", penaltyFeeDescription)
            }
        }

        // Opens the error screen only once loanDetail exists; before the detail response arrives
        // it shows a toast.
        tv_bill_abnormal_amount.setOnClickListener {
            val intent = Intent(mActivity, BillTrafficErrorActivity::class.java)
            if (loanDetail != null) {
                intent.putExtra("bill_load_detail", loanDetail as Serializable)
                intent.putExtra("billStatus", billStatus)
                BillTrafficErrorActivity.startActivity(mActivity, intent)
            } else {
                ToastManager.getInstance().show("未获取到账单详情")
            }
            MbTrackHelper.trackTap(
                pageAlias,
                "frozen_capital",
            )
        }
        // The order request is sent for any status. The tap is tracked only for status "0", the
        // only status in which renderBill shows this button.
        tv_bill_go_pay.setOnClickListener {
            requestRepayOrder()
            if ("0" == billStatus) {
                MbTrackHelper.trackTap(
                    pageAlias,
                    "etc_bill_click_detail_pay",
                )
            }
        }
    }

    /**
     * setCompoundDrawables uses the drawable's own bounds, so without setBounds the icon would
     * have zero size. Any exception is only printed, and the label stays without an icon.
     */
    private fun setRightDrawable(textView: TextView, @DrawableRes drawable: Int) {
        try {
            val moreIcon = mActivity.resources.getDrawable(drawable)
            moreIcon.setBounds(
                0,
                0,
                moreIcon.minimumWidth,
                moreIcon.minimumHeight,
            )
            textView.setCompoundDrawables(null, null, moreIcon, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Touching outside the dialog cancels it. The key listener returns false, so key events are
     * not consumed here. The neutral button has an empty handler.
     */
    private fun showInfoDialog(title: String, message: String) {
        val alertDialog = HcbDialog()
        alertDialog.setCanceledOnTouchOutside(true)
        alertDialog.setTitle(title)
            .setMessage(message)
            .setOnKeyListener { _, _, _ -> false }
            .setNeutralButton(R.string.know) { _, _ -> }
            .show(mActivity)
    }

    /**
     * Builds the task first, then checks the ids. If either id is empty, it shows a toast and
     * returns without sending anything. If loanBill is null, the request goes out with empty
     * params.
     */
    private fun requestRepayOrder() {
        val requestOrderNoTask = object : RequestOrderNoTask(mActivity) {
            override fun onSucceed(repayOrderInfo: RepayOrderInfo?) {
                super.onSucceed(repayOrderInfo)
                // 判断activity是否被销毁
                if (ActivityUtils.isActivityFinishing(mActivity)) {
                    return
                }
                // A null order info is ignored silently, with no toast.
                if (repayOrderInfo != null) {
                    // 开始还款
                    WalletPayHelper.startPay(
                        mActivity,
                        repayOrderInfo.orderNo,
                        repayOrderInfo.amount,
                        repayOrderInfo.source,
                        "",
                        null,
                    )
                }
            }
        }
        val params = ArrayMap<String, String>()
        if (loanBill != null) {
            params["loanProjNo"] = loanBill!!.loanProjNo
            // The bill's instId is sent under the key "installIds".
            params["installIds"] = loanBill!!.instId
            if (TextUtils.isEmpty(loanBill!!.loanProjNo) || TextUtils.isEmpty(loanBill!!.instId)) {
                ToastManager.getInstance().show("支付信息为空")
                return
            }
        }
        requestOrderNoTask.execute(RequestParams(params))
    }

    /**
     * The alias depends on billStatus, so it only reflects the intent once setupView has stored
     * the extra. A missing status ("") maps to the finished-repay alias.
     */
    override fun getPageAlias(): String {
        if ("0" == billStatus) {
            return "etc_bill_wait_repay_detail"
        }
        return "etc_bill_finish_repay_detail"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 10000 is handled; results for any other request code are ignored.
        if (requestCode == 10000) {
            if (resultCode == Activity.RESULT_OK) {
                // 发出还款成功通知
                UIMessageCenter.getInstance().notifyBillPaySuccessMsg()
                // 跳转支付成功页面
                val intent = Intent(mActivity, BillPaySuccessActivity::class.java)
                BillPaySuccessActivity.startActivity(mActivity, intent)
                // After the success screen starts, this screen finishes, so going back from the
                // success screen does not return here.
                finish()
            } else {
                ToastManager.getInstance().show("还款支付失败")
            }
        }
    }
}
