/*
 * Screen in the card-cancellation flow where the user sees the address to mail items back to,
 * copies it, picks an express company, enters a tracking number and submits them. setupView
 * renders the tip text, takes the clipboard service, sets the step indicator and starts loading
 * the return address. The return-address container is revealed and filled only on a successful
 * load. registerListener wires the copy, company picker, back and next buttons; next validates,
 * submits, and on success opens ReceiverActivity with the order id. Both network tasks are kept in
 * fields so onDestroyView can cancel them, and the order id must arrive through newInstance.
 */
package com.solnorix.etc.module.cancelcard.apply.fragment

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.solnorix.etc.http.ResponseCallback
import com.solnorix.etc.ktx.BaseFragment
import com.solnorix.etc.ktx.showBottomSelector
import com.solnorix.etc.module.cancelcard.apply.ReceiverActivity
import com.solnorix.etc.module.cancelcard.bean.SendBackInfoBean
import com.solnorix.etc.module.cancelcard.helper.CancelCardDialogs
import com.solnorix.etc.module.cancelcard.helper.CancelNavigator
import com.solnorix.etc.module.cancelcard.helper.ServiceModeChecker
import com.solnorix.etc.module.cancelcard.task.QuerySendBackInfoTask
import com.solnorix.etc.module.cancelcard.task.UpdateReturnExpressTask
import com.solnorix.etc.widget.ClearEditText
import com.solnorix.etc.widget.PreventOverFastClickListener
import com.solnorix.etccommon.helper.ActivityUtils
import com.solnorix.etccommon.helper.showToast
import com.solnorix.phantom.plugin.etc.R
import com.solnorix.utils.text.StringUtils
import com.solnorix.wlresources.widget.step.HcbStepIndicator

/**
 * 填写寄回快递信息
 */
class SendBackFragment : BaseFragment() {

    /**
     * Read from the arguments in analyzeBundle; while it is null, validate blocks submission.
     */
    private var mOrderId: String? = null

    /** 剪贴板 */
    private var mClipboardManager: ClipboardManager? = null

    /** 弹框 */
    private var mDialog: Dialog? = null

    var mInfoTask: QuerySendBackInfoTask? = null
    var mTask: UpdateReturnExpressTask? = null
    /**
     * Last chosen express-company position, handed back to the selector so it reopens on that
     * choice; null until the user picks one.
     */
    var mSelectIndex: Int? = null

    override fun analyzeBundle() {
        // The key must match the one written in newInstance, and the !! throws if the fragment was
        // built without arguments.
        mOrderId = arguments!!.getString("trans_cancel_order")
    }

    override fun generateLayoutId(): Int {
        return R.layout.fragment_send_back
    }

    override fun setupView() {
        super.setupView()
        if (ActivityUtils.isActivityFinishing(activity)) {
            return
        }
        // The fromHtml overload that takes a mode flag exists only from API 24, so older devices
        // use the single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            requireView().findViewById<TextView>(R.id.tvSendBackTips)!!.text =
                Html.fromHtml(context!!.getString(R.string.send_back_tips), Html.FROM_HTML_MODE_LEGACY)
        } else {
            requireView().findViewById<TextView>(R.id.tvSendBackTips)!!.text =
                Html.fromHtml(context!!.getString(R.string.send_back_tips))
        }
        mClipboardManager =
            context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        showStepIndicatorUI()
        remoteSendBackInfo()
    }

    /** 展示StepIndicator UI */
    private fun showStepIndicatorUI() {
        ServiceModeChecker.isModeFour()
        val steps = resources.getStringArray(R.array.step_switch_device)

        requireView().findViewById<HcbStepIndicator>(R.id.stepIndicatorSwitch)!!.setSteps(*steps)
        // Marks index 1 of the switch-device step list as the current step for this screen.
        requireView().findViewById<HcbStepIndicator>(R.id.stepIndicatorSwitch)!!.setCurrentStep(1)
    }

    private fun remoteSendBackInfo() {
        // Only success is handled here, so the container stays hidden unless the address info
        // loads.
        mInfoTask =
            CancelCardDialogs.fetchSendBackInfo(activity, object : ResponseCallback<SendBackInfoBean> {
                override fun onSucceed(infoBean: SendBackInfoBean?) {
                    requireView().findViewById<LinearLayout>(R.id.llSendBackContainer)!!.visibility =
                        View.VISIBLE
                    showSendBackInfo(infoBean)
                }
            })
    }

    private fun next(aOrderId: String?) {
        // Builds the request body: a null order id becomes an empty string, and the company is
        // whatever text the selector last wrote into tvExpressCompany.
        val map = hashMapOf<String, Any?>()
        map["cancelOrderId"] = aOrderId ?: ""
        map["returnExpressCompany"] = requireView().findViewById<TextView>(R.id.tvExpressCompany)!!.text.toString()
        map["returnExpressNumber"] = requireView().findViewById<ClearEditText>(R.id.etExpressNo)!!.text.toString()
        mTask = CancelCardDialogs.submitStringRequest(activity, map, object : ResponseCallback<String> {
            override fun onSucceed(o: String?) {
                // 填写邮寄单号成功
                gotoSuccessUI()
            }
        })
    }

    private fun showSendBackInfo(infoBean: SendBackInfoBean?) {
        // The load callback can arrive after the activity starts finishing, so the views are left
        // alone then.
        if (ActivityUtils.isActivityFinishing(activity)) {
            return
        }

        // A null bean leaves all three fields empty.
        requireView().findViewById<TextView>(R.id.tvSendBackName)!!.text = infoBean?.name
        requireView().findViewById<TextView>(R.id.tvSendBackPhone)!!.text = infoBean?.phone
        requireView().findViewById<TextView>(R.id.tvSendBackAddress)!!.text = infoBean?.address
    }

    override fun registerListener() {
        super.registerListener()
        requireView().findViewById<TextView>(R.id.tvSendBackInfoCopy)!!.setOnClickListener(object :
            PreventOverFastClickListener() {
            override fun onPerformClick(view: View?) {
                // Copies whatever is displayed, joined by two spaces; for name "A", phone "1" and
                // address "X" the clip is "A  1  X", and before the load finishes it is just the
                // separators.
                val contentBuilder = StringBuffer()
                contentBuilder.append(requireView().findViewById<TextView>(R.id.tvSendBackName)!!.text).append("  ")
                    .append(requireView().findViewById<TextView>(R.id.tvSendBackPhone)!!.text).append("  ")
                    .append(requireView().findViewById<TextView>(R.id.tvSendBackAddress)!!.text)
                val clipData = ClipData.newPlainText(
                    "ExpressInfo", contentBuilder.toString()
                )
                mClipboardManager?.setPrimaryClip(clipData)
                showToast(R.string.already_copy_send_info)
            }

        })

        requireView().findViewById<TextView>(R.id.tvExpressCompany)!!.setOnClickListener(object :
            PreventOverFastClickListener() {
            override fun onPerformClick(view: View?) {
                activity?.run {
                    // The callback records the chosen position and shows its label, which validate
                    // later checks is non-empty.
                    showBottomSelector(mSelectIndex) { content: String, curIndex: Int ->
                        this@SendBackFragment.mSelectIndex = curIndex;
                        requireView().findViewById<TextView>(R.id.tvExpressCompany)!!.text = content
                    }
                }
            }
        })

        requireView().findViewById<Button>(R.id.btnBack)!!.setOnClickListener(object :
            PreventOverFastClickListener() {
            override fun onPerformClick(view: View?) {
                // The dialog is kept in a field so its own button listener can dismiss it; the
                // positive button dismisses and then runs CancelNavigator.cancelCard, the negative
                // only dismisses.
                mDialog = CancelCardDialogs.showSwitchDebitDialog(activity,
                    object : PreventOverFastClickListener() {
                        override fun onPerformClick(view: View?) {
                            when (view?.id) {
                                R.id.btn_dialog_negative -> {
                                    mDialog?.dismiss()
                                }

                                R.id.btn_dialog_positive -> {
                                    mDialog?.dismiss()
                                    CancelNavigator.cancelCard()
                                }
                            }
                        }
                    }
                )
            }
        })

        requireView().findViewById<Button>(R.id.btnNext)!!.setOnClickListener(object :
            PreventOverFastClickListener() {
            override fun onPerformClick(view: View?) {
                if (validate()) {
                    next(mOrderId)
                }
            }
        })
    }

    /**
     * Checks run in order and stop at the first failure with its toast: order id, then company,
     * then tracking number.
     */
    fun validate(): Boolean {
        if (mOrderId == null) {
            showToast(R.string.order_info_null)
            return false
        }

        if (StringUtils.isEmpty(requireView().findViewById<TextView>(R.id.tvExpressCompany)!!.text.toString())) {
            showToast(R.string.tips_choice_express_company)
            return false
        }

        if (StringUtils.isEmpty(requireView().findViewById<ClearEditText>(R.id.etExpressNo)!!.text.toString())) {
            showToast(R.string.tips_input_express_no)
            return false
        }

        return true
    }

    private fun gotoSuccessUI() {
        // The !! throws if the fragment is no longer attached when the submit succeeds.
        ReceiverActivity.start(activity!!, mOrderId)
    }

    /**
     * Cancels pending tasks so their callbacks do not call requireView on a destroyed view, which
     * would throw.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mTask?.cancelCurTask()
        mTask = null
        mInfoTask?.cancelCurTask()
        mInfoTask = null
        mDialog = null
    }

    companion object {
        /**
         * Stores the order id under the same key analyzeBundle reads; a null id is stored as is
         * and later rejected by validate.
         */
        fun newInstance(orderId: String?): SendBackFragment {
            return SendBackFragment().apply {
                val args = Bundle()
                args.putString("trans_cancel_order", orderId)
                arguments = args
            }
        }
    }

}
