/*
 * Shows the activation result with one button that leads back to the ETC home. Setup records a
 * deprecated-code event and gets the OrderListViewModel. The button's click tracks a label, asks
 * the view model to refresh both the active order list and the full list, and then closes the host
 * activity.
 */
package com.solnorix.etc.module.cancelcard.apply

import android.widget.Button
import com.solnorix.etc.ktx.BaseFragment
import com.solnorix.etc.ktx.getViewModel
import com.solnorix.etc.module.home.viewmodel.OrderListViewModel
import com.solnorix.etc.track.EtcTrackHelper
import com.solnorix.etc.track.MbTrackHelper
import com.solnorix.phantom.plugin.etc.R

/**
 * 激活新卡
 */
class ActiveCardResultFragment : BaseFragment() {

    override fun generateLayoutId(): Int {
        return R.layout.fragment_active_card_result
    }

    override fun setupView() {
        super.setupView()
        MbTrackHelper.trackErrorDeprecatedCode("ActiveCardResultFragment")
        val orderListViewModel = getViewModel(OrderListViewModel::class.java)
        // Both view!! and activity!! throw if this runs before the view exists or while the
        // fragment is detached, so the click handler needs an attached fragment.
        view!!.findViewById<Button>(R.id.btnBackToEtcHome)!!.setOnClickListener {
            EtcTrackHelper.track("label_logout_card_newcard_reading-success_backhome")
            orderListViewModel.updateActiveOrderList(activity!!)
            orderListViewModel.updateActiveAllList(activity!!)
            activity?.finish()
        }
    }
}
