/*
 * Binds a list of LoanBillCorrect records to list rows, showing each bill's trade date, amount,
 * appeal status and memo. Rows reuse inflated views through a ViewHolder kept in the view's tag.
 * Tapping a row's status opens a web page that either starts a new appeal or shows an existing
 * one. The bill list is shared by the constructor, addBills, clearBills and getView, so callers
 * change it through those methods and then refresh the list.
 */
package com.solnorix.etc.module.debitcard.bill

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.solnorix.etc.config.ConfigManager
import com.solnorix.etc.http.HttpDebug
import com.solnorix.etc.module.debitcard.bean.LoanBillCorrect
import com.solnorix.etc.module.debitcard.utiltool.BillAppealEnum
import com.solnorix.etc.module.debitcard.utiltool.DateFormats as BillConstants
import com.solnorix.etc.router.EtcRouter2
import com.solnorix.etc.track.MbTrackHelper
import com.solnorix.etc.utils.CommonUtils
import com.solnorix.json.GsonHelper
import com.solnorix.phantom.plugin.etc.R
import java.util.Date

class BillTrafficRecordAdapter : BaseAdapter {

    /**
     * Only the two-argument constructor sets this and context, so an adapter built with the
     * no-argument constructor throws on any access to them.
     */
    private lateinit var bills: MutableList<LoanBillCorrect>

    private var plate: String = ""

    private lateinit var context: Context

    constructor()


    constructor(context: Context, billAppeals: MutableList<LoanBillCorrect>?) {
        this.context = context

        this.bills = ArrayList<LoanBillCorrect>()
        // A non-null list is kept as is, not copied, so the caller's list and this adapter's list
        // are the same object.
        if (billAppeals != null) this.bills = billAppeals
        this.plate = ""

    }

    /**
     *from list
     */
    fun addBills(list: List<LoanBillCorrect>?) {
        if (list != null) {
            this.bills.addAll(list)
        }
    }

    /**
     *设置车牌
     */
    fun setPlate(plate: String) {
        this.plate = plate
    }

    fun clearBills() {
        bills.clear()
    }


    /**
     * Returns the same size as getCount.
     */
    fun billCount(): Int {
        return bills.size
    }

    override fun getCount(): Int {
        return bills.size
    }

    override fun getItem(position: Int): Any {
        return bills.get(position)
    }

    override fun getItemId(position: Int): Long {
        // Item ids are just positions, so they change when bills are added or cleared.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var tempView: View? = null
        var tempViewHolder: BillTrafficRecordAdapter.ViewHolder? = null
        // A new row inflates the layout and stores its ViewHolder in the tag. A recycled row reads
        // that holder back and only rebinds the text.
        if (convertView == null) {
            tempView =
                LayoutInflater.from(context)
                    .inflate(R.layout.bill_traffic_record_list_item_kt, parent, false)!!
            tempViewHolder = BillTrafficRecordAdapter.ViewHolder(tempView)
            tempView.tag = tempViewHolder
        }else{
            tempView = convertView
            tempViewHolder = tempView.tag as BillTrafficRecordAdapter.ViewHolder
        }
        val correctBill = bills.get(position)
        // Falls back to the wait_data text when the date cannot be formatted.
        var transactionTime = context.getString(R.string.wait_data)

        try{
            // tradeTime is read as epoch milliseconds. Any conversion or format exception is
            // caught, and the row keeps the placeholder.
            transactionTime = BillConstants.YYYY_MM_DD.format(Date(correctBill.tradeTime.toLong()))
        }catch(e:Exception){
            e.printStackTrace()
        }
        tempViewHolder?.timeView?.text = transactionTime
        tempViewHolder?.amountView?.text =  context.getResources().getString(R.string.money,correctBill.tradeAmount)
        tempViewHolder?.statusView?.text = BillAppealEnum.getDescribeByParam(correctBill.progressStatus)
        tempViewHolder?.statusView?.setTextColor(
            context.getResources().getColor(
                BillAppealEnum.getTextColorByParam(correctBill.progressStatus)
            )
        )
        // The listener is set again on every bind so a recycled row opens its current bill, not
        // the one it showed before.
        tempViewHolder?.statusView?.setOnClickListener { v ->  openAppeal(correctBill) }
        // An empty or null memo shows the wait_data placeholder instead.
        if(TextUtils.isEmpty(correctBill.memo)){
            tempViewHolder?.stationView?.text = context.getString(R.string.wait_data)
        }else{
            tempViewHolder?.stationView?.text = correctBill.memo
        }

        return tempView
    }


    private fun openAppeal(correct: LoanBillCorrect?) {
        if(correct == null) return
        MbTrackHelper.trackTap(" etc_bill_consume_list_detail", "submit")
        // A bill without a supportId has no appeal yet. The whole bill is serialized to JSON and
        // passed as the "params" query parameter of the appeal-creation page. The page's address
        // comes from config, with a debug or release default.
        if (TextUtils.isEmpty(correct?.supportId)) {

            var queryParam = HashMap<String,String>()
            val jsonData: String = GsonHelper.getInstance().toJson(correct)
            queryParam.put("params", jsonData)

            val appealUrl = CommonUtils.appendQueryParams(
                ConfigManager.getString(
                    "etc_bill_appeal_url",
                    if (HttpDebug.isDebug()) "https://qa-static.example/etcPrActivity2x/?#/complain/create" else "https://static.example/etcPrActivity2x/dist/?#/complain/create"
                ), queryParam
            )
            if (!TextUtils.isEmpty(appealUrl)) {
                EtcRouter2.openWebUrl(appealUrl)
            }
        } else {
            // Existing appeals open the configured detail URL with the supportId appended. If that
            // config entry is empty, nothing opens.
            val detailUrl = ConfigManager.getString("etc_bill_appeal_detail_url", "")
            if (!TextUtils.isEmpty(detailUrl)) {
                EtcRouter2.openWebUrl(detailUrl + correct?.supportId)
            }
        }
    }


    /**
     * Looks up the row's four text views once, when the row is inflated.
     */
    class ViewHolder(mView: View) {
        private val rootView: View
        val timeView: TextView
        val amountView: TextView
        val statusView: TextView
        val stationView: TextView

        init {
            this.rootView = mView
            timeView = rootView.findViewById<View>(R.id.tv_bill_trade_time) as TextView
            amountView = rootView.findViewById<View>(R.id.tv_trade_amount) as TextView
            statusView = rootView.findViewById<View>(R.id.tv_appeal_status) as TextView
            stationView = rootView.findViewById<View>(R.id.tv_bill_station) as TextView
        }
    }


}
