/*
 * Shows the amount owed for a cancel-card order and lets the user pay it through WalletPayHelper.
 * The order id and an optional PayOrderInfo arrive as arguments from newInstance and are read back
 * in analyzeBundle. setupView draws the step indicator and then either shows the passed pay info
 * or fetches it through CancelCardHelper.queryPayOrder. It also loads the reopen-rule config that
 * fills the reopen panel. The pay button starts a wallet payment from mPayOrder, and a successful
 * result in onActivityResult opens a mode-dependent result screen and finishes the activity.
 * onDestroyView cancels the pending query task held in mTask.
 */
package com.solnorix.etc.module.cancelcard.apply.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.collection.ArrayMap
import com.solnorix.common.toast.ToastManager
import com.solnorix.phantom.plugin.etc.R as EtcR
import com.solnorix.etc.http.ResultCallback
import com.solnorix.etc.http.task.ErrorCode
import com.solnorix.etc.http.task.ReOpenInfoTask
import com.solnorix.etc.http.task.RequestParams
import com.solnorix.etc.ktx.BaseFragment
import com.solnorix.etc.model.entities.ReOpenInfo
import com.solnorix.etc.module.cancelcard.bean.CancelSubmitInfo
import com.solnorix.etc.module.cancelcard.bean.PayOrderInfo
import com.solnorix.etc.module.cancelcard.helper.CancelCardHelper
import com.solnorix.etc.module.cancelcard.helper.CancelNavigator
import com.solnorix.etc.module.cancelcard.helper.ServiceModeChecker
import com.solnorix.etc.module.cancelcard.task.CancelPayOrderTask
import com.solnorix.etc.track.EtcTrackHelper
import com.solnorix.etc.utils.DialogUtils
import com.solnorix.etc.utils.WalletPayHelper
import com.solnorix.etc.widget.PreventOverFastClickListener
import com.solnorix.etccommon.helper.ActivityUtils
import com.solnorix.etccommon.helper.showToast
import com.solnorix.phantom.plugin.etc.R
import com.solnorix.wlresources.widget.step.HcbStepIndicator

class ConfirmMoneyFragment : BaseFragment() {

    private var mOrderId: String? = null
    /**
     * Stays null until it comes from the arguments or a query succeeds. Until then, pay() does
     * nothing.
     */
    private var mPayOrder: PayOrderInfo? = null
    /**
     * Holds the pending pay-order query so that onDestroyView can cancel it.
     */
    var mTask: CancelPayOrderTask? = null
    var mDialog: Dialog? = null

    companion object {
        /**
         * The bundle keys must match the ones analyzeBundle reads. putSerializable requires
         * PayOrderInfo to be Serializable.
         */
        fun newInstance(orderId: String?, info: PayOrderInfo?): ConfirmMoneyFragment {
            val fragment = ConfirmMoneyFragment()
            val bundle = Bundle()
            bundle.putString("trans_cancel_order", orderId)
            bundle.putSerializable("trans_common_pay_info", info)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun analyzeBundle() {
        mOrderId = arguments?.getString("trans_cancel_order")
        // The nullable cast yields null when the key is absent, which sends setupView down the
        // network-query path.
        mPayOrder = arguments?.getSerializable("trans_common_pay_info") as PayOrderInfo?
    }

    override fun setupView() {
        super.setupView()
        // If the activity is already finishing, the screen draws nothing and starts no requests.
        if (ActivityUtils.isActivityFinishing(activity)) {
            return
        }

        showStepIndicatorUI()
        if (mPayOrder == null) {
            remoteMoneyInfo(mOrderId)
        } else {
            showPayOrderUi(mPayOrder)
        }
        // The rule config is requested on every setupView, whether or not the pay info was passed
        // in, and shows a progress dialog.
        getReOpenRule(true)
    }

    /**
     * 获取重开功能相关规则
     */
    private fun getReOpenRule(showProgressDialog: Boolean) {
        val map = ArrayMap<String, String>()
        map["key"] = "cancel.card.reopen.activity.rule.config"
        object : ReOpenInfoTask(activity) {
            override fun isShowProgressDialog(): Boolean {
                return showProgressDialog
            }

            override fun onSucceed(o: ReOpenInfo?) {
                super.onSucceed(o)
                handleReOpenInfo(o)
            }

            protected fun handleReOpenInfo(info: ReOpenInfo?) {
                // The response can arrive after the screen has closed, so it is dropped when the
                // activity is finishing.
                if (ActivityUtils.isActivityFinishing(mActivity)) {
                    return
                }

                if (info != null) {
                    showRule(info)
                } else {
                    ToastManager.getInstance().show("未获取到\"重开活动规则配置\"信息")
                }
            }
        }.execute(RequestParams(map))
    }

    private fun showRule(info: ReOpenInfo?) {
        info?.let {
            // opened is compared as the string "true". Any other value hides the reopen panel.
            if (it.opened == "true") {
                //可见
                EtcTrackHelper.track("show_pay_reopen_tip")
                view!!.findViewById<LinearLayout>(EtcR.id.ll_reopen_info).visibility = View.VISIBLE
            } else {
                //不可见
                view!!.findViewById<LinearLayout>(EtcR.id.ll_reopen_info).visibility = View.GONE
            }

            // Fills up to three rule rows in order: row one uses only to, row two uses from and
            // to, and row three uses only from. Rows without a matching entry keep their layout
            // text, and entries past the third are ignored. For example, a list of two fills rows
            // one and two and leaves row three untouched. The title always takes the first entry's
            // amount.
            if (it.timeRuleList != null) {
                if (it.timeRuleList.size > 0) {
                    view!!.findViewById<TextView>(EtcR.id.reopen_text_one_day).text =
                        resources.getString(
                            R.string.reopen_rule_text_day_1,
                            it.timeRuleList[0].to
                        )
                    view!!.findViewById<TextView>(EtcR.id.reopen_text_one_amount).text =
                        resources.getString(
                            R.string.reopen_rule_text_amount,
                            it.timeRuleList[0].amount
                        )
                    view!!.findViewById<TextView>(EtcR.id.reopen_title).text =
                        resources.getString(
                            R.string.reopen_rule_title,
                            it.timeRuleList[0].amount
                        )
                }
                if (it.timeRuleList.size > 1) {
                    view!!.findViewById<TextView>(EtcR.id.reopen_text_two_day).text =
                        resources.getString(
                            R.string.reopen_rule_text_day_2,
                            it.timeRuleList[1].from,
                            it.timeRuleList[1].to
                        )
                    view!!.findViewById<TextView>(EtcR.id.reopen_text_two_amount).text =
                        resources.getString(
                            R.string.reopen_rule_text_amount,
                            it.timeRuleList[1].amount
                        )
                }
                if (it.timeRuleList.size > 2) {
                    view!!.findViewById<TextView>(EtcR.id.reopen_text_three_day).text =
                        resources.getString(
                            R.string.reopen_rule_text_day_3,
                            it.timeRuleList[2].from
                        )
                    view!!.findViewById<TextView>(EtcR.id.reopen_text_three_amount).text =
                        resources.getString(
                            R.string.reopen_rule_text_amount,
                            it.timeRuleList[2].amount
                        )
                }
            }
        }
    }


    private fun showStepIndicatorUI() {
        // Mode one is checked first, so it wins if both checks are true. The default is the short
        // cancel steps at position 2. Mode one uses the full cancel steps at position 3, and mode
        // four uses the switch-device steps at position 0.
        val isModeOne = ServiceModeChecker.isModeOne()
        val isModeFour = ServiceModeChecker.isModeFour()
        var stepString = resources.getStringArray(R.array.step_cancel_short)
        var curPosition = 2
        if (isModeOne) {
            stepString = resources.getStringArray(R.array.step_cancel)
            curPosition = 3
        } else if (isModeFour) {
            curPosition = 0
            stepString = resources.getStringArray(R.array.step_switch_device)
        }
        view!!.findViewById<HcbStepIndicator>(EtcR.id.stepIndicatorSwitch).apply {
            setSteps(*stepString)
            setCurrentStep(curPosition)
        }
    }

    private fun remoteMoneyInfo(orderId: String?) {
        // Kept in mTask so onDestroyView can cancel the request if the view goes away first.
        mTask = CancelCardHelper.queryPayOrder(activity, orderId,
            object : ResultCallback<PayOrderInfo?> {
                override fun onFailed(error: ErrorCode?) {
                    error?.let {
                        // Only error code 20010054 opens a dialog. Every other code shows its
                        // message as a toast, and a null error is ignored.
                        when (it.code) {
                            "20010054" -> {
                                mDialog = DialogUtils.showMergeAccountDialog(
                                    activity, it.message,
                                    activity?.getString(R.string.re_submit), object :
                                        PreventOverFastClickListener() {
                                        override fun onPerformClick(clickView: View?) {
                                            // The positive button goes to re-submission. Any click
                                            // on the dialog then finishes the activity.
                                            when (clickView?.id) {
                                                R.id.btn_dialog_positive -> CancelNavigator.gotoReSubmit()
                                            }
                                            activity?.finish()
                                        }
                                    })

                                // The dialog cannot be dismissed with back or an outside touch, so
                                // the user must press one of its buttons.
                                mDialog?.setCancelable(false)
                                mDialog?.setCanceledOnTouchOutside(false)
                            }
                            else -> showToast(it.message)
                        }
                    }
                }

                override fun onSucceed(info: PayOrderInfo?) {
                    // If the query finishes after the activity has started finishing, the result
                    // is not stored or shown.
                    if (ActivityUtils.isActivityFinishing(activity)) {
                        return
                    }
                    mPayOrder = info
                    showPayOrderUi(mPayOrder)
                }
            })
    }

    private fun showPayOrderUi(payOrder: PayOrderInfo?) {
        payOrder?.let {
            // The description and fee-type views become visible only when their text is non-empty.
            // Otherwise they keep their layout visibility.
            if (!TextUtils.isEmpty(it.description)) {
                view!!.findViewById<TextView>(EtcR.id.tvMoneyTips).run {
                    visibility = View.VISIBLE
                    text = it.description
                }
            }
            if (!TextUtils.isEmpty(it.feeType)) {
                view!!.findViewById<TextView>(EtcR.id.tvMoneyTitle).run {
                    visibility = View.VISIBLE
                    text = it.feeType
                }
            }
        }
        // The amount line is set in every case, outside the null check above, so a null payOrder
        // passes a null amount to the format string.
        val amount = payOrder?.amount
        view!!.findViewById<TextView>(EtcR.id.tvMoney).text =
            getString(R.string.deposit_pay_amount, amount)
    }

    override fun generateLayoutId(): Int {
        return R.layout.fragment_confirm_money
    }

    override fun registerListener() {
        super.registerListener()
        // PreventOverFastClickListener wraps the click, and onPerformClick records the tracking
        // label before starting payment.
        view!!.findViewById<Button>(EtcR.id.btnGoPay).setOnClickListener(object :PreventOverFastClickListener(){
            override fun onPerformClick(clickView: View?) {
                EtcTrackHelper.track("label_logout_card_payoff_next")
                pay()
            }
        })
    }

    private fun pay() {
        // Does nothing while the pay info is still loading or failed to load. Trade number, amount
        // and source id all come from the same mPayOrder.
        if (mPayOrder != null) {
            val tradeNo = mPayOrder!!.tradeNo
            val amount = mPayOrder!!.amount
            val sourceId = mPayOrder!!.sourceId
            WalletPayHelper.startPay(activity, tradeNo, amount, sourceId, "", null)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 10000 with non-null data is handled, so any other result, including
        // RESULT_OK with null data, is ignored. RESULT_OK leads to the success screen, and every
        // other result code shows the pay-failed toast.
        if (requestCode == 10000 && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                gotoSuccessUI()
            } else {
                showToast(R.string.toast_pay_fail)
            }
        }
    }

    private fun gotoSuccessUI() {
        // Mode four goes to the switch-device success screen. Every other mode goes to the cancel
        // result screen with a submit info that carries only the order id.
        if (ServiceModeChecker.isModeFour()) {
            CancelNavigator.gotoSwitchDeviceSuccess(activity, mOrderId)
        } else {
            val submitInfo = CancelSubmitInfo()
            submitInfo.orderId = mOrderId
            CancelNavigator.gotoCancelResult(
                activity,
                0,
                submitInfo,
                2,
                false
            )
        }
        // Both branches finish this activity, which removes the pay screen from the back stack
        // once payment succeeds.
        activity?.finish()
    }

    override fun getPageAlias(): String {
        return "aftersale_paymoney"
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the pending pay-order query and clears both references when the view is torn
        // down.
        if (mTask != null) {
            mTask?.cancelCurTask()
            mTask = null
        }
        mDialog = null
    }
}
