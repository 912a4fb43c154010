/*
 * Shows car items in a ListView, one row per item, with plate number, owner name and amount. The
 * two-argument constructor supplies the context and the backing list. addItems and clearItems
 * change that list in place, and the caller must call notifyDataSetChanged afterwards for the rows
 * to update. getView inflates a row only when no recycled view is passed in and keeps its
 * ViewHolder in the view's tag. It then fills the row's text from the item at that position.
 */
package com.solnorix.etc.module.debitcard.bill

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.solnorix.etc.module.debitcard.bean.JzCreditCardCarItem
import com.solnorix.phantom.plugin.etc.R

class BillCarListAdapter : BaseAdapter {

    private var cardType:String? = null

    private lateinit var mContext: Context

    private lateinit var mList: MutableList<JzCreditCardCarItem>

    constructor()

    /**
     * The given list is kept itself, not copied, so changes made through this adapter also show in
     * the caller's list.
     */
    constructor(context: Context, list: MutableList<JzCreditCardCarItem>) : this() {
        mContext = context
        mList = list
    }

    fun setCardType(cardType: String) {
        this.cardType = cardType
    }

    fun addItems(list: List<JzCreditCardCarItem>?) {
        // A null argument leaves the list unchanged.
        if (mList != null && list != null) {
            mList.addAll(list)
        }
    }

    fun clearItems() {
        mList!!.clear()
    }

    fun getSize(): Int {
        return mList!!.size
    }

    override fun getCount(): Int {
        return mList!!.size
    }

    override fun getItem(position: Int): Any {
        return mList!![position]

    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        val viewHolder: ViewHolder
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.kt_bill_car_list_item_kt, parent, false)
            viewHolder = ViewHolder(convertView!!)
            convertView.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
        }

        val item = mList[position]
        // Setting a listener that does nothing still makes the content area clickable, so taps on
        // it are taken by that view.
        viewHolder.llContent.setOnClickListener(EmptyClickListener)

        item?.run {
            var plateNo = item.carNumber
            // A null or empty plate falls back to the wait_data string, which is then placed into
            // plate_no_format.
            if (TextUtils.isEmpty(plateNo)) {
                plateNo = mContext.getString(R.string.wait_data)
            }
            viewHolder.tvPlateNo.text = mContext.resources.getString(R.string.plate_no_format, plateNo)


            var owner = item.userName
            if (TextUtils.isEmpty(owner)) {
                owner = mContext.getString(R.string.wait_data)
            }
            viewHolder.tvOwner.text = mContext.resources.getString(R.string.card_owner_format, owner)

            // The amount goes into the money format unchanged, without the empty check used for
            // plate and owner.
            viewHolder.tvAmount.text = mContext.resources.getString(R.string.money, item.amount)
        }

        return convertView
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    class ViewHolder(private val mView: View) {

        val tvPlateNo: TextView

        val tvOwner: TextView

        val tvAmount: TextView

        val llContent: LinearLayout

        init {

            tvPlateNo = mView.findViewById<View>(R.id.tv_plate_no) as TextView
            tvOwner = mView.findViewById<View>(R.id.tv_owner) as TextView
            tvAmount = mView.findViewById<View>(R.id.tv_amount) as TextView
            llContent = mView.findViewById<View>(R.id.ll_content) as LinearLayout
        }
    }
}
