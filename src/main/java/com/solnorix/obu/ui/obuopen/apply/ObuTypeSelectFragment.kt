/*
 * Lets the user pick an OBU device from the ones the current channel supports, shown in a
 * two-column grid. Choosing an item stores the device in the shared obuTypeViewModel. It then
 * either posts the no-card activation step to obuOccupyViewModel or finishes with a result that
 * carries a manufacturer string. The back_key argument decides how back presses unwind the
 * fragment stack, and clickItemTag stops a finished selection from triggering the card-select pop.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import com.solnorix.etc.channel.DeviceEnum
import com.solnorix.etc.channel.getChannelName
import com.solnorix.etc.channel.getReportName
import com.solnorix.etccommon.helper.backPage
import com.solnorix.etccommon.helper.popToCurrentFragment
import com.solnorix.etccommon.helper.showToast
import com.solnorix.etccommon.helper.trackTap
import com.solnorix.obu.ui.R
import com.solnorix.obu.ui.obuopen.adapter.ObuTypeAdapter
import com.solnorix.obu.ui.obuopen.base.BaseObuFragment
import com.solnorix.obu.ui.obuopen.bean.ObuTypeBean
import com.solnorix.obu.ui.obuopen.ktx.deviceIcon
import com.solnorix.obu.ui.obuopen.ktx.listSupportDevice

class ObuTypeSelectFragment : BaseObuFragment() {
    /**
     * Set once an item is picked on the result path, after which onBackPressed returns false
     * instead of popping to ObuBtGuideFragment.
     */
    private var clickItemTag = false
    override fun generateLayoutId(): Int {
        return R.layout.fragment_obu_type_select
    }

    override fun setupView(view: View) {
        super.setupView(view)
        requireView().findViewById<ImageView>(R.id.ivLeftAction).visibility = View.GONE
        val obuTypeList = obuTypeViewModel.obuChannelEnum.listSupportDevice()
        val beans = obuTypeList.map {
            val icon = it.deviceIcon()
            ObuTypeBean(it, icon)
        }.toMutableList()
        // With no devices the user is told and sent back, but the method does not return here, so
        // the grid is still built with the empty list.
        if (beans.isEmpty()) {
            showToast("当前渠道暂无支持的设备")
            activity?.onBackPressed()
        }
        val adapter = ObuTypeAdapter(activity!!, beans)
        requireView().findViewById<GridView>(R.id.gvObuType).adapter = adapter
        requireView().findViewById<GridView>(R.id.gvObuType).numColumns = 2
        requireView().findViewById<GridView>(R.id.gvObuType)
            .setOnItemClickListener { _, _, position, _ ->
                val deviceBean = beans[position]
                // Tracking failures, including a null pageAlias hitting !!, are caught and printed
                // so they never block the selection.
                try {
                    trackTap(
                        pageAlias!!,
                        "etc_${obuTypeViewModel.obuChannelEnum.getReportName()}_${getChannelName(deviceBean.deviceEnum)}"
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Assigned with value rather than postValue, so getObuMfr, called just below,
                // reads the new device immediately.
                obuTypeViewModel.obuType.value = deviceBean.deviceEnum
                // A missing key gives the default "false" and missing arguments give null, and
                // both take the result branch.
                val params: String? = arguments?.getString("no_card_active", "false")
                if (params == "true") {
                    obuOccupyViewModel.stepType.postValue("StepNoCardActive")
                } else {
                    clickItemTag = true
                    val data = Intent()
                    data.putExtra("params", getObuMfr())
                    activity?.setResult(Activity.RESULT_OK, data)
                    activity?.onBackPressed()
                }
            }

        requireView().findViewById<ImageView>(R.id.ivLeftAction).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.ivLeftAction).setOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * With back_key "back_last_page", tries backPage to ObuOpenBtGuideFragment and falls back to
     * the base handling if that returns false. With "back_card_select_page" and no item chosen
     * yet, it pops to ObuBtGuideFragment the same way. Any other case returns false.
     */
    override fun onBackPressed(): Boolean {
        val params: String? = arguments?.getString("back_key", "false")
        if ("back_last_page" == params) {
            if (backPage(ObuOpenBtGuideFragment::class.java.name
                )
            ) {
                return true
            }
            return super.onBackPressed()
        } else if ("back_card_select_page" == params && !clickItemTag) {
            if (popToCurrentFragment(ObuBtGuideFragment::class.java.name, 1)) {
                return true
            }
            return super.onBackPressed()
        }
        return false
    }

    /**
     * Maps the selected device to a manufacturer name for the result extra, so
     * ALDARIA_OBU_MBETC_V2 gives "ALDARIA". A null or unlisted device gives an empty string.
     */
    private fun getObuMfr(): String = when (obuTypeViewModel.obuType.value) {
        DeviceEnum.JINYI_OBU,
        DeviceEnum.JINYI_OBU_4401,
        -> "JINYI"

        DeviceEnum.ALDARIA_OBU,
        DeviceEnum.ALDARIA_OBU_GUANGXI,
        DeviceEnum.ALDARIA_OBU_4401,
        DeviceEnum.ALDARIA_OBU_MBETC,
        DeviceEnum.ALDARIA_OBU_MBETC_V2,
        -> "ALDARIA"

        DeviceEnum.CHENGGU_OBU,
        DeviceEnum.CHENGGU_OBU_SHANDONG,
        DeviceEnum.CHENGGU_OBU_4401,
        -> "CHENGGU"

        DeviceEnum.WOQI_OBU_GUANGXI -> "WOQI"

        DeviceEnum.JULI_OBU -> "JULI"

        DeviceEnum.AITESI_OBU_GUANGXI,
        DeviceEnum.AITESI_OBU_QIANTONG,
        DeviceEnum.AITESI_OBU_4401,
        -> "AITESI"

        else -> ""
    }

    override fun getPageAlias(): String = "etc_obu_activation_equipment"
}
