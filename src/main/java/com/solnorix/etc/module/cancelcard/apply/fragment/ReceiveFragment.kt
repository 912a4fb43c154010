/*
 * Collects return-delivery details (receiver name, phone, region and street address) for a
 * card-cancel order and submits them. On setup it shows the step indicator and fetches saved
 * receiver info to prefill the fields. The region comes from a picker activity whose result fills
 * mProvice, mCity and mRegion, which next later reads. Submitting runs validate, then sends the
 * fields through CancelCardDialogs; on success it opens the result screen and finishes the host.
 * Both tasks are kept so onDestroyView can cancel them.
 */
package com.solnorix.etc.module.cancelcard.apply.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.solnorix.phantom.plugin.etc.R.id as ViewIds
import com.solnorix.etc.http.ResponseCallback
import com.solnorix.etc.ktx.BaseFragment
import com.solnorix.etc.ktx.checkMobileNotValid
import com.solnorix.etc.ktx.showEditView
import com.solnorix.etc.module.cancelcard.bean.CancelSubmitInfo
import com.solnorix.etc.module.cancelcard.bean.ReceiveInfoBean
import com.solnorix.etc.module.cancelcard.helper.CancelCardDialogs
import com.solnorix.etc.module.cancelcard.helper.CancelNavigator
import com.solnorix.etc.module.cancelcard.helper.ServiceModeChecker
import com.solnorix.etc.module.cancelcard.task.QueryReceiveInfoTask
import com.solnorix.etc.module.cancelcard.task.UpdateReceiveExpressTask
import com.solnorix.etc.module.common.region.ExpressRegionSelectActivity
import com.solnorix.etc.widget.ClearEditText
import com.solnorix.etc.widget.PreventOverFastClickListener
import com.solnorix.etccommon.helper.ActivityUtils
import com.solnorix.etccommon.helper.showToast
import com.solnorix.phantom.plugin.etc.R
import com.solnorix.utils.text.StringUtils
import com.solnorix.wlresources.widget.step.HcbStepIndicator
import java.util.HashMap

class ReceiveFragment : BaseFragment() {

    /**
     * Order id read from arguments, sent as cancelOrderId and passed to the result screen; while
     * null, validate refuses submission.
     */
    private var mOrderId: String? = null
    /**
     * Region parts are set only by a region-picker result in onActivityResult and read in next;
     * they stay null until the user picks a region.
     */
    private var mProvice: String? = null
    private var mCity: String? = null
    private var mRegion: String? = null

    /**
     * Kept so onDestroyView can cancel the submit; each submit replaces the reference.
     */
    var mTask: UpdateReceiveExpressTask? = null
    var mInfoTask: QueryReceiveInfoTask? = null

    override fun analyzeBundle() {
        // Relies on arguments being set, as newInstance does; with no Bundle this throws.
        mOrderId = arguments!!.getString("trans_cancel_order")
    }

    override fun setupView() {
        super.setupView()

        // Skips the indicator setup and the fetch when the host is closing.
        if (ActivityUtils.isActivityFinishing(activity)) return

        showStepIndicatorUI()
        remoteReceiveExpressInfo()
    }

    private fun showStepIndicatorUI() {
        ServiceModeChecker.isModeFour()
        val labels = resources.getStringArray(R.array.step_switch_device)
        view!!.findViewById<HcbStepIndicator>(
                        ViewIds.stepIndicatorSwitch).setSteps(*labels)

        // Marks step 2 of the labels just loaded as the current one.
        view!!.findViewById<HcbStepIndicator>(
                        ViewIds.stepIndicatorSwitch).setCurrentStep(2)
    }

    private fun remoteReceiveExpressInfo() {
        // The returned task is kept for cancellation; on success the response prefills the
        // receiver fields.
        mInfoTask = CancelCardDialogs.fetchReceiveInfo(activity, mOrderId, object : ResponseCallback<ReceiveInfoBean> {
            override fun onSucceed(data: ReceiveInfoBean?) {
                fillReceiverInfo(data)
            }

        })
    }

    private fun fillReceiverInfo(bean: ReceiveInfoBean?) {
        // The fetch completes later, so the host may be finishing by then; the fields are left
        // untouched in that case.
        if (ActivityUtils.isActivityFinishing(activity)) return

        view!!.findViewById<ClearEditText>(ViewIds.etReceiverName)!!.showEditView(bean?.returnUser)
        view!!.findViewById<ClearEditText>(ViewIds.etReceiverPhone)!!.showEditView(bean?.returnMobile)
        view!!.findViewById<ClearEditText>(ViewIds.etReceiverAddress)!!.showEditView(bean?.returnAddress)
    }

    private fun next(aOrderId: String?) {
        val param = HashMap<String, Any>()
        // Null becomes an empty string, though the submit button only calls next after validate
        // has rejected a null id.
        param["cancelOrderId"] = aOrderId ?: ""
        param["receiveName"] = view!!.findViewById<ClearEditText>(ViewIds.etReceiverName).text.toString()
        param["receiveMobile"] = view!!.findViewById<ClearEditText>(ViewIds.etReceiverPhone).text.toString()
        // Region keys are left out while no region has been picked, rather than sent as null.
        mProvice?.run { param["receiveProvince"] = this }
        mCity?.run { param["receiveCity"] = this }
        mRegion?.run { param["receiveRegion"] = this }
        param["receiveDetailAddr"] = view!!.findViewById<ClearEditText>(ViewIds.etReceiverAddress).text.toString()

        mTask = CancelCardDialogs.submitVoidRequest(activity, param, object : ResponseCallback<Void> {
            override fun onSucceed(data: Void?) {
                onCancelSucceed(data)
            }
        })
    }

    private fun onCancelSucceed(data: Void?) {
        gotoSuccessUI()
    }

    override fun registerListener() {
        super.registerListener()

        view!!.findViewById<TextView>(ViewIds.tvReceiverArea).setOnClickListener(object : PreventOverFastClickListener() {
            override fun onPerformClick(v: View) {
                val intent = Intent(activity, ExpressRegionSelectActivity::class.java)
                startActivityForResult(intent, REQUEST_REGION_CODE)

            }
        })

        view!!.findViewById<Button>(ViewIds.btnSubmit).setOnClickListener(object : PreventOverFastClickListener() {
            override fun onPerformClick(v: View) {
                // validate shows its own toast on failure, so a failed check just stops here.
                if (!validate()) return

                next(mOrderId)
            }
        })
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a single toast: order id,
     * name, phone present, phone format, area text, detail address. For example, a blank name plus
     * a malformed phone shows only the name hint.
     */
    fun validate(): Boolean {
        if (mOrderId == null) {
            showToast(R.string.order_info_null)
            return false
        }
        if (StringUtils.isEmpty(view!!.findViewById<ClearEditText>(
                ViewIds.etReceiverName).text.toString())) {
            showToast(R.string.hint_receive_name)
            return false
        }
        val phone = view!!.findViewById<ClearEditText>(ViewIds.etReceiverPhone).text.toString()
        if (StringUtils.isEmpty(phone)) {
            showToast(R.string.hint_receive_phone)
            return false
        }
        if (phone.checkMobileNotValid()) {
            showToast(R.string.mobile_error)
            return false
        }
        // The area is judged by the text shown on screen, not by mProvice, mCity or mRegion.
        if (StringUtils.isEmpty(view!!.findViewById<TextView>(
                ViewIds.tvReceiverArea).text.toString())) {
            showToast(R.string.tips_receipt_area)
            return false
        }
        if (StringUtils.isEmpty(view!!.findViewById<ClearEditText>(
                ViewIds.etReceiverAddress).text.toString())) {
            showToast(R.string.hint_receiver_address)
            return false
        }
        return true
    }

    private fun gotoSuccessUI() {
        val submitInfo = CancelSubmitInfo()

        submitInfo.orderId = mOrderId

        // Hands only the order id to the result screen, then finishes the host activity so going
        // back does not return to this form.
        CancelNavigator.openSubmitResult(activity, 0,
                submitInfo, 1, false)

        activity?.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Cancels an in-flight query or submit so its success callback does not run after the view is gone.
        mTask?.cancelCurTask()
        mTask = null
        mInfoTask?.cancelCurTask()
        mInfoTask = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful region-picker result carrying data is applied; a cancelled picker
        // leaves the earlier values.
        if (resultCode == Activity.RESULT_OK
                && requestCode == REQUEST_REGION_CODE && data != null) {
            val address = data.getStringExtra("address")
            // A missing province or city becomes an empty string; for example province P, city C
            // and no area give mRegion C.
            mProvice = data.getStringExtra("province") ?: ""
            mCity = data.getStringExtra("city") ?: ""
            // Without an area the city stands in for the region
            mRegion = data.getStringExtra("area") ?: mCity
            // The label changes only for a non-empty address, so the stored parts can change while
            // the shown text stays as before.
            if (StringUtils.isNotEmpty(address)) {
                view!!.findViewById<TextView>(ViewIds.tvReceiverArea).text = address
            }
        }
    }

    override fun generateLayoutId(): Int = R.layout.fragment_receive

    companion object {

        /**
         * Matches onActivityResult to the region picker started in registerListener.
         */
        private const val REQUEST_REGION_CODE = 9528

        /**
         * Stores the order id under the key analyzeBundle reads; a null id is accepted here but
         * later blocks submission.
         */
        fun newInstance(curOrder: String?): ReceiveFragment {
            val bundle = Bundle()
            bundle.putString("trans_cancel_order", curOrder)

            val fragment = ReceiveFragment()
            fragment.arguments = bundle

            return fragment
        }
    }
}
