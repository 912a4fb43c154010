/*
 * Shows the consumption records of one loan bill in a pull-to-refresh list, under a header with
 * the bill's amount, dates, plate and record count. setupView reads the LoanBill from the intent,
 * fills the header and starts the first load. After that, the header and footer refresh listeners
 * call loadBills again. The refreshing flag and pageNum are shared between the listeners and the
 * request callbacks: the flag picks page 1 or the next page and decides whether a response
 * replaces or extends the list. The error code emptyListCode clears the list.
 */
package com.solnorix.etc.module.debitcard.bill

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.collection.ArrayMap
import com.solnorix.etc.http.task.ErrorCode
import com.solnorix.etc.http.task.RequestParams
import com.solnorix.etc.module.common.BaseActivity
import com.solnorix.etc.module.debitcard.bean.LoanBill
import com.solnorix.etc.module.debitcard.bean.LoanBillCorrect
import com.solnorix.etc.module.debitcard.bean.LoanBillCorrectListVo
import com.solnorix.etc.module.debitcard.request.CorrectListTask
import com.solnorix.etc.module.debitcard.utiltool.DateFormats as BillConstants
import com.solnorix.etc.track.MbTrackHelper
import com.solnorix.etc.utils.EtcHelper
import com.solnorix.etc.utils.loadOnlineStyle
import com.solnorix.etc.widget.EtcCommonTopBar
import com.solnorix.etc.widget.PreventOverFastClickListener
import com.solnorix.etccommon.helper.ActivityUtils
import com.solnorix.phantom.plugin.etc.R
import com.solnorix.swipemenulistview.SwipeMenuListView
import java.util.Date

class BillTrafficRecordActivity : BaseActivity() {

    private lateinit var mLvChargeRecord: SwipeMenuListView

    private lateinit var mBillRecordAdapter: BillTrafficRecordAdapter

    private var refreshing:Boolean = false

    private var loanBill: LoanBill? = null

    private lateinit var mTvBillTotalCount:TextView

    private lateinit var mTvPlateInfo:TextView

    /**
     * 页码
     */
    private var pageNum:Long = 1L

    /**
     * 每页请求数
     */
    private val pageSize = 20

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun setupView() {
        super.setupView()

        val onlineStyleData = loadOnlineStyle()
        onlineStyleData?.run {
            // Title bar styling is applied only when online style data is available.
            findViewById<EtcCommonTopBar>(R.id.v_title_bar)!!.setOnlineConfig(this)
        }

        val map = HashMap<String, Any>()
        map["Service_Type"] = 8
        map["Service_Scene"] = ""

        // The same map is sent with this exposure event and with the tap event on the title bar's
        // right button, which opens customer service.
        MbTrackHelper.trackExposure(" etc_bill_consume_list_detail", "ETCWeChat_Service", "top_area", map)
        findViewById<EtcCommonTopBar>(R.id.v_title_bar)!!
            .setRightBtnClickListener(object : PreventOverFastClickListener(){
                override fun onPerformClick(view: View) {
                    MbTrackHelper.trackTapRegion(
                        " etc_bill_consume_list_detail",
                        "ETCWeChat_Service",
                        "top_area",
                        map
                    )
                    EtcHelper.contactCustomerService(mActivity)
                }
            })
        mLvChargeRecord = findViewById<SwipeMenuListView>(R.id.lv_charge_record)
        val headView = layoutInflater.inflate(R.layout.bill_correct_header_view, null)
        mLvChargeRecord.addHeaderView(headView)
        val context = mActivity
        // The adapter starts empty and is filled only by loadBills responses.
        mBillRecordAdapter = BillTrafficRecordAdapter(context, ArrayList())
        mLvChargeRecord.adapter = mBillRecordAdapter
        // The launching intent must carry a LoanBill under the key loan_bill; the non-null cast
        // throws if the extra is missing.
        loanBill = intent.getSerializableExtra("loan_bill") as LoanBill
        mTvPlateInfo = headView.findViewById<TextView>(R.id.tv_plate_info)
        val tvBillAmount = headView.findViewById<TextView>(R.id.tv_bill_amount)
        val tvCreateTime = headView.findViewById<TextView>(R.id.tv_bill_create_time)
        val tvBillPeriod = headView.findViewById<TextView>(R.id.tv_bill_period)
        mTvBillTotalCount = headView.findViewById<TextView>(R.id.tv_bill_total_count)

        headView?.run {
            loanBill?.run {
                // Plate and record count show placeholders here; the first successful response
                // overwrites both.
                mTvPlateInfo.text = mActivity.getString(R.string.bill_plate_info_format, "")
                tvBillAmount.text = mActivity.getString(R.string.money, formatAmount(amount))
                tvCreateTime.text = mActivity.getString(R.string.bill_create_time_format,formatDate(billDate))
                tvBillPeriod.text = mActivity.getString(R.string.bill_period_time, formatDate(accountingStartTime),formatDate(accountingEndTime))

                mTvBillTotalCount.text = mActivity.getString(R.string.bill_consume_count, "0")

            }
        }

        // The first load runs with refreshing still false and pageNum 1, so it asks for page 1 and
        // shows a progress dialog.
        loadBills(true)
    }

    /**
     * A null or empty amount shows as 0.00; any other text is passed through unformatted.
     */
    private fun formatAmount(amount: String?): String? {
        if (TextUtils.isEmpty(amount)) {
            return "0.00"
        }
        return amount
    }

    /**
     * Treats the string as epoch milliseconds; null or non-numeric input is caught and the
     * wait_data string is returned instead.
     */
    private fun formatDate(date: String?): String {
        var dateString = mActivity.getString(R.string.wait_data)
        try {
            dateString = BillConstants.YYYY_MM_DD.format(Date(date!!.toLong()))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dateString
    }


    override fun registerListeners() {
        super.registerListeners()
        // A pull on the header reloads from page 1 and shows the progress dialog.
        mLvChargeRecord.setOnHeaderRefreshListener {
            refreshing = true

            loadBills(true)
        }

        // refreshing is cleared first, because the request reads it to pick the page.
        mLvChargeRecord.setOnFooterRefreshListener {
            refreshing = false
            loadBills(false)
        }
    }

    private fun loadBills(showProgress: Boolean) {
        val params = ArrayMap<String, Any>()
        loanBill?.run {
            params["loanProjectNo"] = loanProjNo
        }
        // Example: after the first load pageNum is 2, so a footer load asks for page 2. A header
        // refresh always sends 1, and pageNum is reset when that refresh succeeds.
        params["pageNum"] = if (refreshing) 1L else pageNum
        params["pageSize"] = pageSize
        val task = object : CorrectListTask(mActivity){
            override fun onSucceed(info: LoanBillCorrectListVo?) {
                super.onSucceed(info)
                // Responses that arrive after the activity began finishing are dropped, so no
                // views are touched.
                if (ActivityUtils.isActivityFinishing(mActivity)) {
                    return
                }
                info?.run {
                    mTvPlateInfo.text = mActivity.getString(R.string.bill_plate_info_format, plateNumber)
                    mTvBillTotalCount.text = mActivity.getString(R.string.bill_consume_count, total)
                    // A refresh loaded page 1. The page advances on every non-null response, even
                    // when that page is empty.
                    if (this@BillTrafficRecordActivity.refreshing) {
                        pageNum = 1L
                    }
                    ++pageNum
                    val billList = ArrayList<LoanBillCorrect>()
                    list?.run{
                        billList.addAll(this)
                    }
                    val refreshing = this@BillTrafficRecordActivity.refreshing
                    // On refresh the old rows are cleared before the new page is added. The footer
                    // is enabled again in case an earlier empty page had disabled it.
                    if (refreshing) {
                        mBillRecordAdapter.clearBills()
                        mLvChargeRecord.onHeaderRefreshComplete()
                        mLvChargeRecord.setRefreshFooterEnable(true)
                    } else {
                        mLvChargeRecord.onFooterRefreshComplete()
                    }
                    // An empty page while rows are already shown disables the footer, which ends
                    // further page loads; an empty first page leaves the footer as it is.
                    if (billList.size > 0) {
                        mBillRecordAdapter.addBills(billList)
                        mBillRecordAdapter.setPlate(plateNumber)
                    } else if (mBillRecordAdapter.billCount() > 0) {
                        mLvChargeRecord.setRefreshFooterEnable(false)

                    }
                    mBillRecordAdapter.notifyDataSetChanged()
                }
            }

            // The header refresh and the first load show the dialog; footer loads do not.
            override fun isShowProgressDialog(): Boolean {
                return showProgress
            }

            override fun onError(code: ErrorCode?) {
                super.onError(code)
                if (ActivityUtils.isActivityFinishing(mActivity)) {
                    return
                }
                code?.run {
                    // Only this error code clears the shown rows; other codes keep them.
                    if(emptyListCode == this.code){
                        mBillRecordAdapter.clearBills()
                        mBillRecordAdapter.notifyDataSetChanged()
                    }
                }

                // The refresh that the flag names is ended; a failed footer load is marked failed
                // before it completes.
                if (refreshing) {
                    mLvChargeRecord.onHeaderRefreshComplete()
                } else {
                    mLvChargeRecord.onFooterRefreshFailed()
                    mLvChargeRecord.onFooterRefreshComplete()
                }
            }

            // On an error without a code the list is kept and only the pending refresh is ended.
            override fun onError() {
                super.onError()
                if (ActivityUtils.isActivityFinishing(mActivity)) {
                    return
                }
                if (refreshing) {
                    mLvChargeRecord.onHeaderRefreshComplete()
                } else {
                    mLvChargeRecord.onFooterRefreshFailed()
                    mLvChargeRecord.onFooterRefreshComplete()
                }

            }
        }

        task.execute(RequestParams(params))
    }

    companion object {
        /**
         * 收到此错误码时清空列表
         */
        private var emptyListCode = "20010049"

        /**
         * Starts the intent as given; the caller must already have put the LoanBill extra into it.
         */
        fun start(c: Context, intent: Intent) {
            c.startActivity(intent)
        }
    }

    override fun getContentViewLayout(): Int {
        return R.layout.activity_bill_traffic_record_kt
    }

    override fun getPageAlias(): String {
        return " etc_bill_consume_list_detail"
    }

    override fun getTitleResourceId() = R.string.bill_detail
}
