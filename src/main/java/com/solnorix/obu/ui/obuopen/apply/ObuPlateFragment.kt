/*
 * Runs the quick OBU issue flow: the user enters a plate number and colour, picks a check method
 * (SMS code or ID-card suffix), and the backend validates them and returns a card number, after
 * which an OBU is connected over a channel and its serial is read. Each backend call turns the
 * callback of UniteConfig's task factory into a suspend result with suspendCoroutine, turning
 * network errors, business errors and wrongly typed data into exceptions that end with a request
 * tag. Input state lives in obuNoCardViewModel (plate number, colour, check type), and results go
 * to the base class's obuOccupyViewModel. The order is plate and colour, then check type (which
 * loads car and owner info), then the SMS code if needed, then submit, then readObu from the
 * confirm dialog. Changing the plate or colour clears the check type, so that step must be
 * repeated.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import com.solnorix.etc.channel.ObuChannelFactory
import com.solnorix.etc.channel.bean.ObuItem
import com.solnorix.etc.channel.bean.UpdateSuccess
import com.solnorix.etc.channel.request.ObuItemApi
import com.solnorix.etccommon.helper.TitledItem
import com.solnorix.etccommon.helper.getViewModel
import com.solnorix.etccommon.helper.setOnClickListenerCoroutine
import com.solnorix.etccommon.helper.showBottomDialog
import com.solnorix.etccommon.helper.showBottomDialogBase
import com.solnorix.etccommon.helper.showToast
import com.solnorix.etccommon.helper.showTwoBtnTipDialog
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcunite.UniteConfig
import com.solnorix.etcunite.callback.PermissionConstants
import com.solnorix.etcunite.common.awaitPermissionsWithTip
import com.solnorix.etcunite.common.getActivityIntent
import com.solnorix.etcunite.common.MainHandler
import com.solnorix.etcunite.common.startWithIntent
import com.solnorix.etcunite.onresult.ResultHandler
import com.solnorix.etcunite.config.Config
import com.solnorix.etcunite.config.ChannelCallback
import com.solnorix.obu.ui.AppResources
import com.solnorix.obu.ui.obuopen.api.ObuApplySmsRequest
import com.solnorix.obu.ui.obuopen.api.UserInfoByCardRequest
import com.solnorix.obu.ui.obuopen.api.ValidateWithoutCardRequest
import com.solnorix.obu.ui.obuopen.base.BaseObuFragment
import com.solnorix.obu.ui.obuopen.bean.Color
import com.solnorix.obu.ui.obuopen.bean.UserInfo
import com.solnorix.obu.ui.obuopen.viewmodel.ObuNoCardViewModel
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.android.asCoroutineDispatcher

/**
 * 快速发行OBU：校验车牌及车主信息，读取OBU后进入开卡步骤
 */
class ObuPlateFragment : BaseObuFragment() {

    override fun generateLayoutId(): Int = AppResources.LayoutRes.fragment_obu_check_plate

    /**
     * Assigned in initViewModel. Because it is lateinit, any read before that assignment throws.
     */
    lateinit var obuNoCardViewModel: ObuNoCardViewModel

    override fun initViewModel() {
        super.initViewModel()
        obuNoCardViewModel = getViewModel(ObuNoCardViewModel::class.java)
    }

    //申请OBU处理页
    override fun setupView(view: View) {
        super.setupView(view)
        requireView().findViewById<TextView>(AppResources.IdRes.tvTitle).text =
            "快速发行OBU"
        requireView().findViewById<TextView>(AppResources.IdRes.tvPlateNumber).setOnClickListener {
            choosePlateNumber(requireView().findViewById<TextView>(AppResources.IdRes.tvPlateNumber).text.toString())
        }
        // Checks run in this order: plate and colour, then that a check type is chosen, then the
        // input field for that type. checkCarPlate runs only when all of them pass.
        requireView().findViewById<TextView>(AppResources.IdRes.btnSubmit).setOnClickListenerCoroutine(activity!!) {
            if (!basicCheck()) return@setOnClickListenerCoroutine
            if (obuNoCardViewModel.checkType.value == null) {
                showToast("请选择校验方式")
                return@setOnClickListenerCoroutine
            }
            // "MOBILE" and "ID_CARD" must match the content values of the TitledItems offered in
            // the check-type dialog below.
            if (obuNoCardViewModel.checkType.value?.content == "MOBILE" && requireView().findViewById<EditText>(AppResources.IdRes.etVerifyCode).text.isNullOrBlank()) {
                showToast("请输入验证码")
                return@setOnClickListenerCoroutine
            }
            if (obuNoCardViewModel.checkType.value?.content == "ID_CARD" && requireView().findViewById<EditText>(AppResources.IdRes.etIdCardSuffix).text.isNullOrBlank()) {
                showToast("请输入身份证号后六位")
                return@setOnClickListenerCoroutine
            }
            checkCarPlate(requireView().findViewById<TextView>(AppResources.IdRes.tvPlateNumber).text.trim())
        }

        // Picking a check type first loads car info and owner info for the current plate and
        // colour. If either request resumes with an exception, the code after it does not run: the
        // ID and phone fields are not filled and the dialog does not open.
        requireView().findViewById<TextView>(AppResources.IdRes.tvCheckType)
            .setOnClickListenerCoroutine(
                activity!!
            ) {
                if (!basicCheck()) return@setOnClickListenerCoroutine
                val obuItem = getCarInfoByPlate()
                //用于存储obuItem 信息
                obuOccupyViewModel.obuItem.postValue(obuItem)

                val request: Config = UserInfoByCardRequest()
                // The plate is sent as the TextView's CharSequence, and the colour as the int code
                // of the selected Color; basicCheck above has just made sure a colour is selected.
                val params = mutableMapOf(
                    "plateNumber" to requireView().findViewById<TextView>(AppResources.IdRes.tvPlateNumber).text,
                    "color" to obuNoCardViewModel.plateColor.value!!.colorInt,
                )
                val tag = "ObuUserInfo"
                val rawMessage = false
                val requestActivity: Activity? = activity
                // The coroutine stays suspended until exactly one of the three callbacks below
                // resumes it, so userInfo is set only when onData delivers a UserInfo.
                val userInfo = suspendCoroutine<UserInfo> { continuation ->
                    UniteConfig.getInstance().taskFactory.invoke(request, object : ChannelCallback {
                        override fun onError(errorCode: Int, msg: String) {
                            try {
                                // A message that contains "TIMEOUT-ERROR" is replaced by a fixed
                                // delay notice. For example, "read TIMEOUT-ERROR" becomes "网络异常 :
                                // 网络延迟，请稍后重新尝试 (ObuUserInfo)", and any other text is kept inside
                                // the "网络异常" prefix.
                                if (msg.contains("TIMEOUT-ERROR")) {
                                    continuation.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($tag)"))
                                } else {
                                    continuation.resumeWithException(Exception("网络异常 : $msg ($tag)"))
                                }
                            } catch (e: Exception) {
                                continuation.resumeWithException(Exception("网络异常 : $msg ($tag)"))
                            }
                        }

                        override fun onBusinessError(code: String, msg: String) {
                            // With code "24171001" and msg "x", the exception text is "业务异常 : x
                            // (ObuUserInfo)_24171001". Since rawMessage is false, every other code
                            // gives "业务异常 : x (ObuUserInfo)" with no code.
                            when (code) {
                                // 该业务码附加在异常信息末尾
                                "24171001" -> continuation.resumeWithException(Exception("业务异常 : $msg ($tag)_$code"))
                                else -> if (rawMessage) {
                                    continuation.resumeWithException(Exception(msg))
                                } else {
                                    continuation.resumeWithException(Exception("业务异常 : $msg ($tag)"))
                                }
                            }
                        }

                        override fun onData(data: Any?) {
                            try {
                                // A null payload or one of another type fails the cast and is
                                // reported as a data error with the tag.
                                continuation.resume(data as UserInfo)
                            } catch (e: Exception) {
                                continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($tag)"))
                            }
                        }
                    }, requestActivity).handleParams(params)
                }
                // Filled before the dialog opens, so the phone or ID row already shows the owner's
                // data when the observer makes it visible.
                requireView().findViewById<TextView>(AppResources.IdRes.tvIdCard).text =
                    userInfo.idCard
                requireView().findViewById<TextView>(AppResources.IdRes.tvPhone).text =
                    userInfo.mobile
                // checkType is passed as the dialog's target, and the checkType observer further
                // down shows or hides the input rows for the chosen item.
                showBottomDialog(
                    listOf(
                        TitledItem("通过手机号校验", "MOBILE"),
                        TitledItem("通过身份证号校验", "ID_CARD"),
                    ),
                    obuNoCardViewModel.checkType
                )
            }
        // A local flag captured by the click lambda. It stays true while the click coroutine is
        // suspended in the 60-second timer, which blocks repeat sends during the countdown.
        var countingDown = false
        requireView().findViewById<TextView>(AppResources.IdRes.tvSendVerifyCode)
            .setOnClickListenerCoroutine(activity!!) {
                if (countingDown) {
                    showToast("请稍后再试")
                    return@setOnClickListenerCoroutine
                }
                if (!basicCheck()) return@setOnClickListenerCoroutine
                val request: Config = ObuApplySmsRequest()
                val params = mutableMapOf(
                    "plateNumber" to requireView().findViewById<TextView>(AppResources.IdRes.tvPlateNumber).text,
                    "plateColor" to obuNoCardViewModel.plateColor.value!!.colorInt,
                )
                val requestActivity: Activity = activity!!
                val tag = "ObuSendVerifyCode"
                val rawMessage = false
                // Only success matters, so the result is dropped. A nullable type is used so that
                // a null payload still counts as success, because a null cast to UpdateSuccess?
                // does not throw.
                suspendCoroutine<UpdateSuccess?> { continuation ->
                    UniteConfig.getInstance().taskFactory.invoke(request, object : ChannelCallback {
                        override fun onError(errorCode: Int, msg: String) {
                            try {
                                if (msg.contains("TIMEOUT-ERROR")) {
                                    continuation.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($tag)"))
                                } else {
                                    continuation.resumeWithException(Exception("网络异常 : $msg ($tag)"))
                                }
                            } catch (e: Exception) {
                                continuation.resumeWithException(Exception("网络异常 : $msg ($tag)"))
                            }
                        }

                        override fun onBusinessError(code: String, msg: String) {
                            when (code) {
                                // 该业务码附加在异常信息末尾
                                "24171001" -> continuation.resumeWithException(Exception("业务异常 : $msg ($tag)_$code"))
                                else -> if (rawMessage) {
                                    continuation.resumeWithException(Exception(msg))
                                } else {
                                    continuation.resumeWithException(Exception("业务异常 : $msg ($tag)"))
                                }
                            }
                        }

                        override fun onData(data: Any?) {
                            try {
                                continuation.resume(data as UpdateSuccess?)
                            } catch (e: Exception) {
                                continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($tag)"))
                            }
                        }
                    }, requestActivity).handleParams(params)
                }
                // Set only after the SMS request succeeds, so a failed send lets the user retry at
                // once. It is cleared only when timer returns, which takes about 60 seconds, or
                // earlier if the fragment is destroyed.
                countingDown = true
                timer(System.currentTimeMillis())
                countingDown = false
            }

        requireView().findViewById<TextView>(AppResources.IdRes.tvVehiclePlateColor)
            .setOnClickListener {
                // The whole Color enum is offered, and the selection is written to plateColor.
                showBottomDialogBase(
                Color.values().toList(),
                obuNoCardViewModel.plateColor
            )
            }
        // Any colour change clears the chosen check type, because owner info was loaded for the
        // old plate and colour. This also happens when the observer first receives a value that is
        // already stored.
        obuNoCardViewModel.plateColor.observe(this) {
            obuNoCardViewModel.checkType.postValue(null)
            if (it != null) {
                requireView().findViewById<TextView>(AppResources.IdRes.tvVehiclePlateColor).text =
                    it.displayText
            }
        }
        // A null type hides all four input rows. "MOBILE" shows the phone and verify-code rows.
        // Any other content shows the ID-card and ID-suffix rows.
        obuNoCardViewModel.checkType.observe(this) {
            requireView().findViewById<TextView>(AppResources.IdRes.tvCheckType).text =
                it?.getTitleText() ?: ""
            if (it == null) {
                requireView().findViewById<LinearLayout>(AppResources.IdRes.llPhone).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(AppResources.IdRes.llVerifyCode).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(AppResources.IdRes.llIdCard).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(AppResources.IdRes.llIdCardSuffix).visibility =
                    View.GONE
            } else if (it.content == "MOBILE") {
                requireView().findViewById<LinearLayout>(AppResources.IdRes.llPhone).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(AppResources.IdRes.llVerifyCode).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(AppResources.IdRes.llIdCard).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(AppResources.IdRes.llIdCardSuffix).visibility =
                    View.GONE
            } else {
                requireView().findViewById<LinearLayout>(AppResources.IdRes.llPhone).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(AppResources.IdRes.llVerifyCode).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(AppResources.IdRes.llIdCard).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(AppResources.IdRes.llIdCardSuffix).visibility =
                    View.VISIBLE
            }
        }
        // Displays the plate returned from the plate picker; choosePlateNumber posts it here.
        obuNoCardViewModel.plateNumber.observe(this) {
            requireView().findViewById<TextView>(AppResources.IdRes.tvPlateNumber).text = it
        }
    }

    /**
     * Asks the endpoint for the car record matching the plate and colour, with skipValidate set to
     * true. Unlike the other requests, it passes no Activity to the task factory. Errors are
     * turned into exceptions the same way as elsewhere, tagged "ObuGetCarInfo".
     */
    private suspend fun getCarInfoByPlate(): ObuItem {
        val request: Config = ObuItemApi("/obu/mobile/getCarInfoByPlateNumber")
        val params = mutableMapOf(
            "plateNumber" to requireView().findViewById<TextView>(
                AppResources.IdRes.tvPlateNumber
            ).text,
            "skipValidate" to true,
            "color" to obuNoCardViewModel.plateColor.value!!.colorInt
        )
        val requestActivity: Activity? = null
        val tag = "ObuGetCarInfo"
        val rawMessage = false
        return suspendCoroutine { continuation ->
            UniteConfig.getInstance().taskFactory.invoke(request, object : ChannelCallback {
                override fun onError(errorCode: Int, msg: String) {
                    try {
                        if (msg.contains("TIMEOUT-ERROR")) {
                            continuation.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($tag)"))
                        } else {
                            continuation.resumeWithException(Exception("网络异常 : $msg ($tag)"))
                        }
                    } catch (e: Exception) {
                        continuation.resumeWithException(Exception("网络异常 : $msg ($tag)"))
                    }
                }

                override fun onBusinessError(code: String, msg: String) {
                    when (code) {
                        // 该业务码附加在异常信息末尾
                        "24171001" -> continuation.resumeWithException(Exception("业务异常 : $msg ($tag)_$code"))
                        else -> if (rawMessage) {
                            continuation.resumeWithException(Exception(msg))
                        } else {
                            continuation.resumeWithException(Exception("业务异常 : $msg ($tag)"))
                        }
                    }
                }

                override fun onData(data: Any?) {
                    try {
                        continuation.resume(data as ObuItem)
                    } catch (e: Exception) {
                        continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($tag)"))
                    }
                }
            }, requestActivity).handleParams(params)
        }
    }


    /**
     * Updates the send button label about every 500 ms until 60 seconds have passed since
     * startTime, then restores "获取验证码". For example, with 12.3 s elapsed, 12300 / 1000 = 12 and
     * the label reads "48s".
     */
    private suspend fun timer(startTime: Long) {
        while (System.currentTimeMillis() - startTime < 1000 * 60) {
            // If the fragment is destroyed, the method returns before calling requireView, which
            // would throw once the view is gone. In that case the label is left unchanged.
            if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
                return
            }
            requireView().findViewById<TextView>(AppResources.IdRes.tvSendVerifyCode).text =
                "${60 - (System.currentTimeMillis() - startTime) / 1000}s"
            delay(500)
        }
        requireView().findViewById<TextView>(AppResources.IdRes.tvSendVerifyCode).text =
            "获取验证码"
    }

    /**
     * Returns false and shows a toast when the plate text is blank or no colour is chosen. Every
     * request that reads plateColor with !! is preceded by this check.
     */
    private fun basicCheck(): Boolean {
        if (requireView().findViewById<TextView>(AppResources.IdRes.tvPlateNumber).text.isNullOrBlank()) {
            showToast("车牌号码未填写")
            return false
        }
        if (obuNoCardViewModel.plateColor.value == null) {
            showToast("未选择车牌颜色，请选择!")
            return false
        }
        return true
    }

    /**
     * Opens the plate picker with request code 166, the current plate and a maximum length of 8.
     * Only the returned "plate_number_extra" is used; success and resultCode are ignored.
     */
    private fun choosePlateNumber(plate: String) {
        val itent = getActivityIntent(activity!!, 166)
        itent.putExtra("plate_number_extra", plate)
        itent.putExtra("max_length", 8)
        activity?.startWithIntent(itent, 166, object : ResultHandler {
            override fun onResult(success: Boolean, resultCode: Int, data: Intent) {
                data.getStringExtra("plate_number_extra")?.let {
                    // A new plate makes the earlier check type invalid, so it is cleared before
                    // the plate is posted.
                    obuNoCardViewModel.checkType.postValue(null)
                    obuNoCardViewModel.plateNumber.postValue(it)
                }
            }
        })
    }

    /**
     * Sends the plate, colour and check type to the validation request and receives a card number
     * string. It stores that number in obuOccupyViewModel.cardNo and then offers the dialog whose
     * confirm button starts readObu.
     */
    private suspend fun checkCarPlate(vehiclePlate: CharSequence) {
        // The !! relies on the submit handler, which returns before calling this method when
        // checkType is null.
        val checkType = obuNoCardViewModel.checkType.value!!.content as String
        val map = mutableMapOf(
            "plateNumber" to vehiclePlate.toString(),
            "color" to obuNoCardViewModel.plateColor.value!!.colorInt,
            "checkType" to checkType
        )

        // Both methods send their input under the same "verifyCode" key: the SMS code for "MOBILE"
        // and the ID-card suffix for any other type.
        if (checkType == "MOBILE") {
            map["verifyCode"] =
                requireView().findViewById<EditText>(AppResources.IdRes.etVerifyCode).text.toString()
        } else {
            map["verifyCode"] =
                requireView().findViewById<EditText>(AppResources.IdRes.etIdCardSuffix).text.toString()
        }

        val request: Config = ValidateWithoutCardRequest()
        val requestActivity: Activity? = activity
        val tag = "NoCardCheck"
        val rawMessage = false
        val cardNo = suspendCoroutine<String> { continuation ->
            UniteConfig.getInstance().taskFactory.invoke(request, object : ChannelCallback {
                override fun onError(errorCode: Int, msg: String) {
                    try {
                        if (msg.contains("TIMEOUT-ERROR")) {
                            continuation.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($tag)"))
                        } else {
                            continuation.resumeWithException(Exception("网络异常 : $msg ($tag)"))
                        }
                    } catch (e: Exception) {
                        continuation.resumeWithException(Exception("网络异常 : $msg ($tag)"))
                    }
                }

                override fun onBusinessError(code: String, msg: String) {
                    when (code) {
                        // 该业务码附加在异常信息末尾
                        "24171001" -> continuation.resumeWithException(Exception("业务异常 : $msg ($tag)_$code"))
                        else -> if (rawMessage) {
                            continuation.resumeWithException(Exception(msg))
                        } else {
                            continuation.resumeWithException(Exception("业务异常 : $msg ($tag)"))
                        }
                    }
                }

                override fun onData(data: Any?) {
                    try {
                        continuation.resume(data as String)
                    } catch (e: Exception) {
                        continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($tag)"))
                    }
                }
            }, requestActivity).handleParams(map)
        }

        // Stored before the dialog opens, so readObu and the open-card step that follows can read
        // it.
        obuOccupyViewModel.cardNo = cardNo
        showTwoBtnTipDialog(
            contentText = "请确保打开OBU的蓝牙，点击<校验OBU>连接到正确的OBU。",
            textConfirm = "校验OBU",
            confirmAction = ::readObu
        )
    }

    /**
     * Guards against starting a second read while one is running. It is set before connecting and
     * cleared at the end of the coroutine, on success and failure alike.
     */
    var inprogress: Boolean = false
    fun readObu() {
        if (inprogress) return
        // When the selected OBU type is not supported, the base class's selectObu runs instead and
        // nothing is connected.
        if (!obuTypeViewModel.isSupportObu()) {
            selectObu()
        } else {
            inprogress = true
            showProgressDig("连接中...")
            // The channel is built from the selected channel kind and OBU type plus the shared
            // obuOccupyViewModel. obuType.value!! requires that a type has been chosen.
            val channel = ObuChannelFactory.getValue(activity!!).createChannel(
                obuTypeViewModel.obuChannelEnum,
                obuTypeViewModel.obuType.value!!,
                obuOccupyViewModel
            )
            // Runs on the main-handler dispatcher in GlobalScope, so the work is not cancelled
            // when the fragment's lifecycle ends.
            GlobalScope.launch(MainHandler.handler.asCoroutineDispatcher()) {
                try {
                    val granted = awaitPermissionsWithTip(
                        activity!!,
                        "打开存储权限才能进行obu读写",
                        PermissionConstants.sStorageGroup
                    )
                    // A denied storage permission throws, which goes to the catch block and shows
                    // the retry dialog.
                    if (!granted) throw Exception("请打开存储权限")
                    // Any result other than SUCCESS goes to connectFail without throwing, so the
                    // retry dialog is not shown for this case.
                    if (channel.connect() != ConnectResult.SUCCESS) {
                        connectFail()
                    } else {
                        updateProgressDialog("读设备中...")

                        // The serial number is read on the IO dispatcher and stored as obuId for
                        // the later steps.
                        withContext(Dispatchers.IO) {
                            obuOccupyViewModel.obuId =
                                channel.getSn()

                        }
                        // After the user confirms the device, the flow is marked as the no-card
                        // path and the step "StepToOpenCard" is posted for the observers of
                        // stepType.
                        showDeviceConfirmDialog() {
                            obuOccupyViewModel.noCard = true
                            obuOccupyViewModel.stepType.postValue("StepToOpenCard")
                            dismissProgressDig()
                        }
                    }
                } catch (e: Exception) {
                    monitorException("ObuNoCardError", e)
                    // Retry calls readObu again; the new call is ignored if inprogress is still
                    // true.
                    showErrorDialogRetry(
                        "读取信息失败,请重启obu设备蓝牙,重新插入卡片之后重试",
                        e
                    ) { readObu() }
                    e.printStackTrace()
                }
                // Runs after both the success and the failure branch, so the progress dialog is
                // closed and inprogress is reset whatever the outcome.
                dismissProgressDig()
                inprogress = false
            }
        }
    }
}
