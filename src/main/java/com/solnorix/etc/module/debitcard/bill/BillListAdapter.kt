/*
 * Binds a list of LoanBill records into ListView rows that show the bill date, the amount, the
 * latest repay date and a status-dependent action button. getView reuses a row through the
 * ViewHolder kept in its tag, then rewrites the row's texts, colours and click listeners from the
 * bill at that position. Bills with status "0" are unpaid: their button first asks queryResignInfo
 * whether the sign-agreement screen must be shown, and otherwise opens the bill detail. Any other
 * status opens the detail directly. addBills and clearBills change the data without calling
 * notifyDataSetChanged, so callers must do that themselves.
 */
package com.solnorix.etc.module.debitcard.bill

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.solnorix.etc.http.HttpCallback
import com.solnorix.etc.module.debitcard.PrepaidCardHelper
import com.solnorix.etc.module.debitcard.apply.DebitSignAgreementActivity
import com.solnorix.etc.module.debitcard.bean.LoanBill
import com.solnorix.etc.module.debitcard.bean.ResignInfo
import com.solnorix.etc.module.debitcard.utiltool.DateFormats
import com.solnorix.etc.track.MbTrackHelper
import com.solnorix.phantom.plugin.etc.R
import java.io.Serializable
import java.util.Calendar
import java.util.Date

class BillListAdapter : BaseAdapter {

    private lateinit var mContext: Context
    /**
     * When the caller passes a non-null list, this holds that same list object, so addBills and
     * clearBills also change the caller's list.
     */
    private lateinit var mList: MutableList<LoanBill>

    /**
     * Only the two-argument constructor sets mContext and mList; any member that reads them on an
     * adapter built here throws UninitializedPropertyAccessException.
     */
    constructor()
    constructor(context: Context, list: MutableList<LoanBill>?) {
        mContext = context
        // A null list gives the adapter its own empty list, so the later calls never deal with
        // null.
        mList = ArrayList()
        if (list != null) {
            mList = list
        }
    }

    public val billCount: Int
        get() = mList.size

    /**
     * A null argument is ignored.
     */
    public fun addBills(list: List<LoanBill>?) {
        if (list != null) {
            mList.addAll(list)
        }
    }

    public fun clearBills() {
        mList.clear()
    }

    override fun getCount(): Int {
        return mList.size
    }

    override fun getItem(position: Int): Any {
        return mList[position]
    }

    /**
     * The id is just the position, so a given bill's id changes after clearBills or when items are
     * inserted ahead of it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var view: View
        var vh: ViewHolder


        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.bill_list_item_kt, parent, false)
            vh = ViewHolder(view)
            view.tag = vh
        } else {
            view = convertView
            vh = view.tag as ViewHolder
        }

        val bill: LoanBill = mList[position]
        vh.payView.tag = bill
        // The listeners are set again on every bind, so a recycled row acts on its current bill
        // and not on the one it showed before.
        vh.payView.setOnClickListener {
            if ("0" == bill.billStatus) {
                // 去还款
                checkResignThenPay(bill)
                MbTrackHelper.trackTap("etc_bill_wait_repay_list", "etc_bill_click_go_pay")
            } else {
                // 账单详情
                MbTrackHelper.trackTap(" etc_bill_finish_repay_list", "bill_details")
                PrepaidCardHelper.openLoanBillDetail(mContext, bill)
            }
        }
        vh.detailView.setOnClickListener {
            // 消费详情
            var intent: Intent = Intent(mContext, BillTrafficRecordActivity::class.java)
            // LoanBill must implement Serializable, or this cast throws ClassCastException.
            intent.putExtra("loan_bill", bill as Serializable)
            intent.putExtra("billStatus", bill.billStatus)
            BillTrafficRecordActivity.start(mContext, intent)
            if ("0" == bill.billStatus) {
                MbTrackHelper.trackTap("etc_bill_wait_repay_list", "etc_bill_click_consume_detail")
            } else {
                MbTrackHelper.trackTap(" etc_bill_finish_repay_list", "consumption_details")
            }
        }
        // 账单日期
        var billData: Long = System.currentTimeMillis()
        try {
            billData = bill.billDate.toLong()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        vh.createTimeView.text = DateFormats.YYYY_MM_DD.format(Date(billData))
        // 待还款金额
        vh.amountView.text = mContext.resources.getString(R.string.money, bill.amount)
        // 最晚还款时间
        var payData = System.currentTimeMillis()
        try {
            payData = bill.planningRepayDate.toLong();
        } catch (e: Exception) {
            e.printStackTrace()
        }
        vh.payTimeView.text =
            "${mContext.resources.getString(R.string.the_latest_repay_date)} ${DateFormats.YYYY_MM_DD.format(
                Date(payData)
            )}"


        // Only statuses "0" and "1" reset the status, pay-time and button views. A row recycled
        // for any other status keeps whatever those views showed before.
        if ("0" == bill.billStatus) {
            // 待还款
            vh.payTimeView.visibility = View.VISIBLE
            var calendar: Calendar = Calendar.getInstance()
            // A bill counts as overdue only once the current time is strictly later than payData.
            if (calendar.timeInMillis > payData) {
                // 待还款 已逾期
                vh.statusView.visibility = View.VISIBLE
                vh.statusView.text = mContext.resources.getString(R.string.bill_status_has_overdue)
                vh.statusView.setTextColor(mContext.resources.getColor(R.color.color_F43838))
                vh.amountView.setTextColor(mContext.resources.getColor(R.color.color_F43838))
            } else {
                // 待还款 未逾期
                vh.statusView.visibility = View.GONE
                vh.amountView.setTextColor(mContext.resources.getColor(R.color.etc_color_222222))
            }
            vh.payView.text = mContext.resources.getString(R.string.btn_go_repay)
        } else if ("1" == bill.billStatus) {
            vh.payTimeView.visibility = View.GONE
            // 已还款 查看账单
            vh.statusView.visibility = View.VISIBLE
            vh.statusView.text = mContext.resources.getString(R.string.bill_status_has_repay)
            vh.statusView.setTextColor(mContext.resources.getColor(R.color.color_457DFF))
            vh.amountView.setTextColor(mContext.resources.getColor(R.color.etc_color_222222))
            vh.payView.text = mContext.resources.getString(R.string.bill_detail_info)
        }
        return view
    }

    /**
     * mContext must be an Activity here, or the cast throws ClassCastException. Both the no-dialog
     * case and a failed query fall back to the bill detail, so every tap opens some screen.
     */
    private fun checkResignThenPay(bill: LoanBill) {
        PrepaidCardHelper.queryResignInfo(
            mContext as Activity,
            object : HttpCallback<ResignInfo> {
                override fun onSuccess(info: ResignInfo?) {
                    if (info != null && info.isShowDialog) {
                        DebitSignAgreementActivity.start(mContext, bill, info)
                    } else {
                        PrepaidCardHelper.openLoanBillDetail(mContext, bill)
                    }
                }

                override fun onFailure() {
                    PrepaidCardHelper.openLoanBillDetail(mContext, bill)
                }
            })
    }


    /**
     * Holds the row's child views, looked up once when the row is inflated and then reused on
     * every later bind of that row.
     */
    class ViewHolder {
        var rootView: View
        var createTimeView: TextView
        var amountView: TextView // 金额
        var statusView: TextView // 是否逾期
        var payTimeView: TextView // 还款时间
        var detailView: TextView // 消费详情
        var payView: TextView // 去付款

        constructor(itemView: View) {
            rootView = itemView
            createTimeView = itemView.findViewById<TextView>(R.id.tv_bill_create_time)
            amountView = rootView.findViewById<TextView>(R.id.tv_bill_amount)
            statusView = rootView.findViewById<TextView>(R.id.tv_bill_status)
            payTimeView = rootView.findViewById<TextView>(R.id.tv_bill_pay_time)
            detailView = rootView.findViewById<TextView>(R.id.tv_bill_detail)
            payView = rootView.findViewById<TextView>(R.id.tv_bill_pay)
        }
    }
}
