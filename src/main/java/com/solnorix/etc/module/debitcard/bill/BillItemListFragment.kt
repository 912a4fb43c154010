/*
 * Shows a paged list of loan bills, filtered by the billStatus extra of the host activity's
 * intent, and on the status "0" list offers an agreement-signing banner. setupView wires the
 * adapter and the banner and subscribes to UIMessageCenter. registerListener attaches the pull
 * handlers and starts the first load. Every load goes through queryBillList, whose callbacks read
 * the shared mIsClearData flag to choose between replacing and appending rows, and advance the
 * mPreId page counter. The subscription made in setupView is removed in onDestroyView.
 */
package com.solnorix.etc.module.debitcard.bill

import android.os.Message
import android.view.View
import android.widget.LinearLayout
import androidx.collection.ArrayMap
import com.solnorix.etc.http.task.ErrorCode
import com.solnorix.etc.http.task.RequestParams
import com.solnorix.etc.ktx.BaseFragment
import com.solnorix.etc.module.debitcard.bean.BillAgreementInfo
import com.solnorix.etc.module.debitcard.bean.LoanBill
import com.solnorix.etc.module.debitcard.bean.LoanBillPageRsp
import com.solnorix.etc.module.debitcard.request.ContractQueryTask
import com.solnorix.etc.module.debitcard.request.ContractSignTask
import com.solnorix.etc.module.debitcard.request.LoanBillListTask
import com.solnorix.etc.track.MbTrackHelper
import com.solnorix.etc.utils.EtcHelper
import com.solnorix.etc.widget.IonMessage
import com.solnorix.etc.widget.UIMessageCenter
import com.solnorix.etccommon.helper.ActivityUtils
import com.solnorix.phantom.plugin.etc.R
import com.solnorix.swipemenulistview.SwipeMenuListView

/**
 * 账单项列表
 */
class BillItemListFragment : BaseFragment() {

    /**
     * Page number sent with the next appending load. It counts pages received since the last
     * reset: 0 before the first success, 1 after it, and so on.
     */
    private var mPreId: Int = 0

    /**
     * Status read from the activity intent. It is sent as the billStatus filter and copied onto
     * every received bill, and the value "0" also triggers the agreement check.
     */
    private var mBillStatus: String? = null
    private var mLoanBillListAdapter: BillListAdapter? = null
    /**
     * True when the pending load should replace the list (a header pull or message 9) and false
     * when it should append. Callbacks read it when the response arrives, so they follow whichever
     * pull set it last.
     */
    private var mIsClearData = false

    override fun generateLayoutId(): Int {
        return R.layout.fragment_bill_item_list_kt
    }

    override fun setupView() {
        super.setupView()
        // Subscribes before any load starts; onDestroyView removes this same mMsgCall instance.
        UIMessageCenter.getInstance().registerFun(mMsgCall)
        mBillStatus = activity?.intent?.getStringExtra("billStatus")
        mLoanBillListAdapter = BillListAdapter(activity!!, mutableListOf())
        requireView().findViewById<SwipeMenuListView>(R.id.lv_charge_record)!!.adapter =
                mLoanBillListAdapter
        // The banner starts hidden and is shown only by checkSign, once the server reports the
        // agreement unsigned.
        requireView().findViewById<BillSignAgreementKtView>(R.id.bill_sign_view)!!.visibility =
                View.GONE

        requireView().findViewById<BillSignAgreementKtView>(R.id.bill_sign_view)!!
                .setClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                v?.let {
                                    when (v.id) {
                                        R.id.tv_bill_agree -> {
                                            signAgreement()
                                        }
                                        else -> {
                                        }
                                    }
                                }
                            }
                        }
                )
        // Only the status "0" list checks the agreement, so other statuses never show the banner.
        if ("0" == mBillStatus) {
            checkSign()
        }
    }

    /**
     * Queries the signing state without a progress dialog. The banner appears only when sign is
     * exactly the string "false", so a null response or any other value leaves it hidden.
     */
    private fun checkSign() {
        val params = ArrayMap<String, Any?>()
        object : ContractQueryTask(activity) {
            override fun onSucceed(signInfo: BillAgreementInfo?) {
                super.onSucceed(signInfo)
                if (ActivityUtils.isActivityFinishing(this@BillItemListFragment.activity)) {
                    return
                }
                if (signInfo != null && "false" == signInfo.sign) {
                    MbTrackHelper.trackTap(
                            "etc_bill_wait_repay_list",
                            "etc_bill_show_agreement"
                    )
                    requireView().findViewById<BillSignAgreementKtView>(R.id.bill_sign_view)!!
                            .showAgreement(signInfo)
                }
            }

            override fun isShowProgressDialog(): Boolean {
                return false
            }
        }.execute(RequestParams(params))
    }

    /**
     * Runs when the banner's agree button is tapped. The banner is hidden only when the returned
     * flag is the string "true"; otherwise it stays visible and the user can tap again.
     */
    private fun signAgreement() {
        EtcHelper.queryAuthStatus()
        val params = ArrayMap<String, Any?>()
        object : ContractSignTask(activity) {
            override fun onSucceed(flag: String?) {
                super.onSucceed(flag)
                if (ActivityUtils.isActivityFinishing(this@BillItemListFragment.activity)) {
                    return
                }
                if ("true" == flag) {
                    requireView().findViewById<BillSignAgreementKtView>(R.id.bill_sign_view)!!
                            .hide()
                }
            }
        }.execute(RequestParams(params))
    }

    override fun registerListener() {
        super.registerListener()

        requireView().findViewById<SwipeMenuListView>(R.id.lv_charge_record)!!
                .setOnHeaderRefreshListener { //到顶顶部，请求账单数据
                    // A pull at the top reloads from the first page; mPreId is reset once it loads.
                    mIsClearData = true
                    queryBillList(false)
                }
        requireView().findViewById<SwipeMenuListView>(R.id.lv_charge_record)!!
                .setOnFooterRefreshListener {
                    // 是否是到了顶部刷新
                    mIsClearData = false
                    // Appends the page numbered mPreId, with no progress dialog.
                    queryBillList(false)
                }

        // The first load runs with mIsClearData still false and mPreId at 0, so it asks for page
        // 0. It is the only call that shows a progress dialog.
        queryBillList(true)
    }

    /**
     * 刷新账单项列表
     */
    private fun queryBillList(refresh: Boolean) {
        val params = ArrayMap<String, Any?>()
        // A clearing load always asks for page 0, otherwise the page is mPreId. Example: after the
        // first load mPreId is 1, so a footer pull asks for page 1 and leaves mPreId at 2; a
        // header pull then asks for page 0, resets mPreId to 0 and leaves it at 1.
        params["pageNo"] = if (mIsClearData) 0 else mPreId
        params["pageSize"] = PAGE_SIZE
        params["billStatus"] = mBillStatus
        object : LoanBillListTask(activity) {
            override fun onSucceed(loanBillRsp: LoanBillPageRsp?) {
                super.onSucceed(loanBillRsp)
                // Skips all view updates once the host activity is finishing.
                if (ActivityUtils.isActivityFinishing(this@BillItemListFragment.activity)) return

                // 请求得到一页数据++
                if (mIsClearData) {
                    mPreId = 0
                }
                // The counter advances even when the page is empty, so the next footer pull asks
                // for the following page number.
                mPreId += 1

                val billList = mutableListOf<LoanBill>()
                loanBillRsp?.list?.forEach {
                    // Each bill gets this list's status before it is handed to the adapter.
                    it.billStatus = mBillStatus
                }
                loanBillRsp?.list?.let {
                    billList.addAll(it)
                }

                // A clearing load drops the old rows and re-enables the footer, undoing any
                // earlier end-of-list disable.
                if (mIsClearData) {
                    mLoanBillListAdapter?.clearBills()
                    requireView().findViewById<SwipeMenuListView>(R.id.lv_charge_record)!!
                            .onHeaderRefreshComplete()
                    requireView().findViewById<SwipeMenuListView>(R.id.lv_charge_record)!!
                            .setRefreshFooterEnable(true)

                } else {
                    requireView().findViewById<SwipeMenuListView>(R.id.lv_charge_record)!!
                            .onFooterRefreshComplete()
                }

                // An empty page with rows already shown means the end was reached, so footer
                // loading is turned off. An empty first page leaves the footer alone and falls
                // through to the no-data view.
                if (billList.size > 0) {
                    mLoanBillListAdapter?.addBills(billList)
                } else {
                    if (mLoanBillListAdapter != null && mLoanBillListAdapter!!.billCount > 0) {
                        requireView().findViewById<SwipeMenuListView>(R.id.lv_charge_record)!!
                                .setRefreshFooterEnable(false)
                    }
                }

                // 刷新数据
                mLoanBillListAdapter?.notifyDataSetChanged()

                // 显示无数据的提示
                mLoanBillListAdapter?.let {
                    if (it.billCount > 0) {
                        requireView().findViewById<LinearLayout>(R.id.lv_no_data)
                                ?.visibility = View.GONE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.lv_no_data)
                                ?.visibility = View.VISIBLE
                    }
                }
            }

            override fun isShowProgressDialog(): Boolean {
                // Only the initial load from registerListener passes true.
                return refresh
            }

            override fun onError(errorCode: ErrorCode?) {
                super.onError(errorCode)
                if (ActivityUtils.isActivityFinishing(this@BillItemListFragment.activity)) return
                // This error code empties the list as well as failing the load, so stale rows are
                // not kept. Other codes leave the current rows shown.
                if (errorCode != null && NO_DATA_ERROR_CODE == errorCode.code) {
                    mLoanBillListAdapter?.clearBills()
                    mLoanBillListAdapter?.notifyDataSetChanged()
                }
                // The no-data view appears on any coded error that leaves the adapter empty,
                // including a failed first load.
                if (mLoanBillListAdapter != null && mLoanBillListAdapter!!.billCount == 0) {
                    requireView().findViewById<LinearLayout>(R.id.lv_no_data)
                            ?.visibility = View.VISIBLE
                }
                if (mIsClearData) {
                    requireView().findViewById<SwipeMenuListView>(R.id.lv_charge_record)!!
                            .onHeaderRefreshComplete()
                } else {
                    // A failed footer load is marked failed before it completes. mPreId is not
                    // advanced, so the next footer pull retries the same page.
                    requireView().findViewById<SwipeMenuListView>(R.id.lv_charge_record)!!
                            .onFooterRefreshFailed()
                    requireView().findViewById<SwipeMenuListView>(R.id.lv_charge_record)!!
                            .onFooterRefreshComplete()
                }
            }

            /**
             * The overload without an error code only ends the refresh indicator; rows and the
             * no-data view are left as they are.
             */
            override fun onError() {
                super.onError()
                if (ActivityUtils.isActivityFinishing(this@BillItemListFragment.activity)) return

                if (mIsClearData) {
                    requireView().findViewById<SwipeMenuListView>(R.id.lv_charge_record)!!
                            .onHeaderRefreshComplete()
                } else {
                    requireView().findViewById<SwipeMenuListView>(R.id.lv_charge_record)!!
                            .onFooterRefreshFailed()
                    requireView().findViewById<SwipeMenuListView>(R.id.lv_charge_record)!!
                            .onFooterRefreshComplete()
                }
            }
        }.execute(RequestParams(params))
    }

    /**
     * Listens on UIMessageCenter. A message whose what is 9 reloads the list from page 0, like a
     * header pull, and every other message is ignored.
     */
    private val mMsgCall = object : IonMessage {
        override fun onMessage(msg: Message?) {
            if (msg == null) {
                return
            }
            when (msg.what) {
                9 -> {
                    mIsClearData = true
                    queryBillList(false)
                }
                else -> {
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        UIMessageCenter.getInstance().removeFun(mMsgCall)
    }

    companion object {
        /**
         * Number of bills requested per page.
         */
        private const val PAGE_SIZE = 20

        // 没有数据的错误码
        private const val NO_DATA_ERROR_CODE = "20010049"
    }
}
