/*
 * Runs the OBU activation step: it shows the vehicle, card and OBU numbers held in the shared view
 * models, takes the installation and vehicle photos, and on submit connects to the device and
 * activates it. openObu asks for permissions, builds a channel from ObuChannelFactory, connects,
 * checks that the device serial and card number match obuOccupyViewModel, then hands over to
 * releaseActive. releaseActive uploads the photos, reads the system and OBU status to choose
 * release, pre-verification or activation, and finishes with the deposit check. The flags
 * inprogress, retriedOnce and needCarFrontPic are shared between these steps, and success is
 * signalled by posting a step value to obuOccupyViewModel.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.Manifest
import android.app.Activity
import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.solnorix.etc.channel.ChannelOperations
import com.solnorix.etc.channel.CommandProvider
import com.solnorix.etc.channel.ObuChannelEnum
import com.solnorix.etc.channel.ObuChannelFactory
import com.solnorix.etc.channel.OpenStrategy
import com.solnorix.etc.channel.bean.ImageRequest
import com.solnorix.etc.channel.bean.ObuItem
import com.solnorix.etc.channel.bean.cardNoMatches
import com.solnorix.etc.channel.bean.isActive
import com.solnorix.etc.channel.bean.isInitOrFailed
import com.solnorix.etc.channel.channelToCardName
import com.solnorix.etc.channel.getObuDisplayName
import com.solnorix.etc.channel.getResultTip
import com.solnorix.etccommon.helper.backPage
import com.solnorix.etccommon.helper.setOnClickListenerCoroutine
import com.solnorix.etccommon.helper.showOneBtnTipDialog
import com.solnorix.etccommon.helper.showToast
import com.solnorix.etccommon.helper.trackExposure
import com.solnorix.etccommon.helper.trackTap
import com.solnorix.etccommon.helper.trackTapWithRegion
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.exception.ApduException
import com.solnorix.etcunite.UniteConfig
import com.solnorix.etcunite.callback.Listener
import com.solnorix.etcunite.callback.PermissionConstants
import com.solnorix.etcunite.common.MainHandler
import com.solnorix.etcunite.common.awaitPermissionsWithTip
import com.solnorix.etcunite.common.format
import com.solnorix.etcunite.common.requestPermissions
import com.solnorix.etcunite.common.requestPermissionsWithTip
import com.solnorix.etcunite.config.Config
import com.solnorix.etcunite.config.ParamsCallback
import com.solnorix.obu.ui.R
import com.solnorix.obu.ui.obuopen.api.CheckUploadHeadPicRequest
import com.solnorix.obu.ui.obuopen.base.BaseObuFragment
import com.solnorix.obu.ui.obuopen.bean.getDisplayTextByColorString
import com.solnorix.obu.ui.obuopen.ktx.enableBluetooth
import com.solnorix.obu.ui.obuopen.ktx.getBluetoothAdapter
import com.solnorix.obu.ui.obuopen.ktx.openStrategy
import com.solnorix.obu.ui.obuopen.utils.BridgeApp
import com.solnorix.obu.ui.obuopen.utils.toJson
import java.util.Date
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.android.asCoroutineDispatcher

class ObuDeviceOpenFragment : BaseObuFragment() {

    /**
     * Set at the start of openObu and cleared when its coroutine ends, so a second tap on submit
     * during a run returns at once.
     */
    private var inprogress = false
    /**
     * Allows one automatic rerun per submit when the error message carries code 24171001; cleared
     * at the end of the run that finishes the coroutine.
     */
    private var retriedOnce = false
    /**
     * Filled in asynchronously by obuChannelCheck from setupView and false until that call
     * returns; it decides whether the car front photo row is shown and whether a third photo is
     * uploaded.
     */
    private var needCarFrontPic = false //是否需要上传车辆正面照
    /**
     * Snapshot of obuOccupyViewModel.obuItem taken in setupView; its orderId feeds preVerify,
     * getCarInfo and the order-based activation, and becomes an empty string when absent.
     */
    private var mObuItemBean: ObuItem? = null
    override fun getPageAlias(): String = "etc_obu_activation_install_picture"

    override fun generateLayoutId(): Int {
        return R.layout.fragment_obu_active
    }

    /**
     * The order matters: if the item is null or there is no Bluetooth adapter the method returns
     * early, so none of the labels, observers or click listeners further down get wired.
     */
    override fun setupView(view: View) {
        super.setupView(view)
        requireView().findViewById<TextView>(R.id.tvTitle).setText(R.string.obu_active_title)

        val tvRightAction = requireView().findViewById<TextView>(R.id.tvRightAction)
        if(tvRightAction != null){
            tvRightAction.text = "权限检查"
            tvRightAction.visibility = View.VISIBLE
            // A failed colour lookup is only printed, and the label keeps its default colour.
            try {
                tvRightAction.setTextColor(resources.getColor(R.color.color_888888))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            tvRightAction.setOnClickListener {
                checkPermission()
            }
        }

        mObuItemBean = obuOccupyViewModel.obuItem.value
        if(mObuItemBean == null){
            showToast("obu发行信息为空")
            activity?.finish()
            return
        }

        // Runs on the main handler so the view update happens on the UI thread; the fragment's
        // view is read through a safe call because it may be gone by the time the check returns.
        GlobalScope.launch(MainHandler.handler.asCoroutineDispatcher()) {
            needCarFrontPic = obuChannelCheck(obuTypeViewModel.obuChannelEnum.code)
            this@ObuDeviceOpenFragment.view?.findViewById<LinearLayout>(R.id.ll_car_front_pic)?.visibility =
                if (needCarFrontPic) View.VISIBLE else View.GONE
        }

        val adapter = getBluetoothAdapter()
        if (adapter == null) {
            showOneBtnTipDialog("您的设备不支持蓝牙功能", cancelable = false) { activity?.finish() }
            return
        }
        // Refills the labels every time obuItem changes; tip45 inserts the plate number into a
        // string resource and renders it as HTML.
        obuOccupyViewModel.obuItem.observe(this, {
            if (it != null) {
                requireView().findViewById<TextView>(R.id.tvPlateNumber).text = it.vanNumber
                requireView().findViewById<TextView>(R.id.tvPlateColor).text =
                    getDisplayTextByColorString(it.vanPlateColor)

                requireView().findViewById<TextView>(R.id.tvCardType).text = it.cardName
                requireView().findViewById<TextView>(R.id.tvCardNo).text = it.etcCard
                requireView().findViewById<TextView>(R.id.tvPlateNumber).text = it.vanNumber

                val tip45 = getString(R.string.obu_head_45_pic_tip, it.vanNumber)
                requireView().findViewById<TextView>(R.id.tv_head45_pic_tip).text =
                    Html.fromHtml(tip45)
            }

        })
        // The OBU number is set once here and is not observed for later changes.
        requireView().findViewById<TextView>(R.id.tvObuNo).text = obuOccupyViewModel.obuId

        activity?.enableBluetooth(adapter)

        requireView().findViewById<TextView>(R.id.btnSubmit).setOnClickListener {
            trackTap(pageAlias, "next_step")
            openObu()
        }
        // setOnClickListenerCoroutine hands the view in as the receiver, hence this as ImageView,
        // while the plain listener below uses it.
        requireView().findViewById<ImageView>(R.id.uploadImg1).setOnClickListenerCoroutine {
            trackTap(pageAlias, "install_picture")
            takePhotoAndDisplay(this as ImageView, imgRequestSetup)
        }
        requireView().findViewById<ImageView>(R.id.uploadImg2).setOnClickListenerCoroutine {
            trackTap(pageAlias, "vehicle_picture")
            takePhotoAndDisplay(this as ImageView, imgRequestCar45)
        }
        // Safe calls let a layout without the car front views skip this listener.
        requireView().findViewById<ImageView>(R.id.uploadImg_car_front)
            ?.setOnClickListener {
                takePhotoAndDisplay(it as ImageView, imgRequestCarFront)
            }

        requireView().findViewById<TextView>(R.id.tv_see_install_demo).setOnClickListener {
            activity?.let {
                SeeDemoPicActivity.start(
                    it,
                    "OBU安装位置 拍照示例",
                    "",
                    R.drawable.see_obu_install_pic
                )
            }
        }
        requireView().findViewById<TextView>(R.id.tv_see_head45_demo).setOnClickListener {
            activity?.let {
                SeeDemoPicActivity.start(
                    it,
                    "车身45度 拍照示例",
                    "https://cdn.example/etc/app/gif/45_degree_angle.gif"
                )
            }
        }

        requireView().findViewById<TextView>(R.id.tv_see_car_front_demo)
            ?.setOnClickListener {
                activity?.let {
                    SeeDemoPicActivity.start(
                        it,
                        "车辆正面照 拍照示例",
                        "https://images.example/static/resource/f139123f-9430-411e-a950-f1881c3dbf99.png"
                    )
                }
            }

        // Any exception while building the channel label is printed and the label is left
        // unchanged.
        try {
            val obuChannelEnum = obuTypeViewModel.obuChannelEnum
            obuTypeViewModel.obuType.value?.let {
                val str =
                    "(${obuChannelEnum.channelToCardName()}+${getObuDisplayName(it)})"
                requireView().findViewById<TextView>(R.id.tv_open_channel_sdk).text =
                    str
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Connects to the device, checks it against the stored OBU and card, activates it, and turns
     * every failure into an error dialog or one automatic retry.
     */
    private fun openObu() {
        if (inprogress) return
        inprogress = true
        GlobalScope.launch(MainHandler.handler.asCoroutineDispatcher()) {
            try {
                // The location result is ignored, so a denial does not stop the flow; only a
                // storage denial aborts, through the catch below.
                awaitPermissionsWithTip(activity!!,
                    "打开定位权限可以更快连接obu",
                    PermissionConstants.sLocationGroup
                )

                val grantedStorage = awaitPermissionsWithTip(activity!!,
                    "打开存储权限才能进行obu读写",
                    PermissionConstants.sStorageGroup
                )
                if (!grantedStorage) {
                    throw Exception("请打开存储权限")
                }
                showProgressDig("连接中...")
                val obuType = obuTypeViewModel.obuChannelEnum //OBU类别
                // With noCard the channel is built for the stored cardNo. A null obuType value
                // throws NullPointerException, which the catch below also handles.
                val channel = if (obuOccupyViewModel.noCard) {
                    ObuChannelFactory.getValue(activity!!).createChannelForCard(
                        obuOccupyViewModel.cardNo,
                        obuType,
                        obuTypeViewModel.obuType.value!!,
                        obuOccupyViewModel as CommandProvider
                    )
                } else {
                    ObuChannelFactory.getValue(activity!!).createChannel(
                        obuType, obuTypeViewModel.obuType.value!!, obuOccupyViewModel as CommandProvider
                    )
                }

                // The support check runs after the channel is built but before any connection is
                // made.
                if (!obuTypeViewModel.isSupportObu()) {
                    throw Exception("当前obu设备暂不支持")
                }

                // Any result other than SUCCESS is rethrown as ApduException carrying that
                // result's message.
                val connectState = channel.connect()
                if (connectState != ConnectResult.SUCCESS) {
                    throw ApduException(connectState.message)
                }
                // Code "2301" reads contactNo from readSerialNo and other codes use getSn; a read
                // that throws becomes an empty string, so it gives the same message as an empty
                // read.
                var obuId = ""
                try {
                    obuId =
                        if ("2301" == obuType.code) channel.readSerialNo().contactNo else channel.getSn()
                } catch (e: Exception) {
                    obuId = ""
                }
                if (TextUtils.isEmpty(obuId)) {
                    throw Exception("Obu编号读取失败，请重新读取")
                }
                // For example, if the device reports one number and the view model stored another,
                // the run stops here before any photo is uploaded.
                if (obuId != obuOccupyViewModel.obuId) {
                    throw Exception("该Obu(${obuId})与之前使用的Obu编号(${obuOccupyViewModel.obuId})不一致，请使用之前的Obu设备进行激活！")
                }

                // This card is read once here; releaseActive reads it again from the channel for
                // the active-OBU comparison.
                val cardNo = channel.getCardNo()
                if (TextUtils.isEmpty(cardNo)) {
                    throw Exception("卡片信息读取失败，请重新读取")
                }
                if (cardNo != obuOccupyViewModel.cardNo) {
                    throw Exception("当前卡号(${cardNo})与之前使用的卡号(${obuOccupyViewModel.cardNo})不一致，请使用之前的卡片进行激活！")
                }
                releaseActive(channel, obuType, obuId, cardNo)

                // Reached only if releaseActive returns without throwing.
                goSucceedPage()
            } catch (e: Exception) {
                monitorException("ObuDeviceOpenError", e)
                // On the first hit, inprogress is cleared so the nested openObu passes its guard,
                // and this coroutine returns before dismissProgressDig and the resets; the nested
                // run does those itself. A second hit falls through to the dialog.
                if (e.message?.contains("24171001") == true && !retriedOnce) { //该错误码直接重试一次
                    retriedOnce = true
                    inprogress = false
                    openObu()
                    e.printStackTrace()
                    return@launch
                }
                trackExposure(pageAlias, "regionview", "error_window")
                // Retry calls openObu again, which is still subject to the inprogress guard;
                // cancel only records a tap.
                showErrorDialogRetryV2(
                    "写入信息失败,请重启obu设备蓝牙,重新插入卡片之后重试",
                    e,
                    {
                        trackTapWithRegion(
                            pageAlias,
                            "active_again",
                            "error_window"
                        )
                        openObu()
                    },
                    {
                        trackTapWithRegion(
                            pageAlias,
                            "cancel_active",
                            "error_window"
                        )
                    }) {
                    // The trailing lambda reports the value it receives as error info for exposure
                    // tracking.
                    trackExposure(pageAlias, "error_info", "error_window", mapOf("ETC_active_error_info" to it))
                }
                e.printStackTrace()
            }
            // Reached after success or after the dialog path, but not after the automatic retry
            // return above.
            dismissProgressDig()
            inprogress = false
            retriedOnce = false
        }
    }

    /**
     * 上传图片，查询OBU发行状态后发行或激活，再检查押金状态
     */
    private suspend fun releaseActive(
        channel: ChannelOperations,
        obuType: ObuChannelEnum,
        obuId: String,
        cardNo: String
    ) {
        //车辆图片
        updateProgressDialog("图片上传...")
        // The flag's value at this moment decides between three photos with ImageListSubmitAction
        // and two photos with ImageListSyncAction.
        if (needCarFrontPic) {
            channel.uploadImagesWithProgress(
                listOf(
                    imgRequestSetup,
                    imgRequestCar45,
                    imgRequestCarFront
                ),
                ImageListSubmitAction(channel)::invoke
            )
        } else {
            channel.uploadImagesWithProgress(
                listOf(imgRequestSetup, imgRequestCar45),
                ImageListSyncAction(channel)::invoke
            )
        }

        updateProgressDialog("网络连接中...")
        //查询发行状态
        val sysStatus = channel.readSysInfo()
        // A system status of CANCELLING or FAILED stops the flow before the OBU detail is read.
        if (sysStatus == "CANCELLING" || sysStatus == "FAILED") {
            throw Exception("您当前车牌已有OBU，需注销后才能办理。请关注“示例畅行服务”公众号咨询处理。")
        }

        val obuInfo = channel.readObuDetail()
        // A null or init/failed OBU is released only for Guangxi, with activation afterwards only
        // under RELEASE_ACTIVE. Sutong and other channels get an error here, which for other
        // channels names obuStatus or the missing record.
        if (obuInfo == null || obuInfo.isInitOrFailed()) {
            if (ObuChannelEnum.Guangxi.code == obuType.code) {
                release(channel)
                if (obuType.openStrategy() == OpenStrategy.RELEASE_ACTIVE) {
                    active(channel) //先发行后激活
                }
            } else if (ObuChannelEnum.Sutong.code == obuType.code) {
                throw Exception("线下网点更换的苏通OBU，暂时无法在司机端线上激活，须前往苏通高速网点激活。如有其他问题，请微信关注【示例出行助手】反馈")
            } else {
                if (obuInfo == null) {
                    throw Exception("OBU发行状态异常:未查询到发行信息，请关注“示例畅行服务”公众号咨询处理。(OBU=${obuId}，cardNo=${cardNo})")
                } else {
                    throw Exception("OBU发行状态异常:${obuInfo.obuStatus}，请关注“示例畅行服务”公众号咨询处理。(OBU=${obuId}，cardNo=${cardNo})")
                }
            }
        } else {
            if (obuInfo.isActive()) {
                // The card is read again from the channel and checked against the card bound to
                // the OBU with cardNoMatches.
                val queryCardNo = channel.getCardNo()
                if (!obuInfo.cardNoMatches(queryCardNo)) {
                    throw Exception("当前卡号(${queryCardNo})和OBU绑定卡号(${obuInfo.cardNo})不一致,请更换卡片或者OBU后重试")
                }
                // MBSutong goes through preVerify and getCarInfo before the order-based
                // activation; other channels use the plain activation.
                if (ObuChannelEnum.MBSutong.code == obuType.code) {
                    preVerification(channel)
                } else {
                    active(channel)
                }
            } else {
                throw Exception("OBU状态未知")
            }
        }

        // Reached after every branch that did not throw, including a Guangxi release without
        // activation.
        obuPledgeStatus(channel, obuType)
    }

    /**
     * Maps the deposit status to a tip. A null deposit record or any other status leaves the tip
     * empty, and that empty string still overwrites obuPledgeStatusTip.
     */
    private suspend fun obuPledgeStatus(channel: ChannelOperations, obuType: ObuChannelEnum) {
        updateProgressDialog("检查押金状态...")
        val depositInfo = channel.readCashPledge()
        var statusTip = ""
        // For example, REFUND_SUCCESS puts the amount and the refundTime, read as epoch
        // milliseconds and formatted, into the tip.
        when (depositInfo?.status) {
            "REFUND_SUCCESS" -> statusTip =
                "您的押金 ${depositInfo.amount} 元已经于 ${Date(depositInfo.refundTime).format()} 提交退款申请，如一天未到账请关注“示例畅行服务”公众号咨询处理。如果之前已退押金，请忽略。"
            "REFUND_FAIL" -> statusTip =
                "退款失败，系统会再次发起退款，如果一天后仍未到账请关注“示例畅行服务”公众号咨询处理"
            "REFUND_IN" -> statusTip =
                "您的押金正在退款中，如果一天后仍未到账请关注“示例畅行服务”公众号咨询处理"
        }
        obuOccupyViewModel.obuPledgeStatusTip = statusTip
        //提示窗口
        showToast("obu设备${obuType.openStrategy().getResultTip()}")
    }

    private suspend fun preVerification(channel: ChannelOperations) {
        // An absent item or orderId sends an empty string here and to both calls in secondConfirm.
        channel.preVerify(mObuItemBean?.orderId.orEmpty())

        secondConfirm(channel)
    }

    private suspend fun secondConfirm(channel: ChannelOperations) {
        channel.getCarInfo(mObuItemBean?.orderId.orEmpty())
        active(channel, mObuItemBean?.orderId.orEmpty())
    }

    /**
     * The progress text is set on the calling dispatcher first; only the ChannelStartAction call
     * moves to the IO dispatcher.
     */
    private suspend fun active(channel: ChannelOperations) {
        updateProgressDialog("激活中...")
        // The blocking channel work runs off the main thread.
        withContext(Dispatchers.IO) { ChannelStartAction(channel)() }
    }

    /**
     * Overload for the order-based path; it runs ChannelSubmitAction with the orderId on the IO
     * dispatcher.
     */
    private suspend fun active(channel: ChannelOperations, orderId: String) {
        updateProgressDialog("激活中...")
        withContext(Dispatchers.IO) { ChannelSubmitAction(channel, orderId)() }
    }

    private suspend fun release(channel: ChannelOperations) {
        updateProgressDialog("发行中...")
        // Release runs ChannelQueryAction on the IO dispatcher, in the same way as the activation
        // overloads.
        withContext(Dispatchers.IO) { ChannelQueryAction(channel)() }
    }

    /**
     * 跳成功页
     */
    private fun goSucceedPage() {
        // postValue hands the page switch to whoever observes stepType; this fragment does not
        // navigate itself.
        obuOccupyViewModel.stepType.postValue("StepOpenSuccess")
    }

    /**
     * The same ImageRequest instance given to ImagePickerListener is the one later uploaded in
     * releaseActive. An exception when opening the picker, including a missing activity, becomes a
     * toast, falling back to can_not_load when the message is blank.
     */
    private fun takePhotoAndDisplay(iv: ImageView, imageRequest: ImageRequest) {
        try {
            val req = BridgeApp.Image.ReqImagePicker()
            Log.e("takePhotoAndDisplay:", "ReqImagePicker:${req.toJson()}")
            BridgeApp.Image.pick(activity!!, req, ImagePickerListener(imageRequest, iv))
        } catch (e: Exception) {
            e.printStackTrace()
            if (e.message.isNullOrBlank()) {
                showToast(R.string.can_not_load)
            } else {
                showToast(e.message!!)
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // The argument defaults to "false", so only an explicit back_last_page tries backPage to
        // ObuOpenBtGuideFragment; if that returns false, the default handling runs.
        val backKey = arguments?.getString("back_key", "false")
        return if ("back_last_page" == backKey) {
            if (backPage(ObuOpenBtGuideFragment::class.java.name)) {
                true
            } else {
                super.onBackPressed()
            }

        } else {
            super.onBackPressed()
        }
    }

    /**
     * Property initializers run at construction, before setupView, so the photo listeners always
     * get built requests even though these are declared below them.
     */
    private val imgRequestSetup =
        ImageRequest().apply {
            picType = "PIC_TYPE_SETUP"
            typeDesc = "OBU安装位置照片"
        }

    private val imgRequestCar45 =
        ImageRequest().apply {
            picType = "PIC_TYPE_45"
            typeDesc = "车头45度照片"
        }


    /**
     * Shown and uploaded only when needCarFrontPic is true.
     */
    private val imgRequestCarFront =
        ImageRequest().apply {
            picType = "PIC_TYPE_FRONT"
            typeDesc = "车头照片"
        }

    /**
     * Invoked from the right-hand title action. onStart passes "成功" and onFinish passes "失败" to
     * hasPermission, which embeds that label in its dialog text.
     */
    private fun checkPermission() {
        requestPermissionsWithTip(activity!!, 
            "打开相机权限才能上传照片进行激活",
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), object : Listener {
                override fun onStart() {
                    hasPermission("成功")
                }

                override fun onFinish() {
                    hasPermission("失败")
                }
            })
    }

    private fun hasPermission(result: String) {
        // Asks for the same two permissions again; each callback shows a dialog with the passed
        // label, its own has/no permission line and the device as BRAND-MODEL.
        requestPermissions(
            activity!!,
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), object : Listener {
                override fun onStart() {
                    val machine = StringBuilder()
                        .append(Build.BRAND)
                        .append("-")
                        .append(Build.MODEL)
                        .toString()
                    this@ObuDeviceOpenFragment.showOneBtnTipDialog(
                        "相机权限申请：$result\n相机权限检查：有权限\n手机型号：$machine"
                    )
                }
                override fun onFinish() {
                    val machine = StringBuilder()
                        .append(Build.BRAND)
                        .append("-")
                        .append(Build.MODEL)
                        .toString()
                    this@ObuDeviceOpenFragment.showOneBtnTipDialog(
                        "相机权限申请：$result\n相机权限检查：无权限\n手机型号：$machine"
                    )
                }
            })
    }

    /**
     * A null channel code gives false without a request. The activity is captured before
     * suspending, and the callback task is bridged to a coroutine through ChannelResultHandler,
     * which receives the continuation.
     */
    private suspend fun obuChannelCheck(channel: String?): Boolean {
        if (channel == null) {
            return false
        }
        val params = mutableMapOf("channelCode" to channel)
        val config: Config = CheckUploadHeadPicRequest()
        val activity: Activity? = this.activity
        return suspendCoroutine<Boolean?> { continuation ->
            val queryCard: ParamsCallback = UniteConfig.getInstance().taskFactory
                .invoke(
                    config,
                    ChannelResultHandler(
                        continuation,
                        config,
                        "ActiveChannelCheck",
                        true,
                        activity,
                        params
                    ),
                    activity
                )
            // The params map carries channelCode; a null resume value becomes false through the
            // elvis below.
            queryCard.handleParams(params)
        } ?: false

    }
}
