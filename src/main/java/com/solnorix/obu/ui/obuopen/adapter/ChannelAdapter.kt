/*
 * List adapter that shows the OBU channels listChannels returns for one card type, one row per
 * channel with icon, code and card name. Rows are recycled: a row is inflated only when no view is
 * offered, and its ViewHolder is kept in the view tag so later binds skip the view lookups.
 */
package com.solnorix.obu.ui.obuopen.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.solnorix.etc.channel.ObuChannelEnum
import com.solnorix.obu.ui.R
import com.solnorix.obu.ui.obuopen.ktx.smallChannelIcon
import com.solnorix.obu.ui.obuopen.ktx.listChannels

/**
 * OBU渠道列表Adapter
 */
class ChannelAdapter(mContext: Context, cardTypeGoTo: String) : BaseAdapter() {
    private val context: Context = mContext
    private val cardType: String = cardTypeGoTo
    /**
     * Fetched once at construction, so the rows stay fixed for this adapter; getCount and getView
     * both index this same list.
     */
    private val channels: List<ObuChannelEnum> = listChannels(cardType)

    override fun getCount(): Int = channels.size

    override fun getItem(position: Int): Any = channels[position]

    /**
     * The id is just the position, so ids do not stay stable if the list order changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, originView: View?, viewGroup: ViewGroup): View {
        var view = originView
        val holder: ViewHolder

        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                R.layout.list_item_channel,
                viewGroup,
                false
            )
            holder = ViewHolder(view!!)
            view.tag = holder
        } else {
            // A recycled view must come from this adapter's layout, because its tag is cast to
            // ViewHolder.
            holder = view.tag as ViewHolder
        }

        val oce = channels[position]

        // 设置渠道图标
        holder.getChannelIcon().setImageResource(oce.smallChannelIcon())

        // 设置渠道编码，3299 显示为 9901
        holder.getChannelCode().text = if (oce.code == "3299") "9901" else oce.code

        // 设置卡名称
        holder.getChannelName().visibility = View.VISIBLE
        holder.getChannelName().text = oce.cardName

        return view
    }

    /**
     * Looks up the icon, code and name views once for each inflated row, and the getters hand them
     * to getView.
     */
    class ViewHolder(view: View) {
        // 渠道图标
        private val channelIcon: ImageView = view.findViewById(R.id.ivChannel)

        // 渠道编码
        private val channelCode: TextView = view.findViewById(R.id.tvChannel)

        // 卡名称
        private val channelName: TextView = view.findViewById(R.id.tvChannelName)

        // Getters
        fun getChannelCode(): TextView {
            return channelCode
        }

        fun getChannelName(): TextView {
            return channelName
        }

        fun getChannelIcon(): ImageView {
            return channelIcon
        }
    }
}
