package com.solnorix.etc.module.debitcard.bill

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.collection.ArrayMap
import com.solnorix.etc.http.task.ErrorCode
import com.solnorix.etc.http.task.RequestParams
import com.solnorix.etc.module.common.BaseActivity
import com.solnorix.etc.module.debitcard.bean.JzBillItem
import com.solnorix.etc.module.debitcard.bean.JzCreditCardCarItem
import com.solnorix.etc.module.debitcard.request.CreditCardBillCarsTask
import com.solnorix.etc.module.debitcard.utiltool.DateFormats
import com.solnorix.phantom.plugin.etc.R
import com.solnorix.swipemenulistview.HeaderRefreshListener
import com.solnorix.swipemenulistview.SwipeMenuListView
import java.util.ArrayList
import java.util.Date

class BillCarListActivity : BaseActivity() {

    private lateinit var mLvChargeRecord: SwipeMenuListView
    private lateinit var mCarListAdapter: BillCarListAdapter
    private var mIsPullDown = false
    private lateinit var mLlNoData: LinearLayout
    private lateinit var mBillStatus: String
    private lateinit var mCardType: String
    private var mBillItem: JzBillItem? = null
    private lateinit var mLlTopItem: LinearLayout


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getContentViewLayout(): Int {
        return R.layout.activity_bill_car_list_kt
    }

    override fun setupView() {
        super.setupView()
        mBillStatus = intent?.getStringExtra("billStatus")
            ?: ""

        // Callers must pass billItemInfo as a JzBillItem. The non-null cast throws if the extra is
        // absent or of another type.
        mBillItem = intent.getSerializableExtra("billItemInfo") as JzBillItem
        mCardType = intent?.getStringExtra("cardType") ?: ""
        var tvOneTip = findViewById<TextView>(R.id.tv_one_tip)!!
        var tvTwoTip = findViewById<TextView>(R.id.tv_two_tip)!!
        mLlTopItem = findViewById<LinearLayout>(R.id.ll_top_item)!!
        var tvStatusTip = findViewById<TextView>(R.id.tv_status_tip)!!
        var tvInfoOne = findViewById<TextView>(R.id.tv_info_one)!!
        var tvInfoTwo = findViewById<TextView>(R.id.tv_info_two)!!
        var tvInfoThree = findViewById<TextView>(R.id.tv_info_three)!!
        var tvInfoFour = findViewById<TextView>(R.id.tv_info_four)!!
        var tvInfoFive = findViewById<TextView>(R.id.tv_info_five)!!
        var mTvListTitle = findViewById<TextView>(R.id.tv_list_title)!!
        mLvChargeRecord =
            findViewById<SwipeMenuListView>(R.id.lv_charge_record)!!
        mLlNoData =
            findViewById<LinearLayout>(R.id.lv_no_data)!!
        // The empty view stays hidden until the first response decides whether any rows exist.
        mLlNoData.visibility =
            View.GONE
        mCarListAdapter =
            BillCarListAdapter(
                mActivity,
                ArrayList()
            )
        mLvChargeRecord.adapter = mCarListAdapter
        // The adapter receives the same card type that is sent with the request.
        mCarListAdapter.setCardType(mCardType)
        val billItem = mBillItem
        if (billItem != null) {
            // Only statuses "0", "1" and "2" set the title, status tip and list title. Any other
            // value leaves the layout defaults and the title from getTitleResourceId.
            if (mBillStatus == "0") {
                setTitleText(mActivity.getString(R.string.bill_detail))
                tvStatusTip.visibility = View.VISIBLE
                tvStatusTip.text =
                    mActivity.getString(
                        R.string.status_formatted,
                        mActivity.getString(R.string.wait_repay)
                    )
                mTvListTitle.text =
                    mActivity.getString(R.string.consume_query)
                // The formatted vehicle count is parsed as HTML, so the string resource may carry
                // markup.
                tvOneTip.text =
                    Html.fromHtml(
                        mActivity.getString(
                            R.string.traffic_cars_num,
                            billItem.vehiclesCount
                        )
                    )
                tvTwoTip.text = ""
            } else if (mBillStatus == "1") {
                setTitleText(mActivity.getString(R.string.bill_detail))
                tvStatusTip.visibility = View.VISIBLE
                tvStatusTip.text =
                    mActivity.getString(
                        R.string.status_formatted,
                        mActivity.getString(R.string.has_repay)
                    )
                mTvListTitle.text =
                    mActivity.getString(R.string.consume_query)
                tvOneTip.text =
                    Html.fromHtml(
                        mActivity.getString(
                            R.string.traffic_cars_num,
                            billItem.vehiclesCount
                        )
                    )
                tvTwoTip.text = ""
            } else if (mBillStatus == "2") {
                setTitleText(mActivity.getString(R.string.bill_detail))
                tvStatusTip.visibility = View.VISIBLE
                tvStatusTip.text =
                    mActivity.getString(
                        R.string.status_formatted,
                        mActivity.getString(R.string.wait_out_bill_ex)
                    )
                mTvListTitle.text =
                    mActivity.getString(R.string.consume_query)

                tvOneTip.text =
                    Html.fromHtml(
                        mActivity.getString(
                            R.string.traffic_cars_num,
                            billItem.vehiclesCount
                        )
                    )
                tvTwoTip.text = ""
            }
            // Date fields hold epoch milliseconds as strings. If billedDate does not parse, the
            // bill date shows the current time.
            var timeConsuming: Long = System.currentTimeMillis()
            try {
                timeConsuming = billItem.billedDate.toLong()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            tvInfoOne.visibility = View.VISIBLE
            tvInfoOne.text =
                mActivity.getString(
                    R.string.bill_date_format,
                    DateFormats.dotDateFormat.format(Date(timeConsuming))
                )
            // If loanDueDate does not parse, timeConsuming keeps its previous value, so the due
            // date repeats the bill date (or the current time).
            try {
                timeConsuming = billItem.loanDueDate.toLong()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            tvInfoTwo.visibility = View.VISIBLE
            tvInfoTwo.text =
                mActivity.getString(
                    R.string.latest_repay_date_format,
                    DateFormats.dotDateFormat.format(Date(timeConsuming))
                )
            tvInfoThree.visibility = View.VISIBLE
            tvInfoThree.text =
                mActivity.getString(R.string.repay_amount_formatted_ex, billItem.repaymentAmount)

            tvInfoFour.visibility = View.VISIBLE
            tvInfoFour.text =
                mActivity.getString(R.string.bill_server_fee_format, billItem.serviceCharge)

            tvInfoFive.visibility = View.VISIBLE
            tvInfoFive.text =
                mActivity.getString(R.string.bill_late_fee_format, billItem.penalty)
        }

        (requestBillList(true))
    }

    override fun registerListeners() {
        super.registerListeners()
        mLvChargeRecord.setOnHeaderRefreshListener(object :
            HeaderRefreshListener {
            override fun onHeaderRefresh() {
                requestBillList(false)
                // The task callbacks read this flag to pick header or footer completion. It is set
                // only here and never reset, so every later response is handled as a pull-down.
                mIsPullDown = true
            }
        })

        mLlTopItem.setOnClickListener {
            var item = JzCreditCardCarItem()

            mBillItem?.apply {
                item.billId = this.id
                item.carNumber = this.cardNo
                item.loanProjNo = this.loanProjNo
            }
        }
    }


    private fun requestBillList(isShowProgress: Boolean) {
        val param = ArrayMap<String, String>()
        // billId and loanProjNo are sent only when a bill item exists. cardType is always sent, as
        // "" if the intent lacks it.
        mBillItem?.run {
            param["billId"] = this.id
            param["loanProjNo"] = this.loanProjNo
        }
        param["cardType"] = mCardType

        object : CreditCardBillCarsTask(this) {
            override fun onSucceed(listItems: List<JzCreditCardCarItem>) {
                super.onSucceed(listItems)
                // A pull-down replaces the list by clearing it first. Any other response appends
                // to the items already shown.
                if (mIsPullDown) {
                    mCarListAdapter.clearItems()
                    mLvChargeRecord.onHeaderRefreshComplete()
                } else {
                    mLvChargeRecord.onFooterLoadComplete()
                }
                if (listItems.size > 0) {
                    mCarListAdapter.addItems(listItems)
                }
                mCarListAdapter.notifyDataSetChanged()
                // This checks the adapter's total, not this page, so an empty page appended to
                // existing rows keeps the list visible.
                if (mCarListAdapter.getSize() > 0) {
                    mLlNoData.visibility = View.GONE
                } else {
                    mLlNoData.visibility = View.VISIBLE
                }
            }

            /**
             * The first load from setupView shows a progress dialog. The pull-to-refresh header
             * replaces it on later loads.
             */
            override fun isShowProgressDialog(): Boolean {
                return isShowProgress
            }

            override fun onError(code: ErrorCode?) {
                super.onError(code)
                // noDataCode means the server has no records, so the stale list is dropped. Other
                // error codes keep whatever was loaded before.
                if (code != null && noDataCode == code.code) {
                    mCarListAdapter.clearItems()
                    mCarListAdapter.notifyDataSetChanged()
                }
                // The empty view appears only when nothing is loaded, so earlier rows stay visible
                // after a failed refresh.
                if (mCarListAdapter.getSize() == 0) {
                    mLlNoData.visibility = View.VISIBLE
                }
                if (mIsPullDown) {
                    mLvChargeRecord.onHeaderRefreshComplete()
                } else {
                    mLvChargeRecord.onFooterLoadFailed()
                    mLvChargeRecord.onFooterLoadComplete()
                }
            }

            /**
             * This overload carries no code, so the list and the empty view stay as they were.
             * Only the loading indicator is finished.
             */
            override fun onError() {
                super.onError()
                if (mIsPullDown) {
                    mLvChargeRecord.onHeaderRefreshComplete()
                } else {
                    mLvChargeRecord.onFooterLoadFailed()
                    mLvChargeRecord.onFooterLoadComplete()
                }
            }
        }.execute(RequestParams(param))
    }

    companion object {
        /**
         * 无数据的code
         */

        private var noDataCode: String = "20010049"

    }

    override fun getTitleResourceId(): Int {
        return R.string.wait_repay
    }

    override fun getPageAlias(): String {
        return super.getPageAlias()
    }

}
