/*
 * Adapts a list of ObuMfr records into list rows that show the plate number and masked card and
 * device numbers. Tapping a row's activate view turns the record's channel string into an
 * ObuChannelEnum. It then matches the manufacturer text against per-device keywords to pick a
 * DeviceEnum. On a match, both values go into ObuTypeViewModel, and that model's cardTypeGoTo is
 * posted as the next step on ObuOccupyViewModel. Without a match, a toast is shown and
 * "StepSelectChannel" is posted instead.
 */
package com.solnorix.obu.ui.obuopen.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.solnorix.etc.channel.DeviceEnum
import com.solnorix.etc.channel.ObuChannelEnum
import com.solnorix.etc.channel.toObuChannelEnum
import com.solnorix.etccommon.util.showToast
import com.solnorix.obu.ui.R
import com.solnorix.obu.ui.obuopen.bean.ObuMfr
import com.solnorix.obu.ui.obuopen.ktx.getSupportedDevices
import com.solnorix.obu.ui.obuopen.viewmodel.ObuOccupyViewModel
import com.solnorix.obu.ui.obuopen.viewmodel.ObuTypeViewModel

internal class ObuMfrAdapter(private val mContext: Context,
                             private val mObuMfrList: List<ObuMfr>,
                             private val obuOccupyViewModel: ObuOccupyViewModel,
                             val obuTypeViewModel: ObuTypeViewModel
) : BaseAdapter() {

    override fun getCount(): Int {
        return mObuMfrList.size
    }

    override fun getItem(position: Int): Any {
        return mObuMfrList.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
        val holder: ViewHolder
        var view: View? = convertView
        // A view is inflated and tagged with a new holder only when no recycled view is passed in;
        // recycled rows reuse the holder kept in their tag.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_my_obu, viewGroup, false)
            holder = ViewHolder(view!!)
            view.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        val obuMfr = mObuMfrList.get(position)
        holder.plateNumberView.text = obuMfr.plateNumber
        var cardNo: String = ""
        // Keeps the first and last four characters and puts a spaced mask between them, so
        // 1234567890123456 becomes 1234 **** **** 3456. A number of eight characters or fewer is
        // shown as an empty string, not in clear.
        if (obuMfr.cardNo.length > 8) {
            cardNo = obuMfr.cardNo.replaceRange(4, obuMfr.cardNo.length - 4, " **** **** ").toString()
        }
        var obuId: String = ""
        if (obuMfr.deviceId.length > 8) {
            obuId = obuMfr.deviceId.replaceRange(4, obuMfr.deviceId.length - 4, " **** **** ").toString()
        }
        holder.cardNoView.text = "ETC卡号:" + cardNo
        holder.obuIdView.text = "OBU序号:" + obuId

        //点击激活，根据渠道和厂商匹配当前obu类型，若未匹配到则进入选择渠道页
        holder.toActiveView.setOnClickListener {
            // The listener is replaced on every bind, so a recycled row always acts on the record
            // at its current position.
            val chanEnumEnum = parseChannel(obuMfr.channel)
            val deviceEnum = findDevice(obuMfr.mfr, chanEnumEnum)
            if (deviceEnum != null) {
                obuTypeViewModel.obuChannelEnum = chanEnumEnum
                obuTypeViewModel.obuType.value = deviceEnum
                // The channel and type are set before the step is posted. Because postValue
                // delivers later on the main thread, stepType observers see both values already in
                // place.
                obuOccupyViewModel.stepType.postValue(obuTypeViewModel.cardTypeGoTo)
            } else {
                showToast("未找到匹配的设备型号，请自行选择")
                obuOccupyViewModel.stepType.postValue("StepSelectChannel")
            }
        }
        return view!!
    }

    fun parseChannel(channel: String): ObuChannelEnum {
        return channel.toObuChannelEnum()
    }


    /**
     * Returns the first device for the channel whose keyword appears in mfr, ignoring case. Order
     * of getSupportedDevices decides ties: ALDARIA_OBU and ALDARIA_OBU_GUANGXI both match "ALDARIA".
     * Returns null when nothing matches.
     */
    fun findDevice(mfr: String, channelEnum: ObuChannelEnum): DeviceEnum? {
        for (de in getSupportedDevices(channelEnum)) {
            val keyword = getMfrKeyword(de)
            if (keyword != null && mfr.contains(keyword, ignoreCase = true)) {
                return de
            }
        }
        return null
    }

    /**
     * Several device variants share one keyword, so a keyword alone cannot tell them apart.
     * UNKNOWN and null have no keyword and can never be matched.
     */
    private fun getMfrKeyword(de: DeviceEnum?): String? {
        return when (de) {
            DeviceEnum.JINYI_OBU -> "JINYI"
            DeviceEnum.ALDARIA_OBU,
            DeviceEnum.ALDARIA_OBU_GUANGXI -> "ALDARIA"

            DeviceEnum.CHENGGU_OBU,
            DeviceEnum.CHENGGU_OBU_SHANDONG -> "CHENGGU"

            DeviceEnum.WOQI_OBU_GUANGXI -> "WOQI"
            DeviceEnum.JULI_OBU -> "JULI"
            DeviceEnum.AITESI_OBU_GUANGXI,
            DeviceEnum.AITESI_OBU_QIANTONG -> "AITESI"

            DeviceEnum.UNKNOWN -> null
            null -> null
        }
    }

    /**
     * Looks up the four row views once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    class ViewHolder(view: View) {
        val plateNumberView: TextView = view.findViewById(R.id.tvPlateNumber)
        val cardNoView: TextView = view.findViewById(R.id.tvCardNo)
        val obuIdView: TextView = view.findViewById(R.id.tvObuId)
        val toActiveView: TextView = view.findViewById(R.id.tvToActive)
    }
}
