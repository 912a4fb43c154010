/*
 * Drives the screen that connects to an OBU device over Bluetooth, reads its identifiers and card
 * data, asks the user to confirm the device, and then moves on after a short countdown. setupView
 * checks Bluetooth and picks or requests an OBU type, and registerListeners starts readCard.
 * readCard runs on the main-handler dispatcher, obtains permissions, connects through a channel
 * from ObuChannelFactory and fills obuOccupyViewModel. It ends in either the confirm dialog and
 * goNextPage, or showErrorTip, whose buttons call readCard or changeObu again. The flags
 * inprogress and mPageHasFinish are shared by these paths and keep asynchronous callbacks off a
 * page the user has left.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.solnorix.etc.channel.DeviceEnum
import com.solnorix.etc.channel.ObuChannelFactory
import com.solnorix.etc.channel.bean.ObuItem
import com.solnorix.etc.channel.channelToCardName
import com.solnorix.etc.channel.getObuDisplayName
import com.solnorix.etccommon.helper.ActivityUtils
import com.solnorix.etccommon.helper.showOneBtnTipDialog
import com.solnorix.etccommon.helper.showTwoBtnTipDialog
import com.solnorix.etccommon.helper.startFragment
import com.solnorix.etccommon.helper.trackTap
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.exception.ApduError
import com.solnorix.etcdevice.exception.ApduErrorChecks
import com.solnorix.etcdevice.exception.ApduException
import com.solnorix.etcdevice.exception.WrapperException
import com.solnorix.etcdevice.exception.realCause
import com.solnorix.etcunite.callback.PermissionConstants
import com.solnorix.etcunite.common.MainHandler
import com.solnorix.etcunite.common.awaitPermissions
import com.solnorix.etcunite.common.awaitPermissionsWithTip
import com.solnorix.etcunite.common.isEtcManager
import com.solnorix.etcunite.common.show
import com.solnorix.obu.ui.R
import com.solnorix.obu.ui.obuopen.base.BaseObuFragment
import com.solnorix.obu.ui.obuopen.ktx.ErrorObuTipEnum
import com.solnorix.obu.ui.obuopen.ktx.enableBluetooth
import com.solnorix.obu.ui.obuopen.ktx.getBluetoothAdapter
import com.solnorix.obu.ui.obuopen.ktx.deviceIcon
import com.solnorix.obu.ui.obuopen.ktx.listSupportDevice

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.android.asCoroutineDispatcher

class ObuReadCardFragment : BaseObuFragment() {
    override fun getPageAlias(): String {
        return "etc_obu_bluetooth_link"
    }
    override fun generateLayoutId(): Int {
        return R.layout.fragment_obu_read
    }

    companion object {
        const val BACK_KEY = "back_key"
        const val BACK_LAST_PAGE = "back_last_page"
    }

    /**
     * Guards readCard against running twice at once; it is set before the coroutine starts and
     * cleared in its finally block.
     */
    var inprogress = false
    private var logOn = false
    /**
     * Created lazily by goNextPage and released only through countDownCancel, which also sets it
     * back to null.
     */
    private var mCountDownTimer: CountDownTimer? = null
    private val mCountDownInterval = 1000L
    /**
     * Countdown length in milliseconds; with the 1000 ms interval above, the success tip starts at
     * 3000 / 1000 = 3 seconds.
     */
    private val mCountDownTime = 3000L
    //页面结束
    private var mPageHasFinish = true

    override fun setupView(view: View) {
        super.setupView(view)
        mPageHasFinish = false;

        // Without an adapter the page cannot work, so the dialog's only action closes the hosting
        // activity and setup stops here.
        val defaultBluetoothAdapter = getBluetoothAdapter()
        if (defaultBluetoothAdapter == null) {
            showOneBtnTipDialog("您的设备不支持蓝牙功能",
                action = {
                    activity?.finish()
                }
            )
            return
        } else {
            activity?.enableBluetooth(defaultBluetoothAdapter)
        }
        // Each new OBU type refreshes the device icon and the "(card name+device name)" label; a
        // failure to build the label is only printed.
        obuTypeViewModel.obuType.observe(this, Observer {
            it?.let {
                updateObuTypeUi(it)
                try {
                    val channel = obuTypeViewModel.obuChannelEnum
                    val obuType = obuTypeViewModel.obuType.value
                    obuTypeViewModel.obuType.value?.let {
                        val order =
                            "(${channel.channelToCardName()}+${getObuDisplayName(obuType)})"
                        requireView().findViewById<TextView>(R.id.tv_read_channel_sdk).setText(
                            order
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        val obuList = obuTypeViewModel.obuChannelEnum.listSupportDevice()
        isEtcManager
        // A channel that supports a single device selects it automatically, and writing the value
        // also fires the observer above; otherwise an unsupported current type sends the user to
        // the type selection page.
        if (obuList.size == 1) {
            obuTypeViewModel.obuType.value = obuList[0]
        }  else if (!obuTypeViewModel.isSupportObu()) {
            changeObu()
        }
    }

    override fun registerListeners() {
        super.registerListeners()
        try {
            val channel = obuTypeViewModel.obuChannelEnum
            val obuType = obuTypeViewModel.obuType.value
            obuTypeViewModel.obuType.value?.let {
                val order = "(${channel.channelToCardName()}+${getObuDisplayName(obuType)})"
                requireView().findViewById<TextView>(R.id.tv_read_channel_sdk).setText(order)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The tap only posts a step name to obuOccupyViewModel.stepType, so whoever observes that
        // value decides what is shown.
        requireView().findViewById<TextView>(R.id.tvBluetoothTip).setOnClickListener {
            obuOccupyViewModel.stepType.postValue(
                "ShowObuBluetoothTip"
            )
        }
        requireView().findViewById<TextView>(R.id.tv_read_obu_ing).text =
            Html.fromHtml(getString(R.string.read_obu_tip_text))

        showTestLog()
        // Reading starts as soon as the listeners are set, with no user action.
        readCard()
        showTestLog()
    }

    private fun readCard() {
        if (inprogress) {
            return
        }
        // When the selected type is unsupported, no read is attempted; navigation to type
        // selection happens only while the page is still active.
        if (!obuTypeViewModel.isSupportObu()) {
            if (!mPageHasFinish) {
                changeObu()
            }
            return
        }
        inprogress = true
        // GlobalScope is not tied to this fragment, so later steps re-check mPageHasFinish before
        // touching the UI.
        GlobalScope.launch(MainHandler.handler.asCoroutineDispatcher()) {
            try {
                // The result of the location request is ignored; only the storage grant below
                // decides whether reading continues.
                awaitPermissionsWithTip(
                    requireActivity(),
                    "打开定位权限可以更快连接obu",
                    PermissionConstants.sLocationGroup
                )
                val havePermission = awaitPermissionsWithTip(
                    requireActivity(),
                    "打开存储权限才能进行obu读写",
                    PermissionConstants.sStorageGroup
                )
                // A refusal becomes an exception so the catch block below shows the error dialog.
                if (!havePermission) {
                    throw Exception("请打开存储权限")
                }
                showProgressReading()
                showTestLog()
                showLog("ObuReadCardFragment", "showProgressReading")
                val channel = obuTypeViewModel.obuChannelEnum
                val obuType = obuTypeViewModel.obuType.value!!
                val cardReader = ObuChannelFactory.getValue(requireActivity())
                    .createChannel(channel, obuType, obuOccupyViewModel)
                // Any result other than SUCCESS shows the connection-failure tip and returns; the
                // finally block still clears inprogress.
                val connectResult = cardReader.connect()
                if (connectResult != ConnectResult.SUCCESS) {
                    hideProgressReading()
                    connectObuFail()
                    return@launch
                }
                // Identifier reads run on the IO dispatcher; an exception thrown here propagates
                // out of withContext to the catch below.
                withContext(Dispatchers.IO) {
                    obuOccupyViewModel.obuId = try {
                        // Channel code "2301" takes the OBU number from the serial-number record's
                        // contactNo; all other channels use getSn.
                        if ("2301" == channel.code) {
                            cardReader.readSerialNo().contactNo
                        } else {
                            cardReader.getSn()
                        }
                    } catch (e: Exception) {
                        // Any read failure is replaced by a plain Exception with a fixed message,
                        // so showErrorTip picks its text through ErrorObuTipEnum rather than by
                        // APDU error type.
                        throw Exception("Obu编号读取失败，请重新读取")
                    }
                    obuOccupyViewModel.cardNo = cardReader.getCardNo()
                }
                // This read runs back on the main-handler dispatcher, after obuId and cardNo are
                // stored.
                var obuItem = cardReader.readObuItem()
                showTestLog()
                showLog("ObuReadCardFragment", "hideProgressReading44")
                if (!mPageHasFinish) {
                    hideProgressReading()
                    // The dialog returns immediately, so inprogress is cleared in finally before
                    // the user confirms.
                    showDeviceConfirmTip {
                        goNextPage(obuItem)
                    }
                }
            } catch (e: Exception) {
                showLog("ObuReadCardFragment", e.message)
                // Errors after the user has left the page are dropped without a dialog or a
                // monitoring report.
                if (!mPageHasFinish) {
                    showLog("ObuReadCardFragment", "hideProgressReading33")
                    hideProgressReading()
                    monitorException("ObuReadCardError", e)
                    e.printStackTrace()
                    showErrorTip(
                        "读取信息失败,请重启obu设备蓝牙,重新插入卡片之后重试",
                        e
                    )
                }
            } finally {
                inprogress = false
            }
        }
    }

    private fun showDeviceConfirmTip(confirmFun: () -> Unit) {
        // The dialog cannot be dismissed, so the user must either confirm the displayed obuId or
        // switch devices.
        showTwoBtnTipDialog(
            title = "确认连接是否正确",
            contentText = "您当前操作的OBU表面编号\n(可在OBU硬件上找到)\n${obuOccupyViewModel.obuId}",
            textConfirm = "继续激活",
            textCancel = "更换设备",
            cancelable = false,
            cancelAction = {
                trackTap(pageAlias, "obu_changedevice_click")
                changeObu()
            },
            confirmAction = confirmFun
        )
    }

    private fun changeObu() {
        // The launched body is posted to the main handler, so the navigation below is requested
        // before the disconnect runs. If the fragment has lost its activity by then, no disconnect
        // is attempted. Failures, including a null OBU type, are only printed.
        GlobalScope.launch(MainHandler.handler.asCoroutineDispatcher()) {
            try {
                activity?.let {
                    val havePermission = awaitPermissions(
                        it,
                        PermissionConstants.sStorageGroup
                    )
                    if (havePermission) {
                        val channel = obuTypeViewModel.obuChannelEnum
                        val obuType = obuTypeViewModel.obuType.value!!
                        val cardReader = ObuChannelFactory.getValue(it)
                            .createChannel(channel, obuType, obuOccupyViewModel)
                        cardReader.disconnect()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Stops a running success countdown so it cannot navigate to the open page after the user
        // chose another device.
        countDownCancel()
        val bundle = Bundle()
        bundle.putString(BACK_KEY, BACK_LAST_PAGE)
        startFragment(R.id.frag_container, ObuTypeSelectFragment(), bundle
        )

    }

    private fun connectObuFail() {
        if (mPageHasFinish) {
            return
        }
        // The same text is passed as the exception message; because this is a plain Exception,
        // showErrorTip shows the tip that ErrorObuTipEnum derives from it.
        showErrorTip(
            "请重新插拔卡开启OBU蓝牙后重试，若无法开启蓝牙，请更换设备",
            Exception("请重新插拔卡开启OBU蓝牙后重试，若无法开启蓝牙，请更换设备")
        )
    }

    /**
     * Shows the reading tip, hides the finished tip and replaces the static icon with the animated
     * one; view lookup failures are only logged.
     */
    private fun showProgressReading() {
        try {
            requireView().findViewById<LinearLayout>(R.id.ll_reading_tip).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_finish_read_tip).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.img_default_icon).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.img_reading_icon).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.img_reading_icon)
                .show("https://static.example/etc/app/gif/obu_bt_pairing.gif")
        } catch (e: Exception) {
            showLog("ObuReadCardFragments", e.message)
        }
    }

    /**
     * Swaps the icons back but leaves ll_reading_tip visible; goNextPage hides that one itself.
     */
    private fun hideProgressReading() {
        if (mPageHasFinish) {
            return
        }
        try {
            requireView().findViewById<ImageView>(R.id.img_default_icon).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.img_reading_icon).visibility = View.GONE
        } catch (e: Exception) {
            showLog("ObuReadCardFragmenth", e.message)
        }
    }

    private fun updateObuTypeUi(obuType: DeviceEnum) {
        requireView().findViewById<ImageView>(R.id.ivObuType)
            .setImageResource(obuType.deviceIcon())
    }

    /**
     * No dialog is shown while the activity is finishing or after the page has ended.
     */
    private fun showErrorTip(warning: String, ex: Exception) {
        if (ActivityUtils.isActivityFinishing(activity)) {
            return
        }
        if (mPageHasFinish) {
            return
        }
        val errorDialog = ErrorTipDialog(activity)
        errorDialog.setCancelable(true)
        // Default buttons: retry runs readCard again and reselect goes through changeObu.
        errorDialog.setRetryListener {
            trackTap(pageAlias, "retry")
            readCard()
        }
        errorDialog.setReselectListener {
            trackTap(pageAlias, "again_equipment")
            changeObu()
        }
        // The unwrapped cause decides the branch, while the tip lookup further down still uses the
        // outer exception's message.
        val e = if (ex is WrapperException) ex.realCause else ex
        e.printStackTrace()
        // A device error code listed in ERROR_CODES replaces the retry action with closing the
        // activity and shows the device-lock message.
        if (e is ApduError &&
            ApduErrorChecks.ERROR_CODES.contains(e.apduDeviceErrorCode)
        ) {
            errorDialog.setRetryListener {
                activity?.finish()
            }
            errorDialog.setErrorMessage(getString(R.string.obu_device_lock))
            errorDialog.show()
            return
        }
        val channel = obuTypeViewModel.obuChannelEnum
        val tip = ErrorObuTipEnum.getTipBySource(ex.message, channel.code)
        // For example, an ApduException shows the caller's warning, while the plain Exception
        // thrown for a storage refusal shows the tip looked up for that message and channel code.
        errorDialog.setErrorMessage(
            if (e is ApduError || e is ApduException) {
                warning
            } else {
                tip
            }
        )
        errorDialog.show()
    }

    private fun goNextPage(obuItem: ObuItem) {
        if (mPageHasFinish) {
            return
        }
        requireView().findViewById<LinearLayout>(R.id.ll_reading_tip).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_finish_read_tip).visibility = View.VISIBLE
        // The initial text uses the full duration, 3 seconds, before the first tick arrives.
        if (requireView().findViewById<TextView>(R.id.tv_finish_read_tip) != null) {
            val content =
                String.format(getString(R.string.read_obu_success_tip), mCountDownTime / 1000)
            requireView().findViewById<TextView>(R.id.tv_finish_read_tip).text = content
        }
        // The timer is built only once and reused, so it captures the obuItem of the first call;
        // later calls only restart it.
        if (mCountDownTimer == null) { mCountDownTimer = object : CountDownTimer(mCountDownTime, mCountDownInterval) {
                override fun onTick(millisUntilFinished: Long) {
                    // Integer division truncates, so a tick with 2999 ms remaining shows 2.
                    val content = String.format(
                        getString(R.string.read_obu_success_tip),
                        millisUntilFinished / 1000
                    )
                    if (requireView().findViewById<TextView>(R.id.tv_finish_read_tip) != null) {
                        requireView().findViewById<TextView>(R.id.tv_finish_read_tip).text = content
                    }
                }
                // countDownCancel sets the field to null, so the next goNextPage call builds a new
                // timer. The item is posted before either branch. Items with inRoster set hand
                // control to the stepType observer, and all others open ObuDeviceOpenFragment.
                override fun onFinish() {
                    hideProgressReading()
                    countDownCancel()
                    obuOccupyViewModel.obuItem.postValue(obuItem)
                    obuOccupyViewModel.noCard = false
                    if (obuItem.inRoster) {
                        obuOccupyViewModel.stepType.postValue(
                            "StepToChange"
                        )
                    } else {
                        val bundle = Bundle()
                        bundle.putString(BACK_KEY, BACK_LAST_PAGE)
                        countDownCancel()
                        this@ObuReadCardFragment.startFragment(R.id.frag_container, ObuDeviceOpenFragment(), bundle
                        )
                    }
                }
            }
        }
        mCountDownTimer!!.start()
    }

    /**
     * Safe to call repeatedly; a later goNextPage builds a fresh timer because the field is reset
     * to null.
     */
    private fun countDownCancel() {
        mCountDownTimer?.let {
            try {
                it.cancel()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        mCountDownTimer = null
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        showLog("ObuReadCardFragment", "onAttach")
        showTestLog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLog("ObuReadCardFragment", "onCreate")
        showTestLog()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        showLog("ObuReadCardFragment", "onCreateView")
        showTestLog()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        showLog("ObuReadCardFragment", "onActivityCreated")
        showTestLog()
    }

    override fun onStart() {
        super.onStart()
        showLog("ObuReadCardFragment", "onStart")
        showTestLog()
    }

    override fun onResume() {
        super.onResume()
        showLog("ObuReadCardFragment", "onResume")
        showTestLog()
    }

    override fun onPause() {
        super.onPause()
        showLog("ObuReadCardFragment", "onPause")
        showTestLog()
    }

    override fun onStop() {
        super.onStop()
        showLog("ObuReadCardFragment", "onStop")
        showTestLog()
    }


    override fun onDestroyView() {
        // The timer is cancelled before the view is destroyed, so onTick never calls requireView
        // on a destroyed view.
        countDownCancel()
        super.onDestroyView()
        showLog("ObuReadCardFragment", "onDestroyView")
        showTestLog()
    }

    override fun onDestroy() {
        super.onDestroy()
        showLog("ObuReadCardFragment", "onDestroy")
        showTestLog()
    }

    override fun onDetach() {
        super.onDetach()
        showLog("ObuReadCardFragment", "onDetach")
        showTestLog()
    }

    /**
     * Marking the page finished here makes the pending read, dialogs and countdown callbacks
     * return without touching the UI.
     */
    override fun onBackPressed(): Boolean {
        countDownCancel()
        mPageHasFinish = true
        return  super.onBackPressed()
    }

    fun showTestLog() {
        // The view does not exist yet in onAttach/onCreate/onCreateView
        if (view?.findViewById<ImageView>(R.id.img_default_icon) == null) {
            showLog("ObuReadCardFragment", "img_default_icon==null")
        } else {
            showLog("ObuReadCardFragment", "img_default_icon==not null")
        }
        if (activity == null) {
            showLog("ObuReadCardFragment", "activity==null")
        } else {
            showLog("ObuReadCardFragment", "activity==not null")
        }
    }

    /**
     * Writes at error level only while logOn is true, with a null message written as an empty
     * string.
     */
    private fun showLog(TAG: String, `val`: String?) {
        if (logOn) {
            Log.e(TAG, `val` ?: "")
        }
    }
}
