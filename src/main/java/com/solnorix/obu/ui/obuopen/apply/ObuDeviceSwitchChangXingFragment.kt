/*
 * Runs an OBU device switch or reissue for one order held in obuOccupyViewModel. It fills the
 * order and device labels from two view models. On submit it either connects over Bluetooth,
 * checks the inserted card against the order's card number and issues through switchChannel, or
 * first posts a reissue start request. For channel code 9901 without a passed login, the reissue
 * path adds an SMS login step: a panel sends a code, runs a 60 s resend countdown and, once the
 * code is verified, sets mLoginSmsPass and starts the device run. inProgress allows one device run
 * at a time, and a send must succeed before a verify is accepted.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.solnorix.common.toast.ToastManager
import com.solnorix.etc.channel.ChannelOperations
import com.solnorix.etc.channel.CommandProvider
import com.solnorix.etc.channel.ObuChannelFactory
import com.solnorix.etc.channel.bean.ObuDetail
import com.solnorix.etc.channel.bean.ObuSwitchItem
import com.solnorix.etc.channel.bean.isActive
import com.solnorix.etc.channel.bean.isInitOrFailed
import com.solnorix.etc.channel.channelToCardName
import com.solnorix.etc.channel.getObuDisplayName
import com.solnorix.etc.channel.util.PhoneMasker
import com.solnorix.etccommon.helper.setOnClickListenerCoroutine
import com.solnorix.etccommon.helper.showOneBtnTipDialog
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcunite.UniteConfig
import com.solnorix.etcunite.callback.PermissionConstants
import com.solnorix.etcunite.common.MainHandler
import com.solnorix.etcunite.common.awaitPermissionsWithTip
import com.solnorix.obu.ui.R
import com.solnorix.obu.ui.obuopen.api.CenterLoginRequest
import com.solnorix.obu.ui.obuopen.api.CenterSendMsgRequest
import com.solnorix.obu.ui.obuopen.api.ReissueStartIssueRequest
import com.solnorix.obu.ui.obuopen.base.BaseObuFragment
import com.solnorix.obu.ui.obuopen.bean.getDisplayTextByColorString
import com.solnorix.obu.ui.obuopen.ktx.enableBluetooth
import com.solnorix.obu.ui.obuopen.ktx.getBluetoothAdapter
import com.solnorix.obu.ui.obuopen.ktx.listSupportDevice
import com.solnorix.utils.MainThread
import com.solnorix.wlresources.widget.dialog.HcbDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.suspendCoroutine

class ObuDeviceSwitchChangXingFragment : BaseObuFragment() {

    override fun generateLayoutId(): Int {
        return R.layout.fragment_obu_switch_changxing
    }

    /**
     * Set at the start of switchObu and cleared in its finally block, so taps made while a device
     * run is active are dropped.
     */
    private var inProgress = false
    /**
     * Becomes true only after the center login code is verified; reissueStart and the resend
     * button then go to switchObu instead of asking for a code again.
     */
    private var mLoginSmsPass = false
    /**
     * Set after each send request resumes and reset when mbEtcCenterSendMsg starts; verifySmsCode
     * refuses to submit a code while it is false.
     */
    private var mSendSmsSuccess = false
    /**
     * Created once in initSendSmsUI and restarted by each send; cancelled when the panel hides or
     * the view is destroyed.
     */
    private var mSendSmsTimer: CountDownTimer? = null

    /**
     * Copied from obuOccupyViewModel during setupView; setupView returns before wiring submit when
     * it is null, so the submit paths can use !! on it.
     */
    var obuItem : ObuSwitchItem? = null

    /**
     * Wires the screen in this order: header, Bluetooth check, label observers, order check,
     * Bluetooth enable, submit, device choice, then the SMS panel; each early return leaves all
     * later steps unwired.
     */
    override fun setupView(view: View) {
        super.setupView(view)
        requireView().findViewById<TextView>(R.id.tvTitle).setText(R.string.obu_device_switch)
        requireView().findViewById<TextView>(R.id.tvRightAction).text ="更换设备"
        requireView().findViewById<TextView>(R.id.tvRightAction).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvRightAction).setOnClickListener {
            selectObu()
        }
        // Without an adapter nothing else can run, so the page shows a non-cancelable tip and
        // closes the activity on confirm.
        val adapter = getBluetoothAdapter()
        if (adapter == null) {
            showOneBtnTipDialog("您的设备不支持蓝牙功能", cancelable = false) {
                activity?.finish()
            }
            return
        }
        // Refreshes the brand label and the '(card name+device name)' line whenever a device type
        // is set, including a choice made through selectObu from the header action.
        obuTypeViewModel.obuType.observe(this) {
            if (it != null) {
                requireView().findViewById<TextView>(R.id.tvObuBrand).setText(it.desc)
                try {
                    val channelEnum = obuTypeViewModel.obuChannelEnum
                    val obu = obuTypeViewModel.obuType.value
                    if (obuTypeViewModel.obuType.value != null){
                        val text = "(${channelEnum.channelToCardName()}+${getObuDisplayName(obu)})"
                        requireView().findViewById<TextView>(R.id.tv_switch_channel_sdk).setText(text)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }

            }
        }
        // Fills plate, color, card type and card number from the order; orders of type 6 and 7 get
        // reissue titles, the same types that send submit to reissueStart.
        obuOccupyViewModel.obuSwitchItem.observe(this) {
            if (it != null) {
                requireView().findViewById<TextView>(R.id.tvPlateNumber).setText(it.vanNumber)
                requireView().findViewById<TextView>(R.id.tvPlateColor)
                    .setText(getDisplayTextByColorString(it.vanPlateColor))
                requireView().findViewById<TextView>(R.id.tvCardType)!!.setText(it.channel.channelToCardName())
                requireView().findViewById<TextView>(R.id.tvCardNo).setText(it.cardNo)
                requireView().findViewById<TextView>(R.id.tvPlateNumber).setText(it.vanNumber)
                if (it.type == 6 ){
                    requireView().findViewById<TextView>(R.id.tvTitle).setText("OBU补办")
                }
                if (it.type == 7){
                    requireView().findViewById<TextView>(R.id.tvTitle).setText("套餐补办")
                }
            }
        }

        // Read once here; later changes to the live value update the labels through the observer
        // but do not replace obuItem.
        obuItem = obuOccupyViewModel.obuSwitchItem.value

        if (obuItem == null) {
            showOneBtnTipDialog("更换订单数据丢失,请退出重试", cancelable = false) {
                activity?.finish()
            }
            return
        }

        activity?.enableBluetooth(adapter)

        requireView().findViewById<TextView>(R.id.btnSubmit)
            .setOnClickListenerCoroutine {
                // Types 6 and 7 first post the reissue start request; every other type goes
                // straight to the device run.
                if (obuItem?.type == 6 || obuItem?.type == 7) reissueStart() else switchObu()
            }

        // With exactly one supported device for the channel it is chosen automatically; otherwise
        // the picker opens only when the current choice is not supported.
        val list = obuTypeViewModel.obuChannelEnum.listSupportDevice()
        if (list.size == 1) {
            val obu = list[0]
            obuTypeViewModel.obuType.value = obu
        } else {
            if (!obuTypeViewModel.isSupportObu()) {
                selectObu()
            }
        }
        // Builds the same label as the observer, written directly so it is filled right after the
        // automatic choice above.
        try {
            val channelEnum = obuTypeViewModel.obuChannelEnum
            val obu = obuTypeViewModel.obuType.value
            if (obuTypeViewModel.obuType.value != null){
                val text = "(${channelEnum.channelToCardName()}+${getObuDisplayName(obu)})"
                requireView().findViewById<TextView>(R.id.tv_switch_channel_sdk).setText(text)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        initSendSmsUI();
    }

    /**
     * Sets up the code panel's timer, resend, verify and cancel actions; failures from the send
     * and login requests appear as a tip naming the interface, followed by the exception message.
     */
    private fun initSendSmsUI() {
        initSendSmsTimer()
        // Resends the code without reopening the panel; the OBU read starts only after the login
        // has passed.
        requireView().findViewById<TextView>(R.id.tv_send_sms_send).setOnClickListenerCoroutine {
            try {
                sendSmsMode(mSmsType, false)
                if (mLoginSmsPass) {
                    switchObu()
                }
            }catch (e:Exception){
                showDialogTip("部中心发送短信接口(center-send-msg)" +e.message)
                e.printStackTrace();
            }
        }
        requireView().findViewById<TextView>(R.id.tv_send_sms_verify).setOnClickListenerCoroutine {
            try {
                verifySmsCode()
            }catch (e:Exception ){
                showDialogTip("部中心短信验证接口(center-login)"+e.message)
                e.printStackTrace();
            }
        }
        // Cancel only hides the panel and stops the countdown; mLoginSmsPass and mSendSmsSuccess
        // keep their values.
        requireView().findViewById<TextView>(R.id.tv_send_sms_cancel).setOnClickListener { hideSendSmdUI() }

    }

    /**
     * 短信类型：1 部中心登录，2 车辆发行确认，3 售后确认
     */
    private var mSmsType = "1"

    /**
     * Runs the whole device flow on the main handler: permissions, connect, read the OBU serial
     * and card number, check that the card belongs to the order, then issue and leave the page.
     * Any exception opens a retry dialog that calls switchObu again, while a failed connect only
     * calls connectFail.
     */
    private fun switchObu() {
        if (inProgress) {
            return
        }
        inProgress = true

        GlobalScope.launch(MainHandler.handler.asCoroutineDispatcher()) {
            try {
                // The location permission result is ignored; only the storage permission is
                // required, and refusing it ends the run with an error.
                awaitPermissionsWithTip(
                    activity!!,
                    "打开定位权限可以更快连接obu",
                    PermissionConstants.sLocationGroup
                )
                val storagePermissionGranted = awaitPermissionsWithTip(
                    activity!!,
                    "打开存储权限才能进行obu读写",
                    PermissionConstants.sStorageGroup
                )
                if (!storagePermissionGranted) {
                    throw java.lang.Exception("请打开存储权限")
                }

                showProgressDig("连接中...")

                val channelEnum = obuTypeViewModel.obuChannelEnum
                val channel: ChannelOperations
                // When the order has no card, the channel is bound to obuOccupyViewModel.cardNo;
                // in both branches obuOccupyViewModel is cast to CommandProvider, so it must
                // implement that interface or the cast throws.
                if (obuOccupyViewModel.noCard) {
                    channel = ObuChannelFactory.getValue(activity!!).createChannelForCard(
                        obuOccupyViewModel.cardNo, channelEnum,
                        obuTypeViewModel.obuType.value!!, (obuOccupyViewModel as CommandProvider)
                    )
                } else {
                    channel = ObuChannelFactory.getValue(activity!!).createChannel(
                        channelEnum, obuTypeViewModel.obuType.value!!,
                        (obuOccupyViewModel as CommandProvider)
                    )
                }

                if (!obuTypeViewModel.isSupportObu()) {
                    throw java.lang.Exception("当前obu设备暂不支持")
                }

                val result = channel.connect()
                if (result != ConnectResult.SUCCESS) {
                    connectFail()
                    return@launch
                }
                // An empty serial from contactNo aborts the run before anything is written.
                val obuId = channel.readSerialNo().contactNo
                if (TextUtils.isEmpty(obuId)) {
                    throw java.lang.Exception("Obu编号读取失败，请重新读取")
                }
                requireView().findViewById<TextView>(R.id.tvObuNo).setText(obuId)

                val cardId = channel.getCardNo()
                if (TextUtils.isEmpty(cardId)) {
                    throw java.lang.Exception("卡片信息读取失败，请重新读取")
                }
                // The inserted card must equal the order's card number exactly; any other card
                // fails the run before switchChannel.
                if (cardId != obuOccupyViewModel.cardNo) {
                    throw java.lang.Exception("请使用换卡订单中的卡片进行操作")
                }
                // Recorded on the shared view model only after both reads and the card check pass.
                obuOccupyViewModel.obuId = obuId
                switchChannel(channel, obuItem!!.cancelOrderId)

                goSucceedPage()
            } catch (e: Exception) {
                monitorException("ObuDeviceSwitchError", e)
                showErrorDialogRetry("写入信息失败,请重启obu设备蓝牙,重新插入卡片之后重试", e) {
                    switchObu()
                }
                e.printStackTrace()
            } finally {
                dismissProgressDig()
                inProgress = false
            }
        }
    }

    /**
     * Decides from the OBU's current state whether issuing may go ahead: a missing detail or an
     * init or failed state issues through switchRequest on the IO dispatcher, while an active OBU
     * or any other state throws, and switchObu turns that into its retry dialog.
     */
    suspend fun switchChannel(
        channel: ChannelOperations,
        cancelOrderId: String
    ) {
        // 读obu详情
        updateProgressDialog("网络连接中...")
        val obuDetail: ObuDetail? = channel.readObuDetail()
        if (obuDetail == null || obuDetail.isInitOrFailed()) {
            updateProgressDialog("发行中...")
            withContext(Dispatchers.IO) {
                this@ObuDeviceSwitchChangXingFragment.switchRequest(channel, cancelOrderId)
            }
        } else if (obuDetail.isActive()) {
            throw Exception("当前OBU已更换发行成功,请勿重新发行")
        } else {
            throw Exception("OBU状态未知")
        }

    }

    /**
     * When proxyReplaceType is 1 the activity just closes; otherwise the step value
     * StepSwitchSuccess is posted so the flow moves on.
     */
    private fun goSucceedPage() {
        if (obuItem?.proxyReplaceType == 1) {
            activity?.finish()
        } else {
            obuOccupyViewModel.stepType.postValue("StepSwitchSuccess")
        }
    }

    /**
     * desc : 长兴卡，部中心发送短信接口
     */
    private fun mbEtcCenterSendMsg() {
        // Cleared before sending, so a verify tap made during the request is rejected until this
        // send completes.
        mSendSmsSuccess = false
        //第一步 发送短信，展示弹窗
        mSmsType = "1"

        // Runs on the main handler because sendSmsMode with showUI true touches views after the
        // request resumes.
        GlobalScope.launch(MainHandler.handler.asCoroutineDispatcher()) {
            try {
                sendSmsMode(mSmsType, true)
            }catch (e:Exception){
                showDialogTip("部中心发送短信接口(center-send-msg)"+e.message)
                e.printStackTrace()
            }
        }
    }



    /**
     * Posted to the main thread so any caller can use it; the dialog closes only through its
     * single button.
     */
    private fun showDialogTip(message: String) {

        MainThread.runOnMainThread {
            val dialog = HcbDialog()
            dialog.setCanceledOnTouchOutside(false)
            dialog.setTitle("温馨提示")
            dialog.setMessage(message)
            dialog.setNeutralButton("确定") { dialogInterface, _ -> dialogInterface.dismiss() }
            dialog.show(activity)
        }

    }

    /**
     * Resets the panel for a fresh code: a title chosen by mSmsType, an empty tip, an enabled send
     * button with its default label and an empty input. The countdown started afterwards replaces
     * the tip and button text on its ticks.
     */
    private fun showSendSmsUI() {
        when (mSmsType) {
            "1" -> requireView().findViewById<TextView>(R.id.tv_send_sms_title).setText("部中心登录")
            "2" -> requireView().findViewById<TextView>(R.id.tv_send_sms_title).setText("车辆发行确认")
            "3" -> requireView().findViewById<TextView>(R.id.tv_send_sms_title).setText("售后确认")
        }

        requireView().findViewById<TextView>(R.id.tv_send_sms_tip).setText("")
        requireView().findViewById<TextView>(R.id.tv_send_sms_send).setEnabled(true)
        requireView().findViewById<TextView>(R.id.tv_send_sms_send)
            .setText(resources.getString(R.string.get_verify_code))
        if (requireView().findViewById<EditText>(R.id.et_send_sms_code) != null) {
            requireView().findViewById<EditText>(R.id.et_send_sms_code).setText("")//清除验证码
        }
        requireView().findViewById<FrameLayout>(R.id.fl_send_sms_root_view).visibility = View.VISIBLE
    }

    /**
     * Together these give a 60 s countdown that ticks once per second.
     */
    private val SMS_COUNT_DOWN_INTERVAL: Long = 1000
    private val SMS_COUNT_DOWN_TIME: Long = 60000
    private fun  initSendSmsTimer(){
        mSendSmsTimer = object : CountDownTimer(SMS_COUNT_DOWN_TIME,SMS_COUNT_DOWN_INTERVAL){
            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds are truncated, so for example 59,400 ms remaining shows 59;
                // onFinish then re-enables the button.
                val leftSeconds = millisUntilFinished / 1000
                setSendStatus(false,obuItem?.centerVerifyPhone,leftSeconds);
            }

            override fun onFinish() {
                setSendStatus(true,obuItem?.centerVerifyPhone, 0)
            }

        }
    }
    private fun startSendSmsTimer() {
        mSendSmsTimer?.start()
    }
    private fun cancelSendSmsTimer(){
        mSendSmsTimer?.cancel()
    }

    /**
     * setSendStatus calls requireView, which throws once the view is gone, so the timer must stop
     * before the view is torn down.
     */
    override fun onDestroyView() {
        cancelSendSmsTimer()
        super.onDestroyView()
    }


    /**
     * The tip shows the phone after PhoneMasker.maskPhone and then maskPhoneNumberV2; while
     * canSend is false the button shows the seconds left and stays disabled.
     */
    fun setSendStatus(canSend: Boolean, phone: String?, leftSeconds: Long) {
        requireView().findViewById<TextView>(R.id.tv_send_sms_tip)
            .setText(
                resources.getString(
                    R.string.switch_code_already_send,
                    maskPhoneNumberV2(PhoneMasker.maskPhone(phone))
                )
            )
        if (!canSend) {
            requireView().findViewById<TextView>(R.id.tv_send_sms_send).setText(String.format(getString(R.string.label_retry_verify_code),leftSeconds))
            requireView().findViewById<TextView>(R.id.tv_send_sms_send).setEnabled(false)

        } else {
            requireView().findViewById<TextView>(R.id.tv_send_sms_send).setText(getString(R.string.re_query))
            requireView().findViewById<TextView>(R.id.tv_send_sms_send).setEnabled(true)
        }
    }

    /**
     * Turns an 11-character number such as 13812345678 into 138****5678; any other length is
     * returned unchanged, and null gives an empty string.
     */
    private fun maskPhoneNumber(phoneNumber: String?): String {
        if (phoneNumber == null){ return "" }
        var newPhoneNumber = phoneNumber
        if (phoneNumber.length == 11) {
            val midPart = phoneNumber.substring(3, 7)
            newPhoneNumber = phoneNumber.replace(midPart, "****")
        }
        return newPhoneNumber
    }

    /**
     * For 11 characters it masks indexes 3 to 6 like maskPhoneNumber; other lengths keep indexes 3
     * to 5 plus the last four, so +8613812345678 becomes 138****5678.
     */
    private fun maskPhoneNumberV2(phoneNumber: String?): String {
        if (phoneNumber == null){ return "" }
        var newPhoneNumber = ""
        if (phoneNumber.length != 11) {
            val frontPart = phoneNumber.substring(3, 6)
            val endPart = phoneNumber.substring(phoneNumber.length -4)
            newPhoneNumber = frontPart + "****" +endPart
        }else {
            val midPart = phoneNumber.substring(3, 7)
            newPhoneNumber = phoneNumber.replace(midPart, "****")
        }

        return newPhoneNumber
    }

    /**
     * Stopping the timer here keeps its ticks from relabeling or re-enabling the send button of a
     * hidden panel.
     */
    private fun hideSendSmdUI() {
        cancelSendSmsTimer()
        requireView().findViewById<FrameLayout>(R.id.fl_send_sms_root_view).visibility = View.GONE
    }

    /**
     * Posts a center send-message request with order id, phone and type, suspending until the
     * callback resumes the continuation; only then is mSendSmsSuccess set, the panel shown when
     * showUI is true, and the countdown restarted.
     */
    suspend fun sendSmsMode(type: String, showUI: Boolean) {
        val map = java.util.HashMap<String,String>()
        // Missing order values are sent as empty strings; the request is still made.
        map["orderId"] = obuItem?.centerVerifyOrderId ?: ""
        map["mobile"] = obuItem?.centerVerifyPhone ?: ""
        map["type"] = type
        val request = CenterSendMsgRequest()
        suspendCoroutine<Any?> {
            UniteConfig.getInstance().taskFactory.invoke(
                request, StringResultCallback(
                    it, request,
                    "center-send-msg", false, null, map
                ), null
            ).handleParams(map)
        }
        mSendSmsSuccess = true;
        if (showUI){
           showSendSmsUI()
        }
        startSendSmsTimer()
    }

    /**
     * Checks first that a send succeeded, then that the typed code is non-empty, and each failed
     * check shows a toast and returns without a request. After the login request resumes, it marks
     * the login as passed, hides the panel and starts switchObu.
     */
    suspend fun verifySmsCode(){
        val smsCode = obtainSmsCode()
        if (!mSendSmsSuccess) {
            ToastManager.getInstance().show("请获取验证码")
            return
        }
        if (TextUtils.isEmpty(smsCode)) {
            ToastManager.getInstance().show(R.string.toast_input_current_verify_code)
            return
        }
        val map = HashMap<String,String>()
        map["orderId"] = obuItem?.centerVerifyOrderId ?: ""
        map["mobile"] = obuItem?.centerVerifyPhone ?: ""
        map["code"] = smsCode
        val request = CenterLoginRequest()
        suspendCoroutine<Any?> {
            UniteConfig.getInstance().taskFactory.invoke(
                request, StringResponseCallback(
                    it, request,
                    "center-send-msg", false, null, map,
            ), null
        ).handleParams(map)
    }



    mLoginSmsPass = true
    hideSendSmdUI()
    switchObu()
}

/**
 * Returns the typed code, or an empty string when the input view is not found, which verifySmsCode
 * treats as no code.
 */
private fun obtainSmsCode(): String {
    if (requireView().findViewById<EditText>(R.id.et_send_sms_code) != null) {
        return requireView().findViewById<EditText>(R.id.et_send_sms_code).getText().toString()
    }
    return ""
    }

    /**
     * Posts the reissue start request for cancelOrderId and continues only after its callback
     * resumes.
     */
    suspend fun reissueStart() {
        //订单ID
        val map = mutableMapOf("orderId" to obuItem!!.cancelOrderId)
        val request = ReissueStartIssueRequest()
        suspendCoroutine<Any?> {
            UniteConfig.getInstance().taskFactory.invoke(request, RawResultCallback(it, request, "ReissueStartIssue",
                true, activity, map), activity)
                .handleParams(map)
        }
        //这里成功之后，进行obu读取
        val channelEnum = obuTypeViewModel.obuChannelEnum
        // Any channel other than code 9901, or a login that already passed, goes straight to the
        // device run; code 9901 without a passed login first sends the SMS code.
        if (mLoginSmsPass || channelEnum.code != "9901"){
            switchObu()
        }else {
            mbEtcCenterSendMsg()
        }
    }

}
