/*
 * Runs the OBU read-and-activate flow in one fragment with three screen modes: reading, choosing a
 * device, and activating. Reading asks for permissions, connects a channel, stores the OBU id and
 * card number in obuOccupyViewModel, asks the user to confirm the id, then runs a three-second
 * countdown. After the countdown it either posts a step or switches to activation mode. In
 * activation, the user takes two photos and submits. Submitting reconnects, checks that the same
 * OBU and card are present, uploads the photos, then issues and/or activates by device status and
 * strategy. The shared mPageHasFinish flag stops async callbacks from touching the UI once the
 * page is leaving.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.solnorix.etc.channel.DeviceEnum
import com.solnorix.etc.channel.ObuChannel
import com.solnorix.etc.channel.ObuChannelEnum
import com.solnorix.etc.channel.ObuChannelFactory
import com.solnorix.etc.channel.OpenStrategy
import com.solnorix.etc.channel.getResultTip
import com.solnorix.etc.channel.bean.ImageRequest
import com.solnorix.etc.channel.bean.ObuItem
import com.solnorix.etc.channel.bean.isInitOrFailed
import com.solnorix.etc.channel.bean.matchesCardNo
import com.solnorix.etc.channel.bean.needActive
import com.solnorix.etccommon.util.ActivityUtils
import com.solnorix.etccommon.util.TrackerHelper
import com.solnorix.etccommon.util.setOnClickListenerCoroutine
import com.solnorix.etccommon.util.showOneBtnTipDialog
import com.solnorix.etccommon.util.showToast
import com.solnorix.etccommon.util.showTwoBtnTipDialog
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.exception.ApduError
import com.solnorix.etcdevice.exception.ApduErrorChecker
import com.solnorix.etcdevice.exception.ApduException
import com.solnorix.etcdevice.exception.WrapperException
import com.solnorix.etcdevice.exception.realCause
import com.solnorix.etcunite.callback.PermissionConstants
import com.solnorix.etcunite.common.EtcHelper
import com.solnorix.etcunite.common.MainHandler
import com.solnorix.etcunite.common.formatDate
import com.solnorix.obu.ui.R
import com.solnorix.obu.ui.obuopen.adapter.ObuTypeAdapter
import com.solnorix.obu.ui.obuopen.base.BaseObuFragment
import com.solnorix.obu.ui.obuopen.bean.ObuTypeBean
import com.solnorix.obu.ui.obuopen.bean.parseColorName
import com.solnorix.obu.ui.obuopen.ktx.ErrorObuTipEnum
import com.solnorix.obu.ui.obuopen.ktx.enableBluetooth
import com.solnorix.obu.ui.obuopen.ktx.getDefaultBluetoothAdapter
import com.solnorix.obu.ui.obuopen.ktx.getDeviceIconRes
import com.solnorix.obu.ui.obuopen.ktx.getOpenStrategy
import com.solnorix.obu.ui.obuopen.ktx.getSupportedDevices
import com.solnorix.obu.ui.obuopen.ktx.pickPicture
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.android.asCoroutineDispatcher

/**
 * Works through the shared obuTypeViewModel (selected device and channel) and obuOccupyViewModel
 * (OBU id, card number, item, next step); the flow moves on by posting stepType strings, not by
 * navigating directly.
 */
class ObuReadCardFragmentNew : BaseObuFragment() {

    override fun getPageAlias(): String {
        return "etc_obu_read_card"
    }

    override fun generateLayoutId(): Int {
        return R.layout.fragment_obu_read_new;
    }

    /**
     * 当前是否在进行obu读取中，防止重复点击
     */
    var inprogress = false

    /**
     * 当前是否在进行发行中，防止重复点击
     */
    private var inprogressOpen = false


    /**
     * 是否打印测试log
     */
    private var logOn = false;

    /**
     * Built in goNextPage and nulled by countDownCancel; if it is still non-null, goNextPage
     * restarts the existing timer, whose onFinish keeps the ObuItem captured when it was built.
     */
    private var mCountDownTimer: CountDownTimer? = null


    /**
     * Written only by activitySetupView; readCard declares its own local with the same name.
     */
    private var mObuItemBean: ObuItem? = null
    /**
     * Tick interval and total countdown: the first text shows 3000/1000 = 3, and onTick uses
     * integer division, so 2999 ms left shows 2.
     */
    private val mCountDownInterval = 1000L
    private val mCountDownTime = 3000L
    /**
     * Starts in read mode; onBackPressed only treats SHOW_MODE_CHANGE specially.
     */
    private var mShowMode: Int = SHOW_MODE_READ
    /**
     * True until setupView runs and set true again whenever the page leaves (back arrow, back
     * press, error-dialog cancel, device picked). Async paths check it before touching views or
     * showing dialogs.
     */
    private var mPageHasFinish: Boolean = true
    /**
     * With no Bluetooth adapter it shows a non-cancelable dialog that finishes the activity and
     * returns before the observer or device selection is set up.
     */
    override fun setupView(view: View) {
        super.setupView(view)
        mPageHasFinish = false

        val defaultBluetoothAdapter = getDefaultBluetoothAdapter()
        if (defaultBluetoothAdapter == null) {
            showOneBtnTipDialog(
                "您的设备不支持蓝牙功能",
                cancelable = false
            ) {
                activity?.finish()
            }

            return
        }
        activity?.enableBluetooth(defaultBluetoothAdapter)

        obuTypeViewModel.obuType.observe(this, Observer {
            it?.run {
                updateObuTypeUi(this)
            }
        })
        val supportedDeviceList = getSupportedDevices(obuTypeViewModel.obuChannelEnum)
        // In the manager build a skip option is shown that posts "StepPlateCheck" instead of
        // reading a card.
        if (EtcHelper.isEtcManager) {
            //业务员版本，默认显示放弃插卡
            requireView().findViewById<TextView>(R.id.tvNoCardRelease)!!.visibility = View.VISIBLE;
            requireView().findViewById<TextView>(R.id.tvNoCardRelease)!!.setOnClickListener {
                obuOccupyViewModel.stepType.postValue("StepPlateCheck")
            }
        }


        // A single supported device is selected at once; otherwise the device chooser opens only
        // if the current selection is unsupported.
        if (supportedDeviceList.size == 1) {
            obuTypeViewModel.obuType.value = supportedDeviceList[0]
        } else {
            if (!obuTypeViewModel.isSupportObu()) {
                changeObu()
            }

        }

    }

    /**
     * Reading starts here as soon as listeners are registered. The back arrow marks the page
     * finished before going back, so an in-flight read does not update views afterwards.
     */
    override fun registerListeners() {
        super.registerListeners()
        requireView().findViewById<ImageView>(R.id.ivLeftAction)?.setOnClickListener {
            mPageHasFinish = true
            countDownCancel()
            activity?.onBackPressed()
        }
        requireView().findViewById<TextView>(R.id.tv_read_obu_ing)!!.text =
            Html.fromHtml(getString(R.string.read_obu_tip_text))

        showTestLog()

        readCard()

        showTestLog()

    }

    /**
     * Reads the OBU id and card number through a fresh channel and hands the result to the confirm
     * dialog. Every failure except a failed connect ends in showErrorTip.
     */
    private fun readCard() {

        if (inprogress) {
            return
        }
        // An unsupported device opens the chooser, unless the page is already leaving; inprogress
        // stays false, so a later call can still start.
        if (!obuTypeViewModel.isSupportObu()) {
            if (!mPageHasFinish) {
                changeObu()
            }
            return
        }
        inprogress = true

        // Runs on the main handler's dispatcher so the view calls between suspensions stay on the
        // UI thread.
        GlobalScope.launch(MainHandler.get().asCoroutineDispatcher()) {
            try {
                // The location request's result is ignored; only storage permission is required.
                EtcHelper.requestPermissionsWithTipSuspend(
                    activity!!,
                    "打开定位权限可以更快连接obu",
                    PermissionConstants.sLocationGroup
                )
                var grant =
                    EtcHelper.requestPermissionsWithTipSuspend(
                        activity!!, "打开存储权限才能进行obu读写",
                        PermissionConstants.sStorageGroup
                    )
                // Thrown into the catch below, so a refused storage permission shows the generic
                // read-failure dialog.
                if (!grant) {
                    throw Exception("请打开存储权限")
                }

                showProgressReading()
                showTestLog()
                showLog("ObuReadCardFragment", "showProgressReading")

                val obuChannel = obuTypeViewModel.obuChannelEnum

                val oChannel = ObuChannelFactory.getFactory(activity!!).createChannel(
                    obuChannel,
                    obuTypeViewModel.obuType.value!!, obuOccupyViewModel
                )

                val connectResult = oChannel.connect()

                // A failed connect does not throw; it shows its own message through
                // connectObuFail.
                if (connectResult != ConnectResult.SUCCESS) {
                    hideProgressReading()
                    connectObuFail()


                } else {
                    // Both reads run on IO. A failed id read is replaced by a fixed message, while
                    // a card-number failure propagates unchanged. openObu later compares against
                    // the stored values.
                    withContext(Dispatchers.IO) {
                        obuOccupyViewModel.obuId = try {
                            oChannel.readObuId()
                        } catch (e: Exception) {
                            throw Exception("Obu编号读取失败，请重新读取")
                        }
                        obuOccupyViewModel.cardNo = oChannel.readCardNo()
                    }

                    // Captured by the confirm callback, so goNextPage receives the item from this
                    // exact channel.
                    val mObuItemBean = oChannel.obuItem

                    showTestLog()
                    showLog("ObuReadCardFragment", "hideProgressReading44")


                    // If the page was left during the reads, nothing is shown; otherwise the
                    // confirm dialog decides between continuing and changing the device.
                    if (!mPageHasFinish) {
                        hideProgressReading()
                        showDeviceConfirmTip({
                            goNextPage(mObuItemBean)
                        })
                    }

                }

            } catch (e: Exception) {
                showLog("ObuReadCardFragment", e.message)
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
            }
            // Reached on every path. showErrorTip returns without suspending, so inprogress is
            // false again before the user can tap the dialog's retry, which calls readCard.
            inprogress = false

        }

    }

    /**
     * 确认当前连接的OBU编号是否正确
     */
    private fun showDeviceConfirmTip(jumpAction: () -> Unit) {
        showTwoBtnTipDialog(
            "确认连接是否正确",
            "您当前操作的OBU表面编号\n(可在OBU硬件上找到)\n${obuOccupyViewModel.obuId}",
            "继续激活", "更换设备", false, {
                TrackerHelper.trackTap(this.getPageAlias()!!, "obu_changedevice_click")
                changeObu()
            }, jumpAction
        )
    }


    /**
     * Disconnects the current channel in the background but switches to the chooser right away.
     * showMode runs before the coroutine resumes from its permission request.
     */
    private fun changeObu() {
        GlobalScope.launch(MainHandler.get().asCoroutineDispatcher()) {
            try {
                val activityChange = activity ?: return@launch

                // Unlike readCard, this asks for storage permission without a tip, and a refusal
                // just skips the disconnect.
                val grant = EtcHelper.requestPermissionsSuspend(
                    activityChange, PermissionConstants.sStorageGroup
                )
                if (grant) {
                    val obuChannel = obuTypeViewModel.obuChannelEnum

                    val oChannel = ObuChannelFactory.getFactory(activityChange).createChannel(
                        obuChannel,
                        obuTypeViewModel.obuType.value!!, obuOccupyViewModel
                    )
                    oChannel.disconnect()
                }
            } catch (e: Exception) {
                // Any failure, including a null selected device hitting the !! above, only skips
                // the disconnect.
                e.printStackTrace()

            }
        }

        showMode(SHOW_MODE_CHANGE)
    }

    /**
     * Passes the same text as message and exception. A plain Exception is neither ApduError nor
     * ApduException, so showErrorTip shows the ErrorObuTipEnum tip looked up from this text.
     */
    private fun connectObuFail() {
        if (mPageHasFinish) {
            return;
        }
        showErrorTip(
            "请重新插拔卡开启OBU蓝牙后重试，若无法开启蓝牙，请更换设备",
            Exception("请重新插拔卡开启OBU蓝牙后重试，若无法开启蓝牙，请更换设备")
        )
    }

    /**
     * Switches from the default icon to the animated reading icon and hides the finish text. View
     * errors are only logged, which is silent while logOn is false.
     */
    private fun showProgressReading() {
        try {
            val ll_reading_tip = requireView().findViewById<LinearLayout>(R.id.ll_reading_tip)
            ll_reading_tip.visibility = View.VISIBLE
            val tv_finish_read_tip = requireView().findViewById<TextView>(R.id.tv_finish_read_tip)
            tv_finish_read_tip.visibility = View.GONE
            val img_default_icon = requireView().findViewById<ImageView>(R.id.img_default_icon)
            img_default_icon.visibility = View.GONE
            val img_reading_icon = requireView().findViewById<ImageView>(R.id.img_reading_icon)
            img_reading_icon.visibility = View.VISIBLE
            val url = "https://cdn.example/etc/app/gif/obu_bt_pairing.gif"
            EtcHelper.show(img_reading_icon, url)
        } catch (e: Exception) {
            showLog("ObuReadCardFragments", e.message)
        }

    }

    /**
     * Restores only the icons; the reading tip layout is hidden later by goNextPage.
     */
    private fun hideProgressReading() {
        if (mPageHasFinish) {
            return
        }
        try {
            val img_default_icon = requireView().findViewById<ImageView>(R.id.img_default_icon)
            img_default_icon.visibility = View.VISIBLE
            val img_reading_icon = requireView().findViewById<ImageView>(R.id.img_reading_icon)
            img_reading_icon.visibility = View.GONE
        } catch (e: Exception) {
            showLog("ObuReadCardFragmenth", e.message)
        }

    }

    /**
     * Builds a dialog whose retry rereads the card, whose change button opens the chooser, and
     * whose cancel leaves the page. Nothing is shown if the page is finished or the activity is
     * gone.
     */
    private fun showErrorTip(message: String, e: Exception) {
        val act = this.activity
        if (mPageHasFinish || act == null || ActivityUtils.isActivityFinished(act)) return

        val errorDialog = ObuErrorDialog(act)
        errorDialog.setCancelable(true)
        errorDialog.setRetryListener(View.OnClickListener { readCard() })
        errorDialog.setChangeDeviceListener(View.OnClickListener { changeObu() })
        // Cancelling marks the page finished and stops the countdown before going back, so pending
        // read callbacks stay silent.
        errorDialog.setOnCancelListener(DialogInterface.OnCancelListener {
            it.dismiss()
            activity?.let { currentActivity ->
                countDownCancel()
                mPageHasFinish = true
                currentActivity.onBackPressed()
            }
        })

        // Unwraps WrapperException so the checks below see the underlying device error.
        val error: Throwable = if (e is WrapperException) {
            e.getRealCause()
        } else {
            e
        }
        error.printStackTrace()
        // A device error code listed in ApduErrorChecker.errorCodes shows the device-lock text,
        // and retry is replaced by finishing the activity.
        if (error is ApduError && ApduErrorChecker.errorCodes.contains(error.apduDeviceErrorCode)) {
            errorDialog.setRetryListener(View.OnClickListener {
                activity?.finish()
            })
            errorDialog.setMessage(getString(R.string.obu_device_lock))
            errorDialog.show()
        } else {
            val obuChannelEnum = obuTypeViewModel.obuChannelEnum
            // The tip is looked up from the outer exception's message, not the unwrapped one. The
            // caller's message is used only when the unwrapped error is an ApduError or
            // ApduException.
            val tip = ErrorObuTipEnum.getTipBySource(e.message, obuChannelEnum.code)
            val errorMsg = if (error !is ApduError && error !is ApduException) tip else message
            errorDialog.setMessage(errorMsg)
            errorDialog.show()
        }
    }


    /**
     * The lifecycle overrides from here on only log through showLog and showTestLog, which produce
     * nothing while logOn is false.
     */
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
        inflater: LayoutInflater, container: ViewGroup?,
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
        // Cancels the countdown before the view goes away, because onTick and onFinish call
        // requireView.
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
     * In chooser mode, back is consumed with a toast until a supported device is selected. Every
     * other path stops the countdown, marks the page finished and defers to the base fragment.
     */
    override fun onBackPressed(): Boolean {
        if (mShowMode == SHOW_MODE_CHANGE) {
            //当前是选择obu模式
            if (!obuTypeViewModel.isSupportObu()) {
                showToast("未选择OBU")
                return true
            } else {
                countDownCancel()
                mPageHasFinish = true
                return super.onBackPressed()
            }
        } else {
            countDownCancel()
            mPageHasFinish = true
            return super.onBackPressed()
        }
    }


    /**
     * Swaps the reading tip for the finish text and counts down three seconds. On finish it stores
     * the item, then either posts "StepToChange" for a rostered item or switches to activation
     * mode.
     */
    private fun goNextPage(obuItemBean: ObuItem) {
        if (mPageHasFinish) {
            return
        }
        val ll_reading_tip = requireView().findViewById<LinearLayout>(R.id.ll_reading_tip)
        ll_reading_tip.visibility = View.GONE
        val tv_finish_read_tip = requireView().findViewById<TextView>(R.id.tv_finish_read_tip)
        tv_finish_read_tip.visibility = View.VISIBLE

        if (requireView().findViewById<TextView>(R.id.tv_finish_read_tip) != null) {
            val str = String.format(getString(R.string.read_obu_success_tip), mCountDownTime / 1000)
            requireView().findViewById<TextView>(R.id.tv_finish_read_tip)!!.text = str
        }

        if (mCountDownTimer == null) {
            //读取成功后倒计时，结束后进入下一步
            mCountDownTimer = object : CountDownTimer(mCountDownTime, mCountDownInterval) {
                override fun onFinish() {
                    // If the activity is already finishing when the timer fires, the item is not
                    // stored and no step is taken.
                    if (ActivityUtils.isActivityFinished(activity)) {
                        return
                    }
                    hideProgressReading()
                    // Nulls the field, so the next successful read builds a new timer bound to its
                    // own item.
                    countDownCancel()
                    obuOccupyViewModel.obuItem.value = obuItemBean
                    // Because noCard is false, openObu later uses createChannel instead of
                    // createChannelForCard.
                    obuOccupyViewModel.noCard = false

                    if (obuItemBean.inRoster) {
                        obuOccupyViewModel.stepType.postValue("StepToChange")
                    } else {
                        //正常进行新obu绑定流程
                        showMode(SHOW_MODE_ACTIVE)
                    }
                }


                override fun onTick(millisUntilFinished: Long) {
                    val str =
                        String.format(getString(R.string.read_obu_success_tip), millisUntilFinished / 1000)
                    if (requireView().findViewById<TextView>(R.id.tv_finish_read_tip) != null) {
                        requireView().findViewById<TextView>(R.id.tv_finish_read_tip)!!.text = str
                    }
                }


            }

        }
        mCountDownTimer!!.start()

    }

    /**
     * Can be called any number of times: a null timer is skipped, and a cancel failure is only
     * printed before the field is cleared.
     */
    private fun countDownCancel() {
        if (mCountDownTimer != null) {
            try {
                mCountDownTimer!!.cancel()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            mCountDownTimer = null
        }
    }


    /**
     * Only the change and active modes swap layouts and rerun their setup, which rebinds listeners
     * each time. Any other value, such as SHOW_MODE_READ, only updates mShowMode.
     */
    fun showMode(mode: Int) {
        if (mode == SHOW_MODE_CHANGE) {
            requireView().findViewById<LinearLayout>(R.id.ll_read_device_layout)!!.visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_active_device_layout)!!.visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_change_device_layout)!!.visibility =
                View.VISIBLE
            changeDeviceSetupView()
        } else if (mode == SHOW_MODE_ACTIVE) {
            requireView().findViewById<LinearLayout>(R.id.ll_read_device_layout)!!.visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_active_device_layout)!!.visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_change_device_layout)!!.visibility =
                View.GONE
            activitySetupView()
        }
        mShowMode = mode
    }


    private fun showLog(testTAG: String, content: String?) {
        if (logOn) {
            Log.e(testTAG, content)
        }
    }

    /**
     * Logs whether the view and the activity are attached, for lifecycle tracing.
     */
    private fun showTestLog() {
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

    //展示当前渠道支持的obu设备，供用户选择
    private fun changeDeviceSetupView() {

        val ivLeftAction: ImageView = requireView().findViewById(R.id.ivLeftAction)
        ivLeftAction.visibility = View.GONE
        val obuTypeList =
            getSupportedDevices(obuTypeViewModel.obuChannelEnum).map { ObuTypeBean(it, it.getDeviceIconRes()) }
        if (obuTypeList.isEmpty()) {
            showToast("当前渠道暂无支持的设备")
            countDownCancel()
            mPageHasFinish = true
            activity?.onBackPressed()
        }

        val adapter = ObuTypeAdapter(activity!!, obuTypeList)
        requireView().findViewById<GridView>(R.id.gvObuType)!!.adapter = adapter
        requireView().findViewById<GridView>(R.id.gvObuType)!!.numColumns = 2
        requireView().findViewById<GridView>(R.id.gvObuType)!!.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val obuTypeBean = obuTypeList[position]
                // Updates the shared selection that the obuType observer and later channel
                // creation read.
                obuTypeViewModel.obuType.value = obuTypeBean.deviceEnum
                countDownCancel()
                mPageHasFinish = true
                activity?.onBackPressed()
            }
    }


    /**
     * 如果是obu设备激活
     */
    private fun activitySetupView() {
        requireView().findViewById<TextView>(R.id.tvTitle)!!.let {
            it.setText(R.string.obu_active_title)
        }
        mObuItemBean = obuOccupyViewModel.obuItem.value
        if (mObuItemBean == null) {
            showToast("obu发行信息为空")
            activity?.finish()
            return
        }
        val defaultBluetoothAdapter = getDefaultBluetoothAdapter()
        if (defaultBluetoothAdapter == null) {
            showOneBtnTipDialog(
                "您的设备不支持蓝牙功能",
                cancelable = false
            ) {
                activity?.finish()
            }

            return
        }

        // Registered with the fragment as owner, so the fields refresh whenever obuItem changes
        // while the fragment lives.
        obuOccupyViewModel.obuItem.observe(this, Observer {
            it?.run {
                requireView().findViewById<TextView>(R.id.tvPlateNumber)!!.text =
                    it.vanNumber
                val plateColor = parseColorName(this.vanPlateColor)
                requireView().findViewById<TextView>(R.id.tvPlateColor)!!.text = plateColor
                requireView().findViewById<TextView>(R.id.tvCardType)!!.text = this.cardName
                requireView().findViewById<TextView>(R.id.tvCardNo)!!.text = this.etcCard
                requireView().findViewById<TextView>(R.id.tvPlateNumber)!!.text = this.vanNumber
                val head45Tip = getString(R.string.obu_head_45_pic_tip, this.vanNumber)
                requireView().findViewById<TextView>(R.id.tv_head45_pic_tip)!!.text =
                    Html.fromHtml(head45Tip)
            }
        })

        requireView().findViewById<TextView>(R.id.tvObuNo)!!.text = obuOccupyViewModel.obuId
        activity?.enableBluetooth(defaultBluetoothAdapter)

        requireView().findViewById<TextView>(R.id.btnSubmit)!!.setOnClickListener {

            openObu()
        }

        val img1 = requireView().findViewById<ImageView>(R.id.uploadImg1)
        // Uses the coroutine click helper because takePhotoAndDisplay suspends while the picture
        // is picked.
        img1.setOnClickListenerCoroutine {
            takePhotoAndDisplay(it as ImageView, imgRequestSetup)
        }

        val img2 = requireView().findViewById<ImageView>(R.id.uploadImg2)
        img2.setOnClickListenerCoroutine {
            takePhotoAndDisplay(it as ImageView, imgRequestCar45)
        }

        requireView().findViewById<TextView>(R.id.tv_see_install_demo)!!.setOnClickListener {
            activity?.let {
                SeeDemoPicActivity.launch(
                    it,
                    "OBU安装位置 拍照示例", "", R.drawable.see_obu_install_pic
                )
            }

        }
        requireView().findViewById<TextView>(R.id.tv_see_head45_demo)!!.setOnClickListener {
            activity?.let {
                SeeDemoPicActivity.launch(
                    it,
                    "车身45度 拍照示例",
                    "https://cdn.example/etc/app/gif/45_degree_angle.gif"
                )
            }
        }


    }


    /**
     * Shared between photo picking and upload: picType also names the picked file, e.g.
     * "PIC_TYPE_SETUP.jpg". A re-pick overwrites filePath and resets its upload state.
     */
    private val imgRequestSetup = ImageRequest().apply {
        picType = "PIC_TYPE_SETUP"
        typeDesc = "OBU安装位置照片"
    }

    private val imgRequestCar45 = ImageRequest().apply {
        picType = "PIC_TYPE_45"
        typeDesc = "车头45度照片"
    }

    /**
     * Reconnects and checks that the same OBU and card as the read step are present, then issues
     * or activates and posts the success step. Any failure shows a dialog whose retry calls
     * openObu again.
     */
    private fun openObu() {
        if (inprogressOpen) {
            return
        }

        inprogressOpen = true

        GlobalScope.launch(MainHandler.get().asCoroutineDispatcher()) {

            try {
                EtcHelper.requestPermissionsWithTipSuspend(
                    activity!!,
                    "打开定位权限可以更快连接obu",
                    PermissionConstants.sLocationGroup
                )
                var grant = EtcHelper.requestPermissionsWithTipSuspend(
                    activity!!, "打开存储权限才能进行obu读写",
                    PermissionConstants.sStorageGroup
                )
                if (!grant) {
                    throw Exception("请打开存储权限")
                }

                showProgressDig("连接中...")
                val obuChannel = obuTypeViewModel.obuChannelEnum
                val releaseFactory = ObuChannelFactory.getFactory(activity!!)
                val obuChannelS: ObuChannel
                // In no-card mode the channel is built for the stored card number; otherwise it is
                // built the same way as in readCard.
                if (obuOccupyViewModel.noCard) {
                    val number = obuOccupyViewModel.cardNo
                    obuChannelS = releaseFactory.createChannelForCard(
                        number, obuChannel,
                        obuTypeViewModel.obuType.value!!,
                        obuOccupyViewModel
                    )
                } else {
                    obuChannelS = releaseFactory.createChannel(
                        obuChannel,
                        obuTypeViewModel.obuType.value!!,
                        obuOccupyViewModel
                    )
                }

                // 如果通道不支持，拦截
                if (!obuTypeViewModel.isSupportObu()) {
                    throw Exception("当前obu设备暂不支持")
                }


                val connectResult = obuChannelS.connect()
                if (connectResult != ConnectResult.SUCCESS) {
                    // Thrown as an ApduException, so a connect failure goes to the same catch as
                    // every other failure.
                    throw ApduException(connectResult.message)
                }

                // A read failure becomes an empty id, which ends in the same message as an empty
                // read.
                val realObuNo = try {
                    obuChannelS.readObuId()
                } catch (e: Exception) {
                    ""
                }
                if (TextUtils.isEmpty(realObuNo)) {
                    throw Exception("Obu编号读取失败，请重新读取")
                }
                val previousObuNo = obuOccupyViewModel.obuId
                // Stops activation if the device was swapped after the confirm dialog; the
                // card-number check below does the same for the card.
                if (realObuNo != previousObuNo) {
                    throw Exception(this@ObuReadCardFragmentNew.getString(R.string.this_obu_is_not_previous_obu))
                }
                val realCardNo = obuChannelS.readCardNo()
                if (TextUtils.isEmpty(realCardNo)) {
                    throw Exception("卡片信息读取失败，请重新读取")
                }
                val previousCardNo = obuOccupyViewModel.cardNo
                if (realCardNo != previousCardNo) {
                    throw Exception(this@ObuReadCardFragmentNew.getString(R.string.this_card_is_not_previous))
                }

                releaseActive(obuChannelS, obuChannel)
                goSucceedPage()


            } catch (e: Exception) {
                monitorException("ObuDeviceOpenError", e)
                showErrorDialogRetry("写入信息失败,请重启obu设备蓝牙,重新插入卡片之后重试", e) {
                    openObu()
                }
                e.printStackTrace()
            }
            dismissProgressDig()
            inprogressOpen = false
        }

    }

    /**
     * Uploads both photos, then aborts if getObuNo reports "CANCELLING" or "FAILED". With no
     * detail or an init/failed status, it issues, and also activates when the strategy is
     * RELEASE_ACTIVE; an item needing activation is first checked against the card. Finally it
     * records the deposit tip.
     */
    private suspend fun releaseActive(
        channel: ObuChannel,
        obuChannelEnum: ObuChannelEnum
    ) {

        updateProgressDialog("图片上传...")
        val imgRequests = listOf(imgRequestSetup, imgRequestCar45)
        channel.uploadImagesWith(imgRequests) { request ->
            channel.uploadImage(request)
        }

        updateProgressDialog("网络连接中...")
        val obuNo = channel.getObuNo()
        if (obuNo == "CANCELLING" || obuNo == "FAILED") {
            throw Exception("您当前车牌已有OBU，需注销后才能办理。详情请拨打90000进行咨询处理。")
        }

        //查询obu当前状态
        val obuDetail = channel.queryObudetail()
        // For example, a null detail with RELEASE_ACTIVE runs release then active; with any other
        // strategy only release runs.
        if (obuDetail == null || isInitOrFailed(obuDetail)) {
            //未发行或发行/激活失败时，重新发行
            release(channel)
            if (getOpenStrategy(obuChannelEnum) == OpenStrategy.RELEASE_ACTIVE) {
                active(channel)
            }
        } else {
            // Activation needs the card read now to match the card bound in the detail; any other
            // status is treated as unknown and aborts.
            if (needActive(obuDetail)) {
                //校验卡号与obu绑定卡号一致
                val cardNo = channel.readCardNo()
                if (!matchesCardNo(obuDetail, cardNo)) {
                    throw Exception("当前卡号和OBU绑定卡号不一致,请更换卡片或者OBU后重试")
                }
                active(channel)
            } else {
                throw Exception("OBU状态未知")
            }
        }

        //判断押金
        updateProgressDialog("检查押金状态...")
        val cashPledge =
            channel.getCashPledge()// 保证金查询
        val occupyViewModel = obuOccupyViewModel
        // A null pledge or status, or any other status, gives an empty tip. REFUND_SUCCESS
        // includes the amount and the formatted refund time.
        val statusTip = when (cashPledge?.status) {
            "REFUND_IN" -> "您的押金正在退款中，如果一天后仍未到账请联系90000进行退款处理"
            "REFUND_FAIL" -> "退款失败，系统会再次发起退款，如果一天后仍未到账请联系90000进行退款处理"
            "REFUND_SUCCESS" ->
                "您的押金 ${cashPledge.amount} 元已经于 ${
                    Date(cashPledge.refundTime).formatDate()
                } 提交退款申请，如一天未到账请联系90000。如果之前已退押金，请忽略。"
            else -> ""
        }
        occupyViewModel.obuPledgeStatusTip = statusTip

        showToast("obu设备" + getResultTip(getOpenStrategy(obuChannelEnum)))
    }

    /**
     * Updates the dialog text in the caller's context, then runs the blocking device call on IO;
     * release below does the same.
     */
    private suspend fun active(channel: ObuChannel) {
        updateProgressDialog("激活中...")
        withContext(Dispatchers.IO) {
            channel.active()
        }

    }

    private suspend fun release(channel: ObuChannel) {
        updateProgressDialog("发行中...")
        withContext(Dispatchers.IO) {
            channel.release()
        }

    }


    /**
     * Uses postValue, so observers get the step on a later main-thread pass.
     */
    private fun goSucceedPage() {
        obuOccupyViewModel.stepType.postValue("StepOpenSuccess")
    }


    /**
     * Picks a picture saved as "<picType>.jpg" and stores its path on the request, resetting
     * upload state. A blank path restores the placeholder and shows a toast; errors without a
     * message fall back to the can_not_load string.
     */
    private suspend fun takePhotoAndDisplay(imageView: ImageView, request: ImageRequest) {
        try {
            val filePath = pickPicture(activity!!, "${request.picType}.jpg")
            request.run {
                this.filePath = filePath
                resetUpload()
            }

            if(request.filePath.isNullOrBlank()){
                imageView.setImageResource(R.drawable.upload_img_obu)
                throw Exception("图片路径为空")
            }

            imageView.setImageURI(Uri.parse(request.filePath))

        } catch (e: Exception) {
            e.printStackTrace()
            if (e.message.isNullOrBlank()) {
                showToast(R.string.can_not_load)
            } else {
                showToast(e.message!!)
            }
        }

    }

    private fun updateObuTypeUi(deviceEnum: DeviceEnum) {
    }

    /**
     * Screen mode values, compared only by value in showMode and onBackPressed.
     */
    companion object {

        private const val SHOW_MODE_READ = 1 //读卡模式
        private const val SHOW_MODE_ACTIVE = 2 //激活模式
        private const val SHOW_MODE_CHANGE = 3 //更换模式

    }

}
