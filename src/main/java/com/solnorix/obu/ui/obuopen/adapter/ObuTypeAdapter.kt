/*
 * List adapter with one row per ObuTypeBean, showing getManufacturerName of the bean's deviceEnum
 * and its resInt icon. A row is inflated and tagged with a ViewHolder only when no view is
 * supplied, and a recycled row reuses the holder in its tag.
 */
package com.solnorix.obu.ui.obuopen.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.solnorix.etc.channel.getManufacturerName
import com.solnorix.obu.ui.R
import com.solnorix.obu.ui.obuopen.bean.ObuTypeBean

/**
 * OBU品牌列表Adapter
 */
class ObuTypeAdapter(mContext: Context, mObuTypeBeans: MutableList<ObuTypeBean>) : BaseAdapter() {
    private val context: Context = mContext
    /**
     * Holds the caller's list itself, not a copy, so later changes to it appear after
     * notifyDataSetChanged.
     */
    private val obuTypes: MutableList<ObuTypeBean> = mObuTypeBeans

    override fun getCount(): Int = obuTypes.size

    override fun getItem(position: Int): Any = obuTypes[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, originView: View?, viewGroup: ViewGroup): View {
        val view: View
        val holder: ViewHolder

        if (originView == null) {
            view = LayoutInflater.from(context).inflate(
                R.layout.list_item_obu_type,
                viewGroup,
                false
            )!!
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = originView
            // The tag cast assumes the recycled view was inflated here with a ViewHolder attached.
            holder = view.tag as ViewHolder
        }

        val obuTypeBean = obuTypes[position]
        val de = obuTypeBean.deviceEnum
        val iconRes = obuTypeBean.resInt

        holder.getTypeName().text = getManufacturerName(de)
        holder.getTypeIcon().setImageResource(iconRes)

        return view
    }

    /**
     * Caches the name and icon views of one row so each bind skips findViewById.
     */
    class ViewHolder(view: View) {
        // 品牌名
        private val typeName: TextView = view.findViewById(R.id.tv_obu_type)

        // obu图标
        private val typeIcon: ImageView = view.findViewById(R.id.iv_obu_type)

        // Getters
        fun getTypeName(): TextView {
            return typeName
        }

        fun getTypeIcon(): ImageView {
            return typeIcon
        }
    }
}
