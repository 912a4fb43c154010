/*
 * Shows a paged list of error records for one loan bill, under a list header that summarises
 * plate, exception amount, accounting period and record count. setupView reads the
 * BillLoanDetailInfo from the launching intent, fills the header and loads the first page, and the
 * pull-down and pull-up listeners call fetchErrorList again. The headerRefresh flag, set by
 * whichever listener fired last, decides which page is requested and how the shared callback
 * updates the adapter and ends the refresh indicator. pageNum carries the next page to fetch from
 * one call to the next.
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
import com.solnorix.etc.module.debitcard.bean.BillLoanDetailInfo
import com.solnorix.etc.module.debitcard.bean.LoanBillError
import com.solnorix.etc.module.debitcard.bean.LoanBillErrorListVo
import com.solnorix.etc.module.debitcard.request.LoanBillErrorCallback
import com.solnorix.etc.module.debitcard.utiltool.DateFormats as BillConstants
import com.solnorix.etc.utils.EtcHelper
import com.solnorix.etccommon.helper.ActivityUtils
import com.solnorix.phantom.plugin.etc.R
import com.solnorix.swipemenulistview.SwipeMenuListView
import java.util.ArrayList
import java.util.Date

class BillTrafficErrorActivity : BaseActivity() {
    /**
     * The next page a pull-up load will request. It starts at 1, so the first load asks for page
     * 1.
     */
    private var pageNum = 1L

    private lateinit var mLvChargeRecord: SwipeMenuListView
    private lateinit var mTrafficErrorAdapter: BillTrafficErrorAdapter
    private lateinit var mTvPlateInfo: TextView
    private lateinit var mTvBillTotalCount: TextView

    /**
     * Set once in setupView. Its loanProjNo is sent with every request.
     */
    private var loanDetailInfo: BillLoanDetailInfo? = null
    private val pageSize = 20
    /**
     * True when the last load came from pull-down. The first load leaves it false, and with
     * pageNum at 1 it still requests page 1.
     */
    private var headerRefresh: Boolean = false

    companion object {
        // Error code returned when there is no error data
        private var emptyDataCode = "20010049"

        /**
         * The intent must carry a BillLoanDetailInfo under "bill_load_detail", because setupView
         * casts that extra with a non-null cast.
         */
        fun startActivity(context: Context, intent: Intent) {
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun setupView() {
        super.setupView()
        // 顶部有联系客服按钮
        setRightBtnVisibility(View.VISIBLE)
        setRightBtnLeftDrawable(R.drawable.icon_bill_contact)
        // titleBar的右侧文字或按钮的点击事件
        setRightBtnClickListener(View.OnClickListener {
            EtcHelper.contactCustomerService(mActivity)
        })

        mLvChargeRecord = findViewById<SwipeMenuListView>(R.id.lv_charge_record)
        // 添加列表头部View
        val headView = layoutInflater.inflate(R.layout.bill_error_header_view, null)
        mLvChargeRecord.addHeaderView(headView)

        mTrafficErrorAdapter = BillTrafficErrorAdapter(mActivity, ArrayList())
        mLvChargeRecord.setAdapter(mTrafficErrorAdapter)

        loanDetailInfo = intent.getSerializableExtra("bill_load_detail") as BillLoanDetailInfo
        mTvPlateInfo = headView.findViewById<TextView>(R.id.tv_plate_info)
        val tvBillAmount = headView.findViewById<TextView>(R.id.tv_bill_amount)
        val tvBillPeriod = headView.findViewById<TextView>(R.id.tv_bill_period)
        mTvBillTotalCount = headView.findViewById<TextView>(R.id.tv_bill_total_count)

        headView?.let {
            loanDetailInfo?.let { billLoanDetailInfo ->
                mTvPlateInfo.text = mActivity.getString(R.string.bill_plate_info_error_format, "")
                tvBillAmount.text = mActivity.getString(
                        R.string.money,
                        formatAmount(billLoanDetailInfo.exceptionAmount)
                )

                val startTime = formatDate(billLoanDetailInfo.accountingStartTime)
                val endTime = formatDate(billLoanDetailInfo.accountingEndTime)
                tvBillPeriod.text = mActivity.getString(
                        R.string.bill_period_time,
                        startTime,
                        endTime
                )

                // The count starts at "0" and is replaced by errorData.total when a page loads.
                mTvBillTotalCount.text = mActivity.getString(
                        R.string.bill_consume_count,
                        "0"
                )
            }
        }

        // The first load passes true, so it shows the progress dialog.
        fetchErrorList(true)
    }

    /**
     * A null or empty amount becomes "0.00". Any other string is returned unchanged, with no
     * rounding or reformatting.
     */
    private fun formatAmount(amount: String?): String? {
        if (TextUtils.isEmpty(amount)) {
            return "0.00"
        }
        return amount
    }

    /**
     * dateStr is read as epoch milliseconds, because Date(Long) takes milliseconds. A null value
     * (through !!) or a non-numeric value throws, the exception is caught, and the wait_data text
     * is returned instead.
     */
    private fun formatDate(dateStr: String?): String {
        var dateResult = mActivity.getString(R.string.wait_data)
        try {
            dateResult = BillConstants.YYYY_MM_DD.format(Date(dateStr!!.toLong()))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dateResult
    }

    override fun registerListeners() {
        super.registerListeners()
        // Pull-down requests page 1 and replaces the list.
        mLvChargeRecord.setOnHeaderRefreshListener {
            headerRefresh = true
            fetchErrorList(true)
        }

        // Pull-up requests pageNum and appends its rows.
        mLvChargeRecord.setOnFooterRefreshListener {
            headerRefresh = false
            fetchErrorList(false)
        }
    }

    private fun fetchErrorList(showLoading: Boolean) {
        val params = ArrayMap<String, Any>()
        loanDetailInfo?.let {
            params["loanProjectNo"] = it.loanProjNo
        }
        // Example: after the first load, pageNum is 2. A pull-up then requests page 2 and, on
        // success, moves pageNum to 3. A pull-down requests page 1 and, on success, resets pageNum
        // to 1 and then increments it to 2.
        params["pageNum"] = if (headerRefresh) 1L else pageNum
        params["pageSize"] = pageSize

        object : LoanBillErrorCallback(this) {
            override fun onSucceed(t: LoanBillErrorListVo?) {
                super.onSucceed(t)
                // The response can arrive after the activity has started finishing. Returning here
                // avoids touching its views.
                if (ActivityUtils.isActivityFinishing(mActivity)) {
                    return
                }

                t?.data?.let { errorData ->
                    mTvBillTotalCount.text = mActivity.getString(
                            R.string.bill_consume_count,
                            errorData.total
                    )

                    mTvPlateInfo.text = mActivity.getString(
                            R.string.bill_plate_info_error_format,
                            errorData.plateNumber
                    )

                    // The page number advances only after a successful response with data, so a
                    // failed load retries the same page, and a header refresh that loaded resets it
                    // to 1 first.
                    if (headerRefresh) {
                        pageNum = 1
                    }
                    pageNum++

                    val errors: MutableList<LoanBillError> = ArrayList()
                    if (errorData.list != null) {
                        errors.addAll(errorData.list)
                    }

                    // Pull-down drops the old rows before the new page is added. It also turns the
                    // footer back on, which an earlier empty page may have turned off.
                    if (headerRefresh) {
                        mTrafficErrorAdapter.clearErrors()
                        mLvChargeRecord.onHeaderRefreshComplete()
                        mLvChargeRecord.setRefreshFooterEnable(true)
                    } else {
                        mLvChargeRecord.onFooterRefreshComplete()
                    }
                    if (errors.size > 0) {
                        mTrafficErrorAdapter.addErrors(errors)
                    } else { // 没有更多跟单
                        // The footer is turned off only when rows are already shown. An empty
                        // first page leaves it on.
                        if (mTrafficErrorAdapter.getErrorCount() > 0) {
                            mLvChargeRecord.setRefreshFooterEnable(false)
                        }
                    }

                    mTrafficErrorAdapter.notifyDataSetChanged()
                }
            }

            override fun isShowProgressDialog(): Boolean {
                // Only the first load and pull-down pass true, so a pull-up never shows the
                // dialog.
                return showLoading
            }

            override fun onError(errorCode: ErrorCode?) {
                super.onError(errorCode)
                if (ActivityUtils.isActivityFinishing(mActivity)) {
                    return
                }
                // Only this code empties the list. Other error codes keep the current rows, and
                // pageNum is left as it was on every error.
                if (errorCode != null && emptyDataCode == errorCode.code) {
                    mTrafficErrorAdapter.clearErrors()
                    mTrafficErrorAdapter.notifyDataSetChanged()
                }
                if (headerRefresh) {
                    mLvChargeRecord.onHeaderRefreshComplete()
                } else {
                    // The footer is marked failed and then completed so that its loading state
                    // ends.
                    mLvChargeRecord.onFooterRefreshFailed()
                    mLvChargeRecord.onFooterRefreshComplete()
                }
            }

            /**
             * A failure without an ErrorCode ends the refresh indicator in the same way but never
             * clears the list.
             */
            override fun onError() {
                super.onError()
                if (ActivityUtils.isActivityFinishing(mActivity)) {
                    return
                }
                if (headerRefresh) {
                    mLvChargeRecord.onHeaderRefreshComplete()
                } else {
                    mLvChargeRecord.onFooterRefreshFailed()
                    mLvChargeRecord.onFooterRefreshComplete()
                }
            }
        }.execute(RequestParams(params))
    }

    override fun getContentViewLayout(): Int {
        return R.layout.activity_bill_traffic_error_kt
    }

    override fun getPageAlias(): String {
        return " etc_bill_abnormal_list_detail"
    }

    override fun getTitleResourceId(): Int {
        return R.string.bill_error_consume_detail
    }
}
