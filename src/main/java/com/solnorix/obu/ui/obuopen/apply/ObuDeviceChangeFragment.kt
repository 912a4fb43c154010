/*
 * Lets the user change an issued OBU's vehicle data, such as VIN, business scope and axle count.
 * setupView fills the form from the shared obuOccupyViewModel and wires the pickers. The submit
 * button runs changeObuAxle, which connects to the device, checks that its serial and card match
 * the stored ones, and then calls changeAxle to check the form and write the new data. Success
 * posts a step change to the view model. The inprogress flag and the certificate ImageRequest are
 * shared between the click handlers and the submit coroutine.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.solnorix.etc.channel.ChannelOperations
import com.solnorix.etc.channel.ObuChannelFactory
import com.solnorix.etc.channel.bean.CarTypeInfo
import com.solnorix.etc.channel.bean.ImageRequest
import com.solnorix.etc.channel.bean.ObuItem
import com.solnorix.etc.channel.bean.cardNoMatches
import com.solnorix.etc.channel.util.getStoreId
import com.solnorix.etccommon.helper.TitledItem
import com.solnorix.etccommon.helper.showBottomDialog
import com.solnorix.etccommon.helper.showOneBtnTipDialog
import com.solnorix.etccommon.helper.showToast
import com.solnorix.etccommon.helper.setOnClickListenerCoroutine
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcdevice.exception.ApduException
import com.solnorix.etcunite.callback.PermissionConstants
import com.solnorix.etcunite.common.MainHandler
import com.solnorix.etcunite.common.awaitPermissionsWithTip
import com.solnorix.etcunite.common.openUrl
import com.solnorix.obu.ui.AppResources
import com.solnorix.obu.ui.obuopen.base.BaseObuFragment
import com.solnorix.obu.ui.obuopen.bean.getDisplayTextByColorString
import com.solnorix.obu.ui.obuopen.ktx.enableBluetooth
import com.solnorix.obu.ui.obuopen.ktx.getBluetoothAdapter
import com.solnorix.obu.ui.obuopen.ktx.showPhotoSheet
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * OBU轴数变更页面
 */
class ObuDeviceChangeFragment : BaseObuFragment() {

    /**
     * Copy of the view model's OBU item taken once in setupView; changeAxle reads the plate, plate
     * colour and tractor flag from this copy, not from later LiveData emissions.
     */
    private var mObuItemBean: ObuItem? = null

    /**
     * Road transport certificate photo: its filePath is set by the photo sheet, and changeAxle
     * requires it for tractors and turns it into storeId.
     */
    private val imageRequestRoadTransCert = ImageRequest().apply {
        typeDesc = "道路运输证"
        picType = "PIC_TYPE_ROAD_TRANS_CERT"
    }

    override fun generateLayoutId(): Int = AppResources.LayoutRes.fragment_obu_change

    /**
     * Returns early, finishing the activity, when there is no OBU item or no Bluetooth adapter, so
     * observers and click handlers are set up only when both exist.
     */
    override fun setupView(view: View) {
        super.setupView(view)
        requireView().findViewById<TextView>(AppResources.IdRes.tvTitle)
            .setText(AppResources.StringRes.obu_device_active)
        mObuItemBean = obuOccupyViewModel.obuItem.value
        if (mObuItemBean == null) {
            showToast("obu发行信息为空")
            activity?.finish()
            return
        }
        val adapter = getBluetoothAdapter()
        if (adapter == null) {
            showOneBtnTipDialog("您的设备不支持蓝牙功能", cancelable = false, action = {
                activity?.finish()
            })
            return
        }
        // Refills the fields on every obuItem emission; the VIN row is always shown and prefilled,
        // while the scope row is visible only when vehicleIsTractor is true.
        obuOccupyViewModel.obuItem.observe(this, { obuItem ->
            obuItem?.run {
                requireView().findViewById<TextView>(AppResources.IdRes.tvPlateNumber).text = vanNumber
                requireView().findViewById<TextView>(AppResources.IdRes.tvPlateColor).text =
                    getDisplayTextByColorString(vanPlateColor)
                requireView().findViewById<TextView>(AppResources.IdRes.tvCardType).text = cardName
                requireView().findViewById<TextView>(AppResources.IdRes.tvCardNo).text = etcCard
                requireView().findViewById<TextView>(AppResources.IdRes.tvPlateNumber).text = vanNumber
                requireView().findViewById<LinearLayout>(AppResources.IdRes.llVin).visibility = View.VISIBLE
                requireView().findViewById<EditText>(AppResources.IdRes.etVin).setText(vin)
                if (vehicleIsTractor) {
                    requireView().findViewById<LinearLayout>(AppResources.IdRes.llScope).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(AppResources.IdRes.llScope).visibility = View.GONE
                }
            }

        })
        // bizScope is set by the bottom dialog below, and its content becomes businessScope in
        // changeAxle.
        obuOccupyViewModel.bizScope.observe(this, {
            it?.run {
                requireView().findViewById<TextView>(AppResources.IdRes.tvBizScope)!!.text = getTitleText()
            }
        })
        requireView().findViewById<LinearLayout>(AppResources.IdRes.llBizScope).setOnClickListener {
            // The four choices carry ids 0 to 3, and the picked item is written into
            // obuOccupyViewModel.bizScope, which the observer above then shows.
            showBottomDialog(
                listOf(
                    TitledItem("普通货车", 0),
                    TitledItem("普通牵引车", 1),
                    TitledItem("货车专用运输（集装箱）", 2),
                    TitledItem("货车专用运输（集装箱）+普通货运", 3)
                ),
                obuOccupyViewModel.bizScope
            )
        }
        requireView().findViewById<LinearLayout>(AppResources.IdRes.llBizScopeImg)
            .setOnClickListenerCoroutine {
                // resetUpload runs before each pick, and a cancelled or empty pick leaves a null
                // or blank filePath, so the label is cleared and changeAxle later rejects
                // tractors.
                imageRequestRoadTransCert.resetUpload()
                imageRequestRoadTransCert.filePath =
                    showPhotoSheet("transportCert.jpg")
                if (imageRequestRoadTransCert.filePath.isNullOrBlank()) {
                    requireView().findViewById<TextView>(AppResources.IdRes.tvBizScopeImg).text =
                        ""
                } else {
                    requireView().findViewById<TextView>(AppResources.IdRes.tvBizScopeImg).text =
                        "已选择"
                }
            }
        requireView().findViewById<TextView>(AppResources.IdRes.tvObuNo).text =
            obuOccupyViewModel.obuId
        // Uses the adapter checked non-null above.
        activity?.enableBluetooth(adapter)
        requireView().findViewById<TextView>(AppResources.IdRes.btnSubmit).setOnClickListener { changeObuAxle() }
        requireView().findViewById<TextView>(AppResources.IdRes.tvBizScopeTip).setOnClickListener {
            openUrl(activity!!, "https://promo.example/tview/bF18CbD52c")
        }
    }



    /**
     * Re-entry guard: set before the coroutine starts and cleared only after its try/catch ends,
     * so taps during a run return at once.
     */
    var inprogress: Boolean = false


    private fun changeObuAxle() {
        if (inprogress) {
            return
        }
        inprogress = true
        // Runs on the main handler's dispatcher, so the dialog, progress and view lookups inside
        // stay on the main thread.
        GlobalScope.launch(MainHandler.handler.asCoroutineDispatcher()) {
            try {
                // The location result is ignored; only a denied storage permission stops the run.
                awaitPermissionsWithTip(activity!!, "打开定位权限可以更快连接obu", PermissionConstants.sLocationGroup)
                var permissionsResult = awaitPermissionsWithTip(
                    activity!!, "打开存储权限才能进行obu读写",
                    PermissionConstants.sStorageGroup
                )
                if (!permissionsResult) {
                    throw Exception("请打开存储权限")
                }
                showProgressDig("连接中...")
                var obuChannel = ObuChannelFactory.getValue(
                    activity!!
                ).createChannel(obuTypeViewModel.obuChannelEnum, obuTypeViewModel.obuType.value!!, obuOccupyViewModel)
                // Support is checked after the channel is created but before connect, so an
                // unsupported device never gets a connection attempt.
                if (!obuTypeViewModel.isSupportObu()) {
                    throw Exception("当前obu设备暂不支持")
                }
                val connectResult = obuChannel.connect()
                // A non-SUCCESS result becomes an ApduException carrying the result's message,
                // handled by the same catch as the other failures.
                if (connectResult != ConnectResult.SUCCESS) {
                    throw ApduException(connectResult.message)
                }
                val obuId = obuChannel.getSn()
                val cardNo = obuChannel.getCardNo()
                if (TextUtils.isEmpty(obuId)) {
                    throw Exception("Obu编号读取失败，请重新读取")
                }
                if (TextUtils.isEmpty(cardNo)) {
                    throw Exception("卡片信息读取失败，请重新读取")
                }
                // Both reads must equal the values stored in obuOccupyViewModel; for example,
                // presenting a different OBU stops here, before any write is made.
                if (obuId != obuOccupyViewModel.obuId) {
                    throw Exception("该Obu(" + obuId + ")与之前使用的Obu编号(" + obuOccupyViewModel.obuId + ")不一致，请使用之前的Obu设备进行激活！")
                }
                if (cardNo != obuOccupyViewModel.cardNo) {
                    throw Exception("当前卡号(" + cardNo + ")与之前使用的卡号(" + obuOccupyViewModel.cardNo + ")不一致，请使用之前的卡片进行激活！")
                }
                // The card number is read again after readObuDetail and must satisfy cardNoMatches
                // against the detail; if the detail is null, the message leaves out the bound card
                // number.
                val obuDetailBean = obuChannel.readObuDetail()
                val cardNoAgain = obuChannel.getCardNo()
                if (!obuDetailBean.cardNoMatches(cardNoAgain)) {
                    if (obuDetailBean != null) {
                        throw Exception("当前卡号($cardNo)和OBU绑定卡号(${obuDetailBean.cardNo})不一致,请更换卡片或者OBU后重试")
                    } else {
                        throw Exception("当前卡号($cardNo)和OBU绑定卡号不一致,请更换卡片或者OBU后重试")
                    }
                }
                changeAxle(obuChannel, cardNo, obuId)
                goSucceedPage()
            } catch (e: Exception) {
                // Every failure in the block is logged and shown with a retry action that calls
                // changeObuAxle again; that call returns at once if inprogress is still set.
                monitorException("ObuDeviceChangeError", e)
                showErrorDialogRetry("写入信息失败,请重启obu设备蓝牙,重新插入卡片之后重试", e) {
                    changeObuAxle()
                }
                e.printStackTrace()
            }
            // Runs after both success and caught failure, so the progress dialog is hidden and the
            // guard is released either way.
            dismissProgressDig()
            inprogress = false
        }
    }

    /**
     * Checks all form input first, and any failed check throws to changeObuAxle's catch before the
     * channel is written.
     */
    private suspend fun changeAxle(
        obuChannel: ChannelOperations,
        cardNo: String,
        obuId: String
    ) {
        val vehicleVinCode =
            requireView().findViewById<EditText>(AppResources.IdRes.etVin).text.toString()
        val vanNumber = mObuItemBean?.vanNumber
        val vanPlateColor = mObuItemBean?.vanPlateColor
        if (mObuItemBean == null || vanNumber == null) {
            throw Exception("车牌号为空")
        }
        if (vanPlateColor == null) {
            throw Exception("车牌颜色为空")
        }
        val businessScope = obuOccupyViewModel.bizScope.value?.content
        // Blank is checked before length so each case gets its own message; for example, a
        // 16-character VIN passes the blank check and fails the length check.
        if (vehicleVinCode.isBlank()) {
            throw Exception("请填写车辆识别代号")
        }
        if (vehicleVinCode.length != 17) {
            throw Exception("请填写正确的车辆识别代号")
        }
        var storeId: String? = null
        // Only non-tractor vehicles skip the business scope and transport certificate checks
        if (mObuItemBean?.vehicleIsTractor != false) {
            if (businessScope == null) {
                throw Exception("请选择经营范围")
            }
            if (imageRequestRoadTransCert.filePath.isNullOrBlank()) {
                throw Exception("请上传道路运输证")
            }
            storeId = imageRequestRoadTransCert.getStoreId()
        }
        // The axle count (shaft) comes from this query on VIN, plate and colour, and is reused by
        // the change calls below.
        val carTypeInfo: CarTypeInfo =
            obuChannel.queryCarType(vehicleVinCode, vanNumber, vanPlateColor)
        // The four writes run in order; if one throws, the rest are skipped and the error goes to
        // the caller's catch.
        obuChannel.changeObuParams(vehicleVinCode, carTypeInfo.shaft, businessScope, storeId)
        obuChannel.changeObuInfo(vehicleVinCode, businessScope, carTypeInfo.shaft, storeId)
        obuChannel.changeObuStatus(businessScope, carTypeInfo.shaft)
        obuChannel.changeObuDetail(obuId, vehicleVinCode, businessScope, storeId)
    }

    private fun goSucceedPage() {
        // postValue hands the step change to the main thread asynchronously rather than setting it
        // at once.
        obuOccupyViewModel.stepType.postValue("StepOpenSuccess")
    }
}
