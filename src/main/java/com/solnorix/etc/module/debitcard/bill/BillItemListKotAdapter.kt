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
import com.solnorix.etc.module.debitcard.utiltool.DateFormats as BillConstants
import com.solnorix.etc.track.MbTrackHelper
import com.solnorix.phantom.plugin.etc.R
import java.util.Calendar
import java.util.Date

/**
 * Row adapter for loan bills. Unpaid bills (status "0") offer repayment; other bills open the bill
 * page.
 */
class BillItemListKotAdapter() : BaseAdapter() {

    private lateinit var mList: MutableList<LoanBill>;

    private lateinit var mContext: Context;

    /**
     * A null list becomes an empty list. A non-null list is kept as the same object, so addBills
     * and clearBills also change the caller's list. Neither method calls notifyDataSetChanged, so
     * the caller must.
     */
    constructor(context: Context, list: MutableList<LoanBill>?) : this() {
        mContext = context
        mList = ArrayList();
        if (null != list) {
            mList = list;
        }
    }

    fun getBillCount(): Int {
        return mList.size;
    }

    fun addBills(list: List<LoanBill>?) {
        if (null != list) {
            mList.addAll(list);
        }
    }

    fun clearBills() {
        mList.clear()
    }

    override fun getCount(): Int {
        return mList.size;
    }

    override fun getItem(position: Int): Any? {
        return mList[position];
    }

    override fun getItemId(position: Int): Long {
        return position.toLong();
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View
        var holder: ViewHolder
        // Recycled rows carry their ViewHolder in the tag, so findViewById runs only once per
        // inflated row.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.bill_list_item_kt, parent, false);
            holder = ViewHolder(view);
            view.tag = holder;
        } else {
            view = convertView;
            holder = convertView.tag as ViewHolder;
        }
        val bill = mList[position]
        holder.payView.tag = bill;
        // The listener is set again on every bind so it captures this position's bill, not the
        // bill a recycled row showed before.
        holder.payView.setOnClickListener {
            // Status "0" goes through the resign check before paying. Every other status opens the
            // bill page directly.
            if ("0" == bill.billStatus) {
                checkResignAndPay(bill);
                MbTrackHelper.trackTap("etc_bill_wait_repay_list", "etc_bill_click_go_pay");
            } else {
                MbTrackHelper.trackTap(" etc_bill_finish_repay_list", "bill_details");
                PrepaidCardHelper.openLoanBillDetail(mContext, bill);
            }
        }
        holder.detailView.setOnClickListener {
            val intent = Intent(mContext, BillTrafficRecordActivity::class.java);
            intent.putExtra("loan_bill", bill)
            intent.putExtra("billStatus", bill.billStatus)
            BillTrafficRecordActivity.start(mContext, intent)
            if ("0" == bill.billStatus) {
                MbTrackHelper.trackTap("etc_bill_wait_repay_list", "etc_bill_click_consume_detail");
            } else {
                MbTrackHelper.trackTap(" etc_bill_finish_repay_list", "consumption_details");
            }
        }
        // A billDate that is not a numeric millisecond value falls back to the current time, so
        // the row shows today instead of failing.
        var createTime: Long = System.currentTimeMillis()
        try {
            createTime = bill.billDate.toLong()
        } catch (e: Exception) {
            e.printStackTrace();
        }
        holder.createTimeView.text = BillConstants.YYYY_MM_DD.format(Date(createTime))
        holder.amountView.text = mContext.resources.getString(R.string.money, bill.amount)
        var payTime: Long = System.currentTimeMillis()
        try {
            payTime = bill.planningRepayDate.toLong()
        } catch (e: Exception) {
            e.printStackTrace();
        }
        holder.payTimeView.text = "${mContext.resources.getString(R.string.the_latest_repay_date)} ${BillConstants.YYYY_MM_DD.format(Date(payTime))}"
        // Each branch sets visibility and colour explicitly because a recycled row may still carry
        // another status's settings.
        if ("0" == bill.billStatus) {
            holder.payTimeView.visibility = View.VISIBLE;
            var now = Calendar.getInstance()
            // This compares exact instants, not calendar days, so a bill counts as overdue from
            // the first millisecond after planningRepayDate.
            if (now.timeInMillis > payTime) {
                holder.statusView.visibility = View.VISIBLE;
                holder.statusView.text = mContext.resources.getString(R.string.bill_status_has_overdue)
                holder.statusView.setTextColor(mContext.resources.getColor(R.color.color_F43838))
                holder.amountView.setTextColor(mContext.resources.getColor(R.color.color_F43838))
            } else {
                holder.statusView.visibility = View.GONE;
                holder.amountView.setTextColor(mContext.resources.getColor(R.color.etc_color_222222))
            }
            holder.payView.text = mContext.resources.getString(R.string.btn_go_repay)
        } else if ("1" == bill.billStatus) {
            holder.payTimeView.visibility = View.GONE;
            holder.statusView.visibility = View.VISIBLE;
            holder.statusView.text = mContext.resources.getString(R.string.bill_status_has_repay)
            holder.statusView.setTextColor(mContext.resources.getColor(R.color.color_457DFF))
            holder.amountView.setTextColor(mContext.resources.getColor(R.color.etc_color_222222))
            holder.payView.text = mContext.resources.getString(R.string.bill_detail_info)
        }
        return view;
    }

    class ViewHolder(view: View) {
        private val rootView: View;
        val createTimeView: TextView;
        val amountView: TextView;
        val statusView: TextView;
        val payTimeView: TextView;
        val detailView: TextView;
        val payView: TextView;

        init {
            rootView = view;
            createTimeView = view.findViewById<TextView>(R.id.tv_bill_create_time)!!;
            amountView = view.findViewById<TextView>(R.id.tv_bill_amount)!!;
            statusView = view.findViewById<TextView>(R.id.tv_bill_status)!!;
            payTimeView = view.findViewById<TextView>(R.id.tv_bill_pay_time)!!;
            detailView = view.findViewById<TextView>(R.id.tv_bill_detail)!!;
            payView = view.findViewById<TextView>(R.id.tv_bill_pay)!!;
        }
    }

    /**
     * The context must be an Activity; otherwise this cast throws when pay is tapped.
     */
    private fun checkResignAndPay(bill:LoanBill){
        PrepaidCardHelper.queryResignInfo(mContext as Activity, object : HttpCallback<ResignInfo> {
            override fun onSuccess(resignInfo: ResignInfo?) {
                // The agreement screen appears only when the server asks for it. A null result or
                // an error still opens the bill page, so a failed check never blocks payment.
                if (resignInfo != null && resignInfo.isShowDialog) {
                    DebitSignAgreementActivity.start(mContext, bill, resignInfo)
                } else {
                    PrepaidCardHelper.openLoanBillDetail(mContext, bill)
                }
            }

            override fun onFailure() {

                PrepaidCardHelper.openLoanBillDetail(mContext, bill)
            }
        })
    }

}
