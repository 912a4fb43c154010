/*
 * Guides the user through turning on Bluetooth and picking an ETC device before the device is set
 * up. setupView gets the phone's Bluetooth adapter, sets the device type and may open device
 * selection. registerListeners wires the header, contact and submit views. SubmitClickListener
 * reads the type and channel from the shared obuTypeViewModel and either reselects the device,
 * shows a tip, asks to enable Bluetooth, or posts the next step to obuOccupyViewModel.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.bluetooth.BluetoothAdapter
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.solnorix.etc.channel.DeviceEnum
import com.solnorix.etccommon.helper.callServiceRobot
import com.solnorix.etccommon.helper.showOneBtnTipDialog
import com.solnorix.etccommon.helper.showTwoBtnTipDialogAndErr
import com.solnorix.etccommon.helper.trackTap
import com.solnorix.etccommon.helper.trackTapWithRegion
import com.solnorix.etcunite.common.isDebugMode
import com.solnorix.etcunite.common.isEtcManager
import com.solnorix.etcunite.common.show
import com.solnorix.obu.ui.AppResources.IdRes
import com.solnorix.obu.ui.AppResources.LayoutRes
import com.solnorix.obu.ui.AppResources.StringRes
import com.solnorix.obu.ui.obuopen.base.BaseObuFragment
import com.solnorix.obu.ui.obuopen.ktx.enableBluetooth
import com.solnorix.obu.ui.obuopen.ktx.getBluetoothAdapter
import com.solnorix.obu.ui.obuopen.ktx.listSupportDevice

class ObuBtGuideFragment : BaseObuFragment() {

    /**
     * Set in setupView and stays null when the phone has no adapter; the submit listener then does
     * nothing.
     */
    var mAdapter: BluetoothAdapter? = null

    override fun generateLayoutId(): Int {
        return LayoutRes.fragment_obu_bluetooth_guide
    }

    override fun getPageAlias(): String {
        return "etc_obu_bluetooth_open_phone"
    }

    override fun setupView(view: View) {
        super.setupView(view)
        // With no adapter, the dialog finishes the activity and the early return skips device
        // selection.
        mAdapter = getBluetoothAdapter()
        if (mAdapter == null) {
            showOneBtnTipDialog("您的设备不支持蓝牙功能", cancelable = false) {
                activity?.finish()
            }
            return
        }

        val ivObuType = requireView().findViewById<ImageView>(IdRes.ivObuType)
        ivObuType.show("https://static.example/etc/app/gif/obu_bt_guide.gif")

        // When exactly one device is supported it is chosen automatically; otherwise selection
        // opens only if the current type is unsupported.
        val list = obuTypeViewModel.obuChannelEnum.listSupportDevice()

        if (list.size == 1) {
            obuTypeViewModel.obuType.value = list[0]
        } else {
            if (!obuTypeViewModel.isSupportObu()) {
                // A missing key gives "false" and missing arguments give "". Neither matches, so
                // the plain selectObu is used.
                val backKey = arguments?.getString("back_key", "false") ?: ""
                if ("back_card_select_page" == backKey) {
                    // Only when the page was opened with back_key equal to "back_card_select_page"
                    // is the result-returning selection used.
                    selectObuForResult()
                } else {
                    selectObu()
                }
            }
        }
    }

    override fun registerListeners() {
        super.registerListeners()
        // The header action is always shown and always reopens device selection, whatever the
        // current type is.
        val tvRightAction = requireView().findViewById<TextView>(IdRes.tvRightAction)
        tvRightAction?.also {
            it.text = "更换设备"
            it.visibility = View.VISIBLE
            it.setOnClickListener {
                selectObu()
            }
        }

        // Contact service is hidden when isEtcManager is true. Otherwise it is shown with a
        // colored tail and a click that tracks and calls the service robot.
        if (isEtcManager) {
            val tvContactService = requireView().findViewById<TextView>(IdRes.tvContactService)
            tvContactService?.visibility = View.GONE
        } else {
            val tvContactService = requireView().findViewById<TextView>(IdRes.tvContactService)
            tvContactService?.also {
                it.visibility = View.VISIBLE
                val string = getString(StringRes.obu_contact_service_tips)
                val spannable = SpannableStringBuilder(string)
                // Color everything after the first 7 characters
                spannable.setSpan(
                    ForegroundColorSpan(Color.parseColor("#333333")),
                    7,
                    string.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
                it.text = spannable
                it.setOnClickListener {
                    trackTapWithRegion(
                        getPageAlias(),
                        "contact_customer",
                        "Func"
                    )
                    callServiceRobot(context)
                }
            }
        }


        val btnSubmit = requireView().findViewById<TextView>(IdRes.btnSubmit)
        btnSubmit?.also {
            // The listener keeps a reference to this fragment and reads its view models and
            // adapter when clicked.
            it.setOnClickListener(SubmitClickListener(this))
        }
    }

    /**
     * A nested class, not an inner one, so it gets the fragment through its constructor.
     */
    class SubmitClickListener(private val fragment: ObuBtGuideFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            // With no type chosen, "UNKNOWN" is used for both the tracking map and the device
            // check below.
            val obuType = fragment.obuTypeViewModel.obuType.value ?: "UNKNOWN"
            val obuChannel = fragment.obuTypeViewModel.obuChannelEnum

            val hashMapOf = mapOf(
                "Obu_device_name" to obuType.toString(),
                "etc_card_type" to obuChannel.code
            )
            trackTapWithRegion(
                fragment.getPageAlias(),
                "next_step", "Func",
                hashMapOf
            )
            val adapter = fragment.mAdapter
            adapter?.also {
                // A disabled adapter opens the enable dialog. An enabled one goes on only if the
                // chosen type is supported.
                if (adapter.isEnabled) {
                    if (!fragment.obuTypeViewModel.isSupportObu()) {
                        fragment.selectObu()
                    } else {
                        // The debug flag is logged so the tip-dialog branch can be seen.
                        val obuGuide = isDebugMode()
                        Log.e("suTongActiveGuide", "obuGuide:${obuGuide}")
                        // In debug mode the ALDARIA device gets a tip dialog instead of moving on.
                        // Every other supported device moves on to the paste guide step.
                        if (obuType == DeviceEnum.ALDARIA_OBU && obuGuide) {
                            fragment.showOneBtnTipDialog(
                                "请微信搜索关注“苏通卡ETC”小程序—激活—ETC设备移动或脱落重新激活"
                            )
                        } else {
                            // postValue moves the flow forward through the shared step view model.
                            fragment.obuOccupyViewModel.stepType.postValue("StepPasteGuide")
                        }
                    }
                } else {
                    //弹出弹窗
                    fragment.showTwoBtnTipDialogAndErr(
                        "检测到您还未开启蓝牙", "激活ETC设备需要使用您手机的蓝牙与ETC设备蓝牙链接。",
                        null,
                        "开启蓝牙",
                        cancelable = false,
                        cancelAction = {//取消
                            trackTap(
                                fragment.getPageAlias(),
                                "cancel",
                            )
                        }
                    ) { //开启蓝牙
                        trackTap(
                            fragment.getPageAlias(),
                            "open_bluetooth",
                        )
                        // Confirming only asks to enable Bluetooth and posts no step, so the user
                        // must tap submit again afterwards.
                        fragment.activity?.enableBluetooth(adapter)
                    }
                }
            }
        }
    }
}
