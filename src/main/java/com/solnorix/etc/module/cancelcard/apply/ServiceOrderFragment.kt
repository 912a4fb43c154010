/*
 * Shows a pull-to-refresh list of orders and keeps it in step with OrderListViewModel. setupView
 * builds the adapter and registers the observers. onResume and the header pull both call
 * queryData, which asks the view model to reload. Each non-null allOrderList emission replaces the
 * adapter contents and ends the header refresh. A true confirm-receive result from
 * DebitOrderViewModel triggers another reload, a false one shows a toast, and onDestroy cancels
 * the adapter's pending tasks.
 */
package com.solnorix.etc.module.cancelcard.apply

import androidx.lifecycle.Observer
import com.solnorix.phantom.plugin.etc.R as EtcR
import com.solnorix.etc.ktx.BaseFragment
import com.solnorix.etc.ktx.getViewModel
import com.solnorix.etc.module.common.viewmodel.DebitOrderViewModel
import com.solnorix.etc.module.home.viewmodel.OrderListViewModel
import com.solnorix.etc.track.MbTrackHelper
import com.solnorix.etccommon.helper.showToast
import com.solnorix.phantom.plugin.etc.R
import com.solnorix.swipemenulistview.SwipeMenuListView
import java.util.ArrayList

class ServiceOrderFragment : BaseFragment() {

    private val mOrderListViewModel = getViewModel(OrderListViewModel::class.java)
    private val mDebitOrderViewModel = getViewModel(DebitOrderViewModel::class.java)

    /**
     * Assigned in setupView, and onDestroy reads it, so setupView must run before the fragment is
     * destroyed.
     */
    private lateinit var mRecordAdapter: CancelProgressAdapter

    override fun setupView() {
        super.setupView()
        MbTrackHelper.trackErrorDeprecatedCode(getPageAlias())
        mRecordAdapter = CancelProgressAdapter(activity, ArrayList())
        mRecordAdapter.setActivity(activity)
        view!!.findViewById<SwipeMenuListView>(EtcR.id.mLvRecordList).adapter = mRecordAdapter
        view!!.findViewById<SwipeMenuListView>(EtcR.id.mLvRecordList).setOnHeaderRefreshListener { queryData() }
        // Footer loading is turned off, so only a header pull or onResume reloads the data.
        view!!.findViewById<SwipeMenuListView>(EtcR.id.mLvRecordList).setRefreshFooterEnable(false)

        mOrderListViewModel.allOrderList.observe(this, Observer { list ->
            list?.let {
                // Clearing first makes each emission replace the list instead of appending to it.
                // A null emission is skipped and leaves the header refresh running.
                mRecordAdapter.clear()
                mRecordAdapter.addItems(it)
                mRecordAdapter.notifyDataSetChanged()

                view!!.findViewById<SwipeMenuListView>(EtcR.id.mLvRecordList).onHeaderRefreshComplete()
            }
        })
        mDebitOrderViewModel.confirmReceiveResult.observe(this, Observer { isSuccess ->
            isSuccess?.let {
                if (it) {
                    // Uses the one-argument overload of updateActiveAllList, unlike queryData,
                    // which passes false.
                    mOrderListViewModel.updateActiveAllList(activity!!)
                } else {
                    showToast("确认收货失败")
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        queryData()
    }

    override fun onDestroy() {
        super.onDestroy()
        mRecordAdapter.cancelAllTasks()
    }

    private fun queryData() {
        mOrderListViewModel.updateActiveAllList(activity!!, false)
    }

    override fun generateLayoutId(): Int {
        return R.layout.activity_service_order_list
    }

    override fun getPageAlias(): String = "aftersale_list"

}
