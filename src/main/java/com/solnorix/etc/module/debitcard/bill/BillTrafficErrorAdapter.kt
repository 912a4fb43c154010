/*
 * Binds LoanBillError records into ListView rows showing the trade date, trade amount, station
 * memo and remark. It follows the same pattern as the bill list: the ViewHolder is stored in the
 * row's tag, and each bind rewrites every field so that recycled rows show no stale data. A trade
 * time that cannot be parsed, or an empty memo, shows the wait_data placeholder instead. The
 * appeal status view is always cleared.
 */
package com.solnorix.etc.module.debitcard.bill

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.solnorix.etc.module.debitcard.bean.LoanBillError
import com.solnorix.etc.module.debitcard.utiltool.DateFormats
import com.solnorix.phantom.plugin.etc.R
import java.util.ArrayList
import java.util.Date

class BillTrafficErrorAdapter : BaseAdapter {

    private lateinit var mContext: Context
    /**
     * When the caller passes a non-null list, this is that same list object, so addErrors and
     * clearErrors change it too.
     */
    private lateinit var mList: MutableList<LoanBillError>

    /**
     * This constructor leaves both lateinit fields unset, so any later member that reads them
     * throws UninitializedPropertyAccessException.
     */
    constructor()

    constructor(context: Context, list: MutableList<LoanBillError>?) {
        mContext = context
        mList = ArrayList<LoanBillError>();
        if (list != null) {
            mList = list
        }
    }

    public fun addErrors(list: List<LoanBillError>?) {
        if (list != null) {
            mList.addAll(list)
        }
    }

    public fun clearErrors() {
        mList.clear()
    }

    /**
     * Returns the same value as getCount.
     */
    public fun getErrorCount(): Int {
        return mList.size
    }

    override fun getCount(): Int {
        return mList.size
    }

    override fun getItem(position: Int): Any {
        return mList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var view: View
        var vh: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.bill_traffic_error_list_item_kt, parent, false)
            vh = ViewHolder(view)
            view.tag = vh
        } else {
            view = convertView
            vh = view.tag as ViewHolder
        }
        var item: LoanBillError = mList[position]

        // 交易日期
        var tradeTime: String = mContext.getString(R.string.wait_data);
        try {
            var time: Long = item.tradeTime.toLong()
            tradeTime = DateFormats.YYYY_MM_DD.format(Date(time))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        vh.tradeTimeView.text = tradeTime

        // 通行金额
        vh.tradeAmountView.text = mContext.resources.getString(R.string.money, item.tradeAmount)

        // 是否申诉
        vh.appealStatusView.text = ""

        // 通行站
        if (TextUtils.isEmpty(item.memo)) {
            vh.stationView.text = mContext.getString(R.string.wait_data)
        } else {
            vh.stationView.text = item.memo
        }

        // 描述
        vh.describeView.text = item.remark

        return view;
    }

    /**
     * Caches the row's child views, looked up once per inflated row; each lookup is cast to
     * TextView.
     */
    class ViewHolder {
        var rootView: View
        var tradeTimeView: TextView          // 交易日期
        var tradeAmountView: TextView        // 通行金额
        var appealStatusView: TextView       // 申诉状态
        var stationView: TextView            // 通行站
        var describeView: TextView           // 描述


        constructor(itemView: View) {
            rootView = itemView
            tradeTimeView = itemView.findViewById(R.id.tv_bill_trade_time) as TextView
            tradeAmountView = rootView.findViewById(R.id.tv_trade_amount) as TextView
            appealStatusView = rootView.findViewById(R.id.tv_appeal_status) as TextView
            stationView = rootView.findViewById(R.id.tv_bill_station) as TextView
            describeView = rootView.findViewById(R.id.tv_bill_error_describe) as TextView
        }
    }
}
