/*
 * Walks the user through swapping an OBU device, or reissuing one, for an existing order. It fills
 * labels from two shared view models and stops early when Bluetooth is missing or the order item
 * is absent. The submit button leads to one of two paths. For item types 6 and 7, a reissue
 * request runs first and then the device switch; every other type goes straight to the switch. The
 * switch asks for permissions, builds a channel, connects, checks the OBU serial and the card
 * against the order, verifies the OBU status and issues on the IO dispatcher. The `inprogress`
 * flag blocks overlapping runs.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.solnorix.etc.channel.ChannelOperations
import com.solnorix.etc.channel.DeviceEnum
import com.solnorix.etc.channel.ObuChannelFactory
import com.solnorix.etc.channel.bean.ObuSwitchItem
import com.solnorix.etc.channel.bean.isActive
import com.solnorix.etc.channel.bean.isInitOrFailed
import com.solnorix.etc.channel.channelToCardName
import com.solnorix.etc.channel.getObuDisplayName
import com.solnorix.etccommon.helper.setOnClickListenerCoroutine
import com.solnorix.etccommon.helper.showOneBtnTipDialog
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcunite.UniteConfig
import com.solnorix.etcunite.callback.PermissionConstants
import com.solnorix.etcunite.common.MainHandler
import com.solnorix.etcunite.common.awaitPermissionsWithTip
import com.solnorix.etcunite.config.ChannelCallback
import com.solnorix.etcunite.config.Config
import com.solnorix.obu.ui.R
import com.solnorix.obu.ui.obuopen.api.ReissueStartIssueRequest
import com.solnorix.obu.ui.obuopen.base.BaseObuFragment
import com.solnorix.obu.ui.obuopen.bean.getDisplayTextByColorString
import com.solnorix.obu.ui.obuopen.ktx.enableBluetooth
import com.solnorix.obu.ui.obuopen.ktx.getBluetoothAdapter
import com.solnorix.obu.ui.obuopen.ktx.listSupportDevice
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.android.asCoroutineDispatcher

/**
 * Relies on `obuTypeViewModel` and `obuOccupyViewModel` from the base fragment. `setupView` must
 * set `obuItem` before submit can use it.
 */
class ObuDeviceSwitchFragment : BaseObuFragment() {
    // Views of fragment_obu_switch, looked up on each use
    private val tvTitle get() = requireView().findViewById<TextView>(R.id.tvTitle)!!
    private val tvRightAction get() = requireView().findViewById<TextView>(R.id.tvRightAction)!!
    private val tvObuBrand get() = requireView().findViewById<TextView>(R.id.tvObuBrand)!!
    private val tv_switch_channel_sdk get() = requireView().findViewById<TextView>(R.id.tv_switch_channel_sdk)!!
    private val tvPlateNumber get() = requireView().findViewById<TextView>(R.id.tvPlateNumber)!!
    private val tvPlateColor get() = requireView().findViewById<TextView>(R.id.tvPlateColor)!!
    private val tvCardType get() = requireView().findViewById<TextView>(R.id.tvCardType)!!
    private val tvCardNo get() = requireView().findViewById<TextView>(R.id.tvCardNo)!!
    private val tvObuNo get() = requireView().findViewById<TextView>(R.id.tvObuNo)!!
    private val btnSubmit get() = requireView().findViewById<TextView>(R.id.btnSubmit)!!


    override fun generateLayoutId(): Int = R.layout.fragment_obu_switch

    /**
     * Each early `return` below leaves the later observers, listeners or device preselection
     * unregistered, so their order matters.
     */
    override fun setupView(view: View) {
        super.setupView(view)
        tvTitle.setText(R.string.obu_device_switch)
        tvRightAction.text = "更换设备"
        tvRightAction.visibility = View.VISIBLE
        tvRightAction.setOnClickListener {
            selectObu()
        }

        // A null adapter means the phone has no Bluetooth. A blocking dialog then closes the
        // activity.
        val mBluetoothAdapter = getBluetoothAdapter()
        if (mBluetoothAdapter == null) {
            showOneBtnTipDialog("您的设备不支持蓝牙功能", cancelable = false) {
                activity?.finish()
            }
            return
        }
        // Each time the selected device type changes, the brand label and the combined channel
        // label are rewritten. The combined label is also computed once at the end of `setupView`.
        obuTypeViewModel.obuType.observe(this, Observer<DeviceEnum> {
            it?.let {
                tvObuBrand.text = it.desc
                // Any exception while building the label is only printed, and the label keeps its
                // old text.
                try {
                    val chanle = obuTypeViewModel.obuChannelEnum
                    val type = obuTypeViewModel.obuType.value
                    if (obuTypeViewModel.obuType.value != null) {
                        // The label has the form "(" + card name of the channel + "+" + device
                        // display name + ")".
                        val channeltype = "(" + chanle.channelToCardName() + "+" + getObuDisplayName(type) + ")"
                        tv_switch_channel_sdk.text = channeltype
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        obuOccupyViewModel.obuSwitchItem.observe(this, Observer<ObuSwitchItem> {
            it?.let {
                tvPlateNumber.text = it.vanNumber
                tvPlateColor.text = getDisplayTextByColorString(it.vanPlateColor)
                tvCardType.text = it.channel.channelToCardName()
                tvCardNo.text = it.cardNo
                tvPlateNumber.text = it.vanNumber

                // Types 6 and 7 only change the title here. The same two values send submit to
                // `reissueStart` instead of `switchObu`.
                if (it.type == 6) {
                    tvTitle.text = "OBU补办"
                }

                if (it.type == 7) {
                    tvTitle.text = "套餐补办"
                }
            }
        })
        // This snapshot of the LiveData value is what submit and success handling read later.
        // Later emissions do not update it.
        obuItem = obuOccupyViewModel.obuSwitchItem.value
        if (obuItem == null) {
            showOneBtnTipDialog("更换订单数据丢失,请退出重试", cancelable = false) {
                activity?.finish()
            }
            return
        }

        activity?.let {
            it.enableBluetooth(mBluetoothAdapter)
        }

        // The listener runs a coroutine, so the suspending `reissueStart` can be called directly.
        // An exception it throws is not caught here.
        btnSubmit.setOnClickListenerCoroutine {
            if (obuItem?.type == 6 || obuItem?.type == 7) {
                reissueStart()
            } else {
                switchObu()
            }
        }

        // With exactly one supported device for the channel, that device is preselected. Otherwise
        // the picker opens only when the current type is not supported.
        val getObuSwitch = obuTypeViewModel.obuChannelEnum.listSupportDevice()
        if (getObuSwitch.size == 1) { // 只有一个obu厂商,直接保存obuBrand为默认值
            obuTypeViewModel.obuType.value = getObuSwitch[0]
        } else if (!obuTypeViewModel.isSupportObu()) {
            selectObu()
        }
        try {
            val chanle = obuTypeViewModel.obuChannelEnum
            val type = obuTypeViewModel.obuType.value
            if (obuTypeViewModel.obuType.value != null) {
                val channeltype = "(" + chanle.channelToCardName() + "+" + getObuDisplayName(type) + ")"
                tv_switch_channel_sdk.text = channeltype
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Set on entry to `switchObu` and cleared when its coroutine finishes. A tap during a run
     * returns at once.
     */
    var inprogress = false

    /**
     * Order being switched or reissued. It must be non-null by the time `switchObu`, `doSwitch` or
     * `reissueStart` run, because they use `!!`.
     */
    var obuItem: ObuSwitchItem? = null

    /**
     * Runs on a dispatcher backed by the main handler, so views and dialogs can be touched
     * directly. Only the IO call in `doSwitch` leaves that thread.
     */
    private fun switchObu() {
        if (inprogress) {
            return
        }
        inprogress = true
        GlobalScope.launch(MainHandler.handler.asCoroutineDispatcher()) {
            try {
                // The location permission result is ignored. Only a refused storage permission
                // aborts the run.
                awaitPermissionsWithTip(activity!!, "打开定位权限可以更快连接obu", PermissionConstants.sLocationGroup)
                val result = awaitPermissionsWithTip(activity!!, "打开存储权限才能进行obu读写", PermissionConstants.sStorageGroup)
                if (!result) {
                    throw Exception("请打开存储权限")
                }
                showProgressDig("连接中...")
                val channelEnum = obuTypeViewModel.obuChannelEnum
                // When `noCard` is set, the channel is created with the order's card number.
                // Otherwise it is created from the channel type and device type alone.
                val channel = if (obuOccupyViewModel.noCard) {
                    ObuChannelFactory.getValue(activity!!).createChannelForCard(
                        obuOccupyViewModel.cardNo,
                        channelEnum,
                        obuTypeViewModel.obuType.value!!,
                        obuOccupyViewModel
                    )
                } else {
                    ObuChannelFactory.getValue(activity!!).createChannel(
                        channelEnum,
                        obuTypeViewModel.obuType.value!!,
                        obuOccupyViewModel
                    )
                }
                // The support check comes after the channel is built. An unsupported type still
                // throws before any connection attempt.
                if (!obuTypeViewModel.isSupportObu()) {
                    throw Exception("当前obu设备暂不支持")
                }
                // A failed connection goes to `connectFail` without throwing, so the retry dialog
                // below is not shown for it.
                if (channel.connect() != ConnectResult.SUCCESS) {
                    connectFail()
                } else {
                    val obuNo = channel.readSerialNo().contactNo
                    if (TextUtils.isEmpty(obuNo)) {
                        throw Exception("Obu编号读取失败，请重新读取")
                    }
                    tvObuNo.text = obuNo

                    val cardNo = channel.getCardNo()
                    if (TextUtils.isEmpty(cardNo)) {
                        throw Exception("卡片信息读取失败，请重新读取")
                    }
                    // The card read from the device must equal the order's card number, or the run
                    // stops before anything is issued.
                    if (cardNo != obuOccupyViewModel.cardNo) {
                        throw Exception("请使用换卡订单中的卡片进行操作")
                    }
                    obuOccupyViewModel.obuId = obuNo
                    val cancelOrderId = obuItem!!.cancelOrderId
                    // `goSucceedPage` is reached only if `doSwitch` returns without throwing.
                    doSwitch(channel, cancelOrderId)
                    goSucceedPage()
                }
            } catch (e: Exception) {
                // Every failure in the steps above ends here. It is reported, and a retry dialog
                // offers to run `switchObu` again.
                monitorException("ObuDeviceSwitchError", e)
                showErrorDialogRetry("写入信息失败,请重启obu设备蓝牙,重新插入卡片之后重试", e) {
                    switchObu()
                }
                e.printStackTrace()

            }
            // This runs after both success and a handled failure, so the progress dialog is closed
            // and the flag is reset.
            dismissProgressDig()
            inprogress = false
        }

    }

    /**
     * A null status, or one that is initial or failed, lets issuing go ahead. An active OBU is
     * rejected as already issued, and any other status counts as unknown. The switch call itself
     * runs on `Dispatchers.IO`.
     */
    suspend fun doSwitch(channel: ChannelOperations, cancelOrderId: String) {
        updateProgressDialog("网络连接中...")
        val detail = channel.readObuDetailStatus()
        if (detail != null && !detail.isInitOrFailed()) {
            if (detail.isActive()) {
                throw Exception("当前OBU已更换发行成功,请勿重新发行")
            } else {
                throw Exception("OBU状态未知")
            }
        }
        updateProgressDialog("发行中...")
        withContext(Dispatchers.IO) {
            channel.switchObu(cancelOrderId, obuItem!!)
        }
    }

    /**
     * When `proxyReplaceType` is 1, the activity is closed. In every other case, including a null
     * item, the success step is posted to the shared view model.
     */
    private fun goSucceedPage() {
        obuItem?.apply {
            if (proxyReplaceType == 1) {
                activity?.finish()
                return
            }
        }
        obuOccupyViewModel.stepType.postValue("StepSwitchSuccess")
    }

    /**
     * Sends the reissue request with the order's cancel id as `orderId` and suspends until one
     * callback resumes the continuation. Errors are rethrown to the caller as exceptions; on data,
     * the device switch starts.
     */
    suspend fun reissueStart() {
        val map = mutableMapOf("orderId" to obuItem!!.cancelOrderId)
        val request: Config = ReissueStartIssueRequest()
        val mActivity: Activity? = activity
        val requestName = "ReissueStartIssue"
        val showBizMsg = true
        // Sends the reissue request and suspends until its callback reports back
        suspendCoroutine<Any?> { continuation ->
            UniteConfig.instance.taskFactory.invoke(request, object : ChannelCallback {
                override fun onError(code: Int, msg: String) {
                    try {
                        // A timeout message gets fixed wording. Any other message is embedded, so
                        // an error "x" becomes "网络异常 : x (ReissueStartIssue)".
                        if (msg.contains("TIMEOUT-ERROR")) {
                            continuation.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 (" + requestName + ")"))
                        } else {
                            continuation.resumeWithException(Exception("网络异常 : " + msg + " (" + requestName + ")"))
                        }
                    } catch (e: Exception) {
                        continuation.resumeWithException(Exception("网络异常 : " + msg + " (" + requestName + ")"))
                    }
                }

                override fun onBusinessError(code: String, msg: String) {
                    // Code 24171001 gets the request name and code appended. For other codes,
                    // `showBizMsg` is fixed at true, so the server message is used unchanged.
                    when (code) {
                        "24171001" -> {
                            continuation.resumeWithException(Exception("业务异常 : " + msg + " (" + requestName + ")_" + code))
                        }
                        else -> {
                            if (showBizMsg) {
                                continuation.resumeWithException(Exception(msg))
                            } else {
                                continuation.resumeWithException(Exception("业务异常 : " + msg + " (" + requestName + ")"))
                            }
                        }
                    }
                }

                // The returned data is passed through but never read after resuming.
                override fun onData(data: Any?) {
                    try {
                        continuation.resume(data)
                    } catch (e: Exception) {
                        continuation.resumeWithException(Exception("业务异常 : 返回数据异常 (" + requestName + ")"))
                    }
                }
            }, mActivity).handleParams(map)
        }
        // Reached only after `onData` resumed normally. `switchObu` then runs the full device
        // flow, including its own `inprogress` check.
        switchObu()
    }


}
