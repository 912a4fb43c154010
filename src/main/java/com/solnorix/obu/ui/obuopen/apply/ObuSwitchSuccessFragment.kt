/*
 * Shows the result page after an OBU switch, reading everything from the shared occupy view model.
 * The OBU number and pledge status are set once in setupView. Plate, card and the title variants
 * follow the obuSwitchItem LiveData. Tapping finish returns RESULT_OK to the caller with the card
 * number.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.solnorix.etc.channel.channelToCardName
import com.solnorix.obu.ui.AppResources.IdRes
import com.solnorix.obu.ui.AppResources.LayoutRes
import com.solnorix.obu.ui.obuopen.base.BaseObuFragment
import com.solnorix.obu.ui.obuopen.bean.getDisplayTextByColorString

class ObuSwitchSuccessFragment : BaseObuFragment() {
    override fun generateLayoutId(): Int {
        return LayoutRes.fragment_obu_open_success
    }

    /**
     * Returns true unconditionally. What that means for back navigation is decided by the base
     * fragment.
     */
    override fun onBackPressed(): Boolean {
        return true
    }

    override fun setupView(view: View) {
        super.setupView(view)

        requireView().findViewById<TextView>(IdRes.tvTitle).text = "OBU更换"
        requireView().findViewById<TextView>(IdRes.tvResultTip).text = "发行成功"
        requireView().findViewById<TextView>(IdRes.tvObuNo).text = obuOccupyViewModel.obuId
        requireView().findViewById<TextView>(IdRes.tvObuPledgeStatus).text = obuOccupyViewModel.obuPledgeStatusTip
        requireView().findViewById<ImageView>(IdRes.ivLeftAction).visibility = View.GONE
        requireView().findViewById<TextView>(IdRes.tvFinish).setOnClickListener {
            // The caller gets the card number under the key SUCCESS_CARD_NO, and no other extra is
            // returned.
            activity?.setResult(Activity.RESULT_OK, Intent().putExtra("SUCCESS_CARD_NO", obuOccupyViewModel.cardNo))
            activity?.finish()
        }
        requireView().findViewById<TextView>(IdRes.tv_go_recharge).visibility=View.GONE

        // The observer overrides the default title and tip set above. For example, channel "3301"
        // with type 7 shows "套装补登". Any other channel with type 8 shows "售后待办" and "登记成功" and
        // hides the OBU number row. Unmatched types keep "OBU更换".
        obuOccupyViewModel.obuSwitchItem.observe(this) {
            if (it != null) {
                requireView().findViewById<TextView>(IdRes.tvPlateNumber).text = it.vanNumber
                requireView().findViewById<TextView>(IdRes.tvPlateColor)!!.text = getDisplayTextByColorString(it.vanPlateColor)
                requireView().findViewById<TextView>(IdRes.tvCardType)!!.text = it.channel.channelToCardName()
                requireView().findViewById<TextView>(IdRes.tvCardNo).text = it.cardNo
                requireView().findViewById<TextView>(IdRes.tvPlateNumber).text = it.vanNumber
                // For "3301", type 8 has no branch, so it keeps the default title and tip.
                if (it.channel == "3301") {
                    if (it.type == 6) {
                        requireView().findViewById<TextView>(IdRes.tvTitle).text = "OBU补登"
                    } else if (it.type == 7) {
                        requireView().findViewById<TextView>(IdRes.tvTitle).text = "套装补登"
                    }
                } else {
                    if (it.type == 6 || it.type == 7) {
                        requireView().findViewById<TextView>(IdRes.tvTitle).text = "OBU补办成功"
                    } else if (it.type == 8) {
                        requireView().findViewById<TextView>(IdRes.tvTitle).text = "售后待办"
                        requireView().findViewById<TextView>(IdRes.tvResultTip).text = "登记成功"
                        requireView().findViewById<LinearLayout>(IdRes.llObuNo).visibility = View.GONE
                    }
                }
            }
        }
    }
}
