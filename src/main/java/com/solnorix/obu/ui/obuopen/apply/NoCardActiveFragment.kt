/*
 * Runs the no-card OBU activation screen. The user picks a plate number and colour, then enters an
 * order verification code. On submit, fastValidateWithoutCard and then getCarInfoByPlateNumber are
 * called one after the other. Each callback-based request is wrapped in suspendCoroutine, so the
 * callback classes at the end resume the waiting coroutine with data or an exception. The card
 * number and OBU item are stored in obuOccupyViewModel. A confirm dialog then starts readObu,
 * which connects to the OBU, reads its serial number and, once the device is confirmed, posts
 * "StepToOpenCard". Plate number and colour live in ObuNoCardViewModel LiveData, and their
 * observers keep the two labels in sync.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.solnorix.etc.channel.ObuChannelFactory
import com.solnorix.etc.channel.bean.ObuItem
import com.solnorix.etc.channel.request.ObuItemApi
import com.solnorix.etccommon.helper.getViewModel
import com.solnorix.etccommon.helper.showBottomDialogBase
import com.solnorix.etccommon.helper.showToast
import com.solnorix.etccommon.helper.showTwoBtnTipDialog
import com.solnorix.etccommon.helper.setOnClickListenerCoroutine
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcunite.UniteConfig
import com.solnorix.etcunite.callback.PermissionConstants
import com.solnorix.etcunite.common.MainHandler
import com.solnorix.etcunite.common.awaitPermissionsWithTip
import com.solnorix.etcunite.common.getActivityIntent
import com.solnorix.etcunite.common.startWithIntent
import com.solnorix.etcunite.config.ChannelCallback
import com.solnorix.etcunite.config.Config
import com.solnorix.obu.ui.R
import com.solnorix.obu.ui.obuopen.api.FastValidateWithoutCardRequest
import com.solnorix.obu.ui.obuopen.base.BaseObuFragment
import com.solnorix.obu.ui.obuopen.bean.Color
import com.solnorix.obu.ui.obuopen.bean.FastValidateInfo
import com.solnorix.obu.ui.obuopen.viewmodel.ObuNoCardViewModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.android.asCoroutineDispatcher

/**
 * @Description 无卡激活
 */
class NoCardActiveFragment : BaseObuFragment() {
    /**
     * Assigned in initViewModel; any read before that throws UninitializedPropertyAccessException.
     */
    lateinit var obuNoCardViewModel: ObuNoCardViewModel

    override fun generateLayoutId() = R.layout.fragment_no_card_active

    override fun initViewModel() {
        super.initViewModel()
        obuNoCardViewModel = getViewModel(ObuNoCardViewModel::class.java)
    }

    override fun setupView(view: View) {
        super.setupView(view)
        requireView().findViewById<TextView>(R.id.tvTitle).text = "无卡激活OBU"

        //显示车牌号
        requireView().findViewById<TextView>(R.id.tvPlateNumber)
            .setOnClickListener {
                // The label's current text is handed to the plate picker as its starting value.
                val tvPlate = requireView().findViewById<TextView>(R.id.tvPlateNumber)

                choosePlateNumber(tvPlate.text.toString())
            }
        // The only writer shown is choosePlateNumber, which posts the picked plate here; this
        // observer copies it into the label.
        obuNoCardViewModel.plateNumber.observe(this) {
            val tvPlate = requireView().findViewById<TextView>(R.id.tvPlateNumber)
            tvPlate.text = it
        }
        //车牌颜色点击事件
        requireView().findViewById<TextView>(R.id.tvVehiclePlateColor).setOnClickListener {
            // The dialog gets every Color value and the plateColor LiveData itself, whose observer
            // below updates the colour label.
            showBottomDialogBase(Color.values().toList(), obuNoCardViewModel.plateColor)
        }
        obuNoCardViewModel.plateColor.observe(this) {
            // A null colour leaves the label showing whatever it had before.
            it?.let {
                val tvPlate = requireView().findViewById<TextView>(R.id.tvVehiclePlateColor)
                tvPlate.text = it.displayText
            }
        }

        // The block runs as a coroutine, so the suspending checkCarPlate can be called from it;
        // activity!! throws if the fragment is detached. Checks run in order: plate and colour,
        // then a non-blank order number; only blank input is rejected here.
        requireView().findViewById<TextView>(R.id.btnSubmit).setOnClickListenerCoroutine(activity!!) {
            if (basicCheck().not()) return@setOnClickListenerCoroutine
            val etOrderNum = requireView().findViewById<EditText>(R.id.etOrderNum)
            if (etOrderNum.text.isNullOrBlank()) {
                showToast("请输入6位更换订单号")
                return@setOnClickListenerCoroutine
            }
            //校验车牌验证码
            checkCarPlate(requireView().findViewById<TextView>(R.id.tvPlateNumber).text.trim())
        }
    }

    /**
     * 通过车牌信息获取obu设备信息
     */
    private suspend fun getCarInfoByPlate() = suspendCoroutine<ObuItem> {
        // getCarInfoByPlate is only reached from checkCarPlate, after a card number has been
        // returned.
        val api = ObuItemApi("/obu/mobile/getCarInfoByPlateNumber")
        val args = mutableMapOf<String, Any>().apply {
            // The plate is put in as the label's CharSequence, not converted to String as in
            // checkCarPlate.
            put("plateNumber", requireView().findViewById<TextView>(R.id.tvPlateNumber).text)
            put("skipValidate", true)
            // The !! relies on basicCheck having already rejected a null colour.
            put("color", obuNoCardViewModel.plateColor.value!!.colorInt)
        }
        val activity = activity
        val method = "getCarInfoByPlateNumber"
        // handleParams sends args through the task built around ObuItemCallback, which resumes
        // this coroutine with the ObuItem or a mapped exception. Resuming the same continuation a
        // second time would throw IllegalStateException.
        UniteConfig.getInstance().taskFactory.invoke(
            api, ObuItemCallback(
                continuation = it,
                config = api,
                apiName = method,
                useRawMessage = false,
                activity = activity,
                map = args,
            ), activity
        ).handleParams(args)
    }


    /**
     * Stops at the first failed check with a toast. The plate is checked before the colour, so
     * with both missing only the plate message shows.
     */
    private fun basicCheck(): Boolean {
        if (requireView().findViewById<TextView>(R.id.tvPlateNumber).text.isNullOrBlank()) {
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
     * 更换车牌
     */
    private fun choosePlateNumber(plate: String) {
        // Request code 166 is used both to build the intent and to start it; the picker is given
        // the current plate and a maximum length of 8.
        val intent = getActivityIntent(activity!!, 166).apply {
            putExtra("plate_number_extra", plate)
            putExtra("max_length", 8)
        }
        activity?.startWithIntent(
            intent,
            166
        ) { _: Boolean, _: Int, data: Intent ->
            val plateNumber = data.getStringExtra("plate_number_extra")
            // A missing extra is ignored. postValue lets the result arrive on any thread, and the
            // plateNumber observer then refreshes the label.
            plateNumber?.let {
                obuNoCardViewModel.plateNumber.postValue(it)
            }
        }

    }

    /**
     * 校验车牌验证码
     */
    private suspend fun checkCarPlate(vehiclePlate: CharSequence) {
        // vanNumber is the trimmed plate text passed in from the submit handler.
        val args = mutableMapOf<String, Any>().apply {
            put("vanNumber", vehiclePlate.toString())
            put("vanPlateColor", obuNoCardViewModel.plateColor.value!!.colorInt)
            put(
                "orderIdVerifyCode",
                requireView().findViewById<EditText>(R.id.etOrderNum).text.toString(),
            )
        }
        val api = FastValidateWithoutCardRequest()
        val activity = activity
        val method = "fastValidateWithoutCard"
        // Suspends until FastValidateCallback resumes. A mapped exception propagates out of
        // checkCarPlate into the click coroutine, so the OBU lookup is never reached.
        val data = suspendCoroutine<FastValidateInfo> {
            UniteConfig.getInstance().taskFactory.invoke(
                api, FastValidateCallback(
                    continuation = it,
                    config = api,
                    apiName = method,
                    useRawMessage = false,
                    activity = activity,
                    map = args,
                ), activity
            ).handleParams(args)
        }
        // An empty or null card number ends the flow with a toast, before the second request is
        // made.
        if (TextUtils.isEmpty(data.cardNo)) {
            showToast("未获取到ETC卡号")
            return
        }
        obuOccupyViewModel.cardNo = data.cardNo
        //获取obu信息
        val obuItem = getCarInfoByPlate()
        // postValue publishes the OBU item to observers of the shared view model; the card number
        // above is assigned directly.
        obuOccupyViewModel.obuItem.postValue(obuItem)
        // Only the confirm button starts the Bluetooth read.
        showTwoBtnTipDialog(
            contentText = "请确保打开OBU的蓝牙，点击<校验OBU>连接到正确的OBU。",
            textConfirm = "校验OBU",
            confirmAction = { readObu() }
        )
    }

    /**
     * Set when a read starts and reset at the end of the read coroutine or on its cancellation, so
     * extra dialog taps do nothing meanwhile.
     */
    var inprogress = false//防止弹出框重复点击

    /**
     * Kept so onDestroyView can cancel it, because a GlobalScope job is not tied to the fragment's
     * lifecycle.
     */
    private var readObuJob: Job? = null

    override fun onDestroyView() {
        // Cancelling raises CancellationException inside the job, whose catch block resets
        // inprogress.
        readObuJob?.cancel()
        readObuJob = null
        super.onDestroyView()
    }

    /**
     * 扫描obu
     */
    private fun readObu() {
        if (inprogress) return
        // An unsupported OBU type sends the user to selectObu instead, and no progress dialog or
        // job is started.
        if (obuTypeViewModel.isSupportObu().not()) {
            selectObu()
            return
        }
        inprogress = true
        showProgressDig("连接中...")
        // The channel is built from the chosen channel enum and OBU type before the coroutine
        // starts; obuType.value!! throws if no type is set.
        val mObuChannelOperation = ObuChannelFactory.getValue(activity!!).createChannel(obuTypeViewModel.obuChannelEnum, obuTypeViewModel.obuType.value!!, obuOccupyViewModel)
        // The main-handler dispatcher keeps the dialog and view-model calls inside the job on the
        // main thread.
        readObuJob = GlobalScope.launch(MainHandler.handler.asCoroutineDispatcher()) {
            try {
                // A permission refusal is turned into an exception so it takes the same
                // error-dialog path as a read failure.
                if (!awaitPermissionsWithTip(activity!!, "打开存储权限才能进行obu读写", PermissionConstants.sStorageGroup)) {
                    throw Exception("请打开存储权限")
                }
                val connectResult = mObuChannelOperation.connect()
                // A non-success connect result goes to connectFail without throwing, so the error
                // dialog is skipped.
                if (connectResult != ConnectResult.SUCCESS) {
                    connectFail()
                } else {
                    updateProgressDialog("读设备中...")
                    // getSn runs on the IO dispatcher so the device read does not block the main
                    // thread.
                    withContext(Dispatchers.IO) {
                        obuOccupyViewModel.obuId = mObuChannelOperation.getSn()
                    }
                    // Only the user's confirmation marks the flow as no-card and moves to the
                    // card-opening step.
                    showDeviceConfirmDialog {
                        obuOccupyViewModel.noCard = true
                        //跳到开通卡的页面
                        obuOccupyViewModel.stepType.postValue("StepToOpenCard")
                        dismissProgressDig()
                    }
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so the job ends as cancelled; the lines after the catch
                // are then skipped, so inprogress has to be reset here.
                if (e is CancellationException) {
                    inprogress = false
                    throw e
                }
                // Any other failure is reported under "ObuNoCardError". The retry button calls
                // readObu again, which the guard lets through once inprogress is reset below.
                monitorException("ObuNoCardError", e)
                showErrorDialogRetry("读取信息失败,请重启obu设备蓝牙,重新插入卡片之后重试", e) { readObu() }
                e.printStackTrace()
            }
            // Reached after success, a failed connect or a handled error, but not after
            // cancellation.
            dismissProgressDig()
            inprogress = false
        }
    }

    /**
     * Turns ChannelCallback results into a resume of one continuation, with each failure mapped to an
     * exception message that ends with the api name.
     */
    class FastValidateCallback(
        private val continuation: Continuation<FastValidateInfo>,
        private val config: Config?, private val apiName: String, val useRawMessage: Boolean, private val activity: Activity?, val map: Map<String, Any>?,
    ) : ChannelCallback {

        /**
         * Code 24171001 keeps the code in the message, e.g. "业务异常 : msg
         * (fastValidateWithoutCard)_24171001". Other codes use the raw msg only when useRawMessage
         * is true, which is false for the call made in this fragment.
         */
        override fun onBusinessError(code: String, msg: String) {
            when (code) {
                "24171001" -> {
                    continuation.resumeWithException(Exception("业务异常 : ${msg} ($apiName)_${code}"))
                }
                else -> {
                    if (useRawMessage) {
                        continuation.resumeWithException(Exception(msg))
                    } else {
                        continuation.resumeWithException(Exception("业务异常 : ${msg} ($apiName)"))
                    }
                }
            }
        }

        override fun onData(o: Any?) {
            try {
                // A null or wrongly typed result makes the cast throw, and it is reported as a
                // data error instead of resuming with bad data.
                val data = o as FastValidateInfo
                continuation.resume(data)
            } catch (e: Exception) {
                continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($apiName)"))
            }
        }

        override fun onError(errorCode: Int, msg: String) {
            try {
                // Any msg containing "TIMEOUT-ERROR" gets a fixed network-delay text. errorCode
                // never changes the message.
                if (msg.contains("TIMEOUT-ERROR")) {
                    continuation.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($apiName)"))
                } else {
                    continuation.resumeWithException(Exception("网络异常 : ${msg} ($apiName)"))
                }
            } catch (e: Exception) {
                continuation.resumeWithException(Exception("网络异常 : ${msg} ($apiName)"))
            }

        }
    }

    /**
     * Same mapping as FastValidateCallback, for the ObuItem result of getCarInfoByPlate.
     */
    class ObuItemCallback(
        private val continuation: Continuation<ObuItem>,
        private val config: Config?, private val apiName: String, val useRawMessage: Boolean, private val activity: Activity?, val map: Map<String, Any>?,
    ) : ChannelCallback {

        override fun onBusinessError(code: String, msg: String) {
            when (code) {
                "24171001" -> {
                    continuation.resumeWithException(Exception("业务异常 : ${msg} ($apiName)_${code}"))
                }
                else -> {
                    if (useRawMessage) {
                        continuation.resumeWithException(Exception(msg))
                    } else {
                        continuation.resumeWithException(Exception("业务异常 : ${msg} ($apiName)"))
                    }
                }
            }
        }

        override fun onData(o: Any?) {
            try {
                // As with FastValidateCallback, a null or non-ObuItem result becomes a data-error
                // exception.
                val data = o as ObuItem
                continuation.resume(data)
            } catch (e: Exception) {
                continuation.resumeWithException(Exception("业务异常 : 返回数据异常 ($apiName)"))
            }
        }

        override fun onError(errorCode: Int, msg: String) {
            try {
                if (msg.contains("TIMEOUT-ERROR")) {
                    continuation.resumeWithException(Exception("网络异常 : 网络延迟，请稍后重新尝试 ($apiName)"))
                } else {
                    continuation.resumeWithException(Exception("网络异常 : ${msg} ($apiName)"))
                }
            } catch (e: Exception) {
                continuation.resumeWithException(Exception("网络异常 : ${msg} ($apiName)"))
            }

        }
    }
}
