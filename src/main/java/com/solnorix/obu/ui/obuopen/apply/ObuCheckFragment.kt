/*
 * Checks an OBU over Bluetooth and shows what it reads from it. Setup needs a Bluetooth adapter,
 * asks to turn it on, and watches the selected device type to update the icon and the "selected
 * SDK" label. The submit button runs checkObu: on the main-looper dispatcher it asks for storage
 * permission, opens a channel from ObuChannelFactory, and reads the serial number, card number and
 * an ObuItem on the IO dispatcher. It then reads the ESAM system file and passes both results to
 * confirmInfo, which shows them and reports an event. obuOccupyViewModel.obuId and cardNo carry
 * the read values from checkObu into confirmInfo.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.solnorix.etc.channel.DeviceEnum
import com.solnorix.etc.channel.EsamSysFile
import com.solnorix.etc.channel.ObuChannelFactory
import com.solnorix.etc.channel.bean.ObuItem
import com.solnorix.etc.channel.channelToCardName
import com.solnorix.etc.channel.getObuDisplayName
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etccommon.helper.showOneBtnTipDialog
import com.solnorix.etcunite.callback.PermissionConstants
import com.solnorix.etcunite.common.MainHandler
import com.solnorix.etcunite.common.awaitPermissionsWithTip
import com.solnorix.etcunite.common.isDebugMode
import com.solnorix.etcunite.common.isEtcManager
import com.solnorix.etcunite.common.reportEvent
import com.solnorix.obu.ui.R
import com.solnorix.obu.ui.obuopen.base.BaseObuFragment
import com.solnorix.obu.ui.obuopen.dialog.ObuCheckInfo
import com.solnorix.obu.ui.obuopen.dialog.ObuCheckResultDialog
import com.solnorix.obu.ui.obuopen.ktx.enableBluetooth
import com.solnorix.obu.ui.obuopen.ktx.getBluetoothAdapter
import com.solnorix.obu.ui.obuopen.ktx.deviceIcon
import com.solnorix.obu.ui.obuopen.ktx.listSupportDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.android.asCoroutineDispatcher

class ObuCheckFragment : BaseObuFragment() {
    // Views of fragment_obu_check, looked up on each use
    private val tvTitle get() = requireView().findViewById<TextView>(R.id.tvTitle)!!
    private val tvRightAction get() = requireView().findViewById<TextView>(R.id.tvRightAction)!!
    private val tvBluetoothTip get() = requireView().findViewById<TextView>(R.id.tvBluetoothTip)!!
    private val btnSubmit get() = requireView().findViewById<TextView>(R.id.btnSubmit)!!
    private val tv_check_channel_sdk get() = requireView().findViewById<TextView>(R.id.tv_check_channel_sdk)!!
    private val ivObuType get() = requireView().findViewById<ImageView>(R.id.ivObuType)!!

    /**
     * Only one check may run at a time. checkObu returns at once while this is true, so repeated
     * taps do not open a second connection. It is cleared at the end of the coroutine and also in
     * the early-return branch, because that branch skips the final reset.
     */
    var inprogress = false

    override fun generateLayoutId(): Int {
        return R.layout.fragment_obu_check
    }

    override fun setupView(view: View) {
        super.setupView(view)

        // With no adapter, the tip dialog closes the activity and setup stops here. No observer is
        // registered and no default device is picked.
        val adapter = getBluetoothAdapter()
        if (adapter == null) {
            showOneBtnTipDialog("您的设备不支持蓝牙功能") { activity?.finish() }
            return
        }
        activity?.let { it.enableBluetooth(adapter) }
        // The fragment is the lifecycle owner, so updates arrive only while it is active. Each
        // non-null type refreshes both the icon and the label.
        obuTypeViewModel.obuType.observe(this, Observer { obuType ->
            if (obuType != null) {
                updateObuTypeUi(obuType)
                // Any exception while building the label is only printed, so the label keeps its
                // previous text.
                try {
                    val channel = obuTypeViewModel.obuChannelEnum
                    val obuType = obuTypeViewModel.obuType.value
                    if (obuTypeViewModel.obuType.value != null) {
                        val str = "已选SDK:" + channel.channelToCardName() + "+" + getObuDisplayName(obuType)
                        tv_check_channel_sdk.text = str
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        // If the channel supports exactly one device, that device is set as the type, which fires
        // the observer above. With several devices, the selection screen opens only when the
        // current choice is unsupported.
        val list = obuTypeViewModel.obuChannelEnum.listSupportDevice()
        if (list.size == 1) {
            obuTypeViewModel.obuType.value = list[0]
        } else {
            if (!obuTypeViewModel.isSupportObu()) {
                selectObu()
            }
        }
    }

    override fun registerListeners() {
        super.registerListeners()
        tvTitle.text = "检查设备信息"
        tvRightAction.text = "更换设备"
        tvRightAction.visibility = View.VISIBLE
        tvRightAction.setOnClickListener { selectObu() }
        // Only posts the step name to stepType. Whatever shows the tip reacts to that value.
        tvBluetoothTip.setOnClickListener { obuOccupyViewModel.stepType.postValue("ShowObuBluetoothTip") }
        btnSubmit.setOnClickListener { checkObu() }
        // Same label code as in the observer. It fills the label when a type was already chosen
        // before listeners were registered.
        try {
            val channel = obuTypeViewModel.obuChannelEnum
            val obuType = obuTypeViewModel.obuType.value
            if (obuTypeViewModel.obuType.value != null) {
                val str = "已选SDK:" + channel.channelToCardName() + "+" + getObuDisplayName(obuType)
                tv_check_channel_sdk.text = str
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun checkObu() {
        if (inprogress) {
            return
        }
        // An unsupported selection sends the user to choose a device instead of connecting.
        // inprogress stays false, so the button works again afterwards.
        if (!obuTypeViewModel.isSupportObu()) {
            selectObu()
            return
        }
        inprogress = true
        showProgressDig("连接中...")
        // The dispatcher wraps the main looper's handler, so every UI call in this block runs on
        // the main thread. Only the withContext block below moves work to the IO dispatcher.
        GlobalScope.launch(MainHandler.handler.asCoroutineDispatcher()) {
            try {
                // A refused permission throws here, and the outer catch turns it into the retry
                // dialog.
                if (!awaitPermissionsWithTip(activity!!, "打开存储权限才能进行obu读写", PermissionConstants.sStorageGroup)) throw Exception(
                        "请打开存储权限")
                val channel = obuTypeViewModel.obuChannelEnum
                val device = obuTypeViewModel.obuType.value
                val suTongActiveGuide = isDebugMode()
                Log.e("suTongActiveGuide", "obuCheck:$suTongActiveGuide")
                // 万集OBU在此模式下引导用户到小程序检测
                if (device == DeviceEnum.ALDARIA_OBU&&suTongActiveGuide) {
                    dismissProgressDig()
                    inprogress = false
                    showOneBtnTipDialog("请微信搜索关注“苏通卡ETC”小程序—设备检测进行检测")

                    return@launch
                }
                // activity!! throws if the fragment is detached, and that exception also ends in
                // the outer catch.
                val channelOps = ObuChannelFactory.getValue(activity!!).createChannel(channel, obuTypeViewModel.obuType.value!!,obuOccupyViewModel)
                val connectResult = channelOps.connect()
                // On any result other than SUCCESS, connectFail runs and nothing is read.
                // Execution still reaches the dismiss and reset at the end.
                if (connectResult != ConnectResult.SUCCESS) {
                    connectFail()
                } else {
                    updateProgressDialog("读卡中...")
                    var item: ObuItem? = null
                    // Failures inside the IO block are swallowed and item stays null. The
                    // assignments run in order, so if getCardNo throws, obuId is already new while
                    // cardNo keeps its earlier value; if getSn throws, both keep their earlier
                    // values.
                    try {
                        item = withContext(Dispatchers.IO) {
                            obuOccupyViewModel.obuId = channelOps.getSn()
                            obuOccupyViewModel.cardNo = channelOps.getCardNo()
                            channelOps.readObuItem()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    updateProgressDialog("获取车辆信息...")
                    // This read is outside the inner try, so a failure here skips confirmInfo and
                    // shows the retry dialog.
                    val esamSysFile = channelOps.readSerialNo()
                    confirmInfo(esamSysFile, item)
                }
            } catch (e: Exception) {
                monitorException("ObuCheckError", e)
                e.printStackTrace()
                showErrorDialogRetry("读取信息失败,请重启obu设备蓝牙之后重试", e) { checkObu() }
            }
            // Runs after a success, after a connect failure and after a handled exception.
            dismissProgressDig()
            inprogress = false
        }
    }

    private fun confirmInfo(esamSysFile: EsamSysFile, item: ObuItem? = null) {
        // With no activity, nothing is shown and no event is reported.
        activity?.let { activity ->
            val contractNo: String = esamSysFile.contactNo
            if (item != null) {
                // 合同编号与OBU表面编号不一致时一并展示合同编号
                if (!TextUtils.isEmpty(contractNo) && contractNo != obuOccupyViewModel.obuId) {
                    // isEtcManager chooses a plain text dialog. Other users get
                    // ObuCheckResultDialog built from the same fields.
                    if (isEtcManager) {
                        showOneBtnTipDialog("OBU表面编号:" +  obuOccupyViewModel.obuId +
                                "\n合同编号:" + contractNo + "\n卡号:" + item.etcCard +
                                "\n车牌号:" + item.vanNumber + "\n有效期:" + esamSysFile.effDate + "-" + esamSysFile.expDate +
                                "\n激活状态:" + esamSysFile.activeStatus.getActiveStatusStr() + "\n" +
                                "如果激活状态不是已激活,请将OBU重新贴在玻璃上,使用OBU激活功能重新激活")
                    } else {
                        // The validity period is built as effDate, "-", expDate, e.g.
                        // "20200101-20300101".
                        val obuCheckInfo = ObuCheckInfo(
                                obuId = obuOccupyViewModel.obuId,
                                contractNo = contractNo,
                                etcCard = item.etcCard,
                                vanNumber = item.vanNumber,
                                valid = esamSysFile.effDate + "-" + esamSysFile.expDate,
                                activeStatus = esamSysFile.activeStatus
                        )
                        ObuCheckResultDialog(activity, obuCheckInfo).show()
                    }
                } else {
                    // Same as above but without the contract number.
                    if (isEtcManager) {
                        showOneBtnTipDialog("OBU表面编号:" +  obuOccupyViewModel.obuId +
                                "\n卡号:" + item.etcCard +
                                "\n车牌号:" + item.vanNumber + "\n有效期:" + esamSysFile.effDate + "-" + esamSysFile.expDate +
                                "\n激活状态:" + esamSysFile.activeStatus.getActiveStatusStr() + "\n" +
                                "如果激活状态不是已激活,请将OBU重新贴在玻璃上,使用OBU激活功能重新激活")
                    } else {
                        val obuCheckInfo = ObuCheckInfo(
                                obuId = obuOccupyViewModel.obuId,
                                etcCard = item.etcCard,
                                vanNumber = item.vanNumber,
                                valid = esamSysFile.effDate + "-" + esamSysFile.expDate,
                                activeStatus = esamSysFile.activeStatus
                        )
                        ObuCheckResultDialog(activity, obuCheckInfo).show()
                    }
                }
            } else {
                // 未读到车辆信息时展示读取到的卡号
                if (!TextUtils.isEmpty(contractNo) && contractNo != obuOccupyViewModel.obuId) {
                    if (isEtcManager) {
                        showOneBtnTipDialog("OBU表面编号:" + obuOccupyViewModel.obuId + "\n" +
                                "合同编号:" + contractNo + "\n读取卡号:" + obuOccupyViewModel.cardNo +
                                "\n有效期:" + esamSysFile.effDate + "-" + esamSysFile.expDate +
                                "\n激活状态:" + esamSysFile.activeStatus.getActiveStatusStr() + "\n" +
                                "如果激活状态不是已激活,请将OBU重新贴在玻璃上,使用OBU激活功能重新激活")
                    } else {
                        // With no item there is no plate number, so etcCard falls back to the card
                        // number read in checkObu.
                        val obuCheckInfo = ObuCheckInfo(
                                obuId = obuOccupyViewModel.obuId,
                                contractNo = contractNo,
                                etcCard = obuOccupyViewModel.cardNo,
                                valid = esamSysFile.effDate + "-" + esamSysFile.expDate,
                                activeStatus = esamSysFile.activeStatus
                        )
                        ObuCheckResultDialog(activity, obuCheckInfo).show()
                    }
                } else {
                    if (isEtcManager) {
                        showOneBtnTipDialog("OBU表面编号:" + obuOccupyViewModel.obuId +
                                "\n读取卡号:" + obuOccupyViewModel.cardNo +
                                "\n有效期:" + esamSysFile.effDate + "-" + esamSysFile.expDate +
                                "\n激活状态:" + esamSysFile.activeStatus.getActiveStatusStr() + "\n" +
                                "如果激活状态不是已激活,请将OBU重新贴在玻璃上,使用OBU激活功能重新激活")
                    } else {
                        // The same fallback applies without the contract number.
                        val obuCheckInfo = ObuCheckInfo(
                                obuId = obuOccupyViewModel.obuId,
                                etcCard = obuOccupyViewModel.cardNo,
                                valid = esamSysFile.effDate + "-" + esamSysFile.expDate,
                                activeStatus = esamSysFile.activeStatus
                        )
                        ObuCheckResultDialog(activity, obuCheckInfo).show()
                    }
                }
            }
            // 上报检查结果
            try {
                // An unset type reports an empty device name.
                val type = obuTypeViewModel.obuType.value?.desc ?: ""
                // The event type is "ObuReadCardError" on every branch, and vanNumber is empty
                // when no item was read. Any exception from reporting is discarded, so the dialog
                // already shown is unaffected.
                reportEvent("ObuCheckInfo", obuOccupyViewModel.obuId,
                        mutableMapOf("type" to "ObuReadCardError",
                                "channel" to obuTypeViewModel.obuChannelEnum.channelToCardName(),
                                "device" to type,
                                "effDate" to esamSysFile.effDate,
                                "expDate" to esamSysFile.expDate,
                                "vanNumber" to (item?.vanNumber ?: ""),
                                "activeStatus" to esamSysFile.activeStatus,
                                "obuId" to obuOccupyViewModel.obuId,
                                "cardNo" to obuOccupyViewModel.cardNo
                        ),
                        tag = "obu"
                )
            } catch (e: Exception) {
            }
        }
    }

    private fun updateObuTypeUi(obuType: DeviceEnum) {
        // The icon comes from the deviceIcon extension for the given type.
        ivObuType.setImageResource(obuType.deviceIcon())
    }

    /**
     * Maps the two-character status code to display text. For example, "01" gives 已激活, while "02",
     * an empty string or any other value gives 未知.
     */
    private fun String.getActiveStatusStr(): String {
        return when (this) {
            "00" -> "未激活"
            "01" -> "已激活"
            else -> "未知"
        }
    }
}
