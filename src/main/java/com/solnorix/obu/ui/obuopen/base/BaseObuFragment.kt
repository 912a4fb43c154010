/*
 * Base class for OBU-opening screens that gets two view models in initViewModel and reads them for
 * the channel, device type, obuId, card number and plate. selectObu and selectObuForResult ask for
 * storage permission in a coroutine on the main handler, then create and connect an OBU channel.
 * Alongside that, selectObu posts a step value, while selectObuForResult opens the type selection
 * fragment. The error dialogs send device-lock APDU codes to a one-button dialog that closes the
 * activity, and build retry text through ErrorObuTipEnum for other errors. monitorException
 * reports failures with device and vehicle details, and every method here needs initViewModel to
 * have run first.
 */
package com.solnorix.obu.ui.obuopen.base

import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import com.solnorix.etc.channel.ObuChannelFactory
import com.solnorix.etc.channel.channelToCardName
import com.solnorix.etccommon.helper.getViewModel
import com.solnorix.etccommon.helper.showOneBtnTipDialog
import com.solnorix.etccommon.helper.showOneBtnTipDialogColor
import com.solnorix.etccommon.helper.showTwoBtnTipDialog
import com.solnorix.etccommon.helper.showTwoBtnTipDialogAndErr
import com.solnorix.etccommon.helper.startFragment
import com.solnorix.etccommon.helper.trackTap
import com.solnorix.etccommon.ui.BackPressHandler
import com.solnorix.etccommon.ui.BaseCommonFragment
import com.solnorix.etcdevice.exception.APDUDeviceErrorCode
import com.solnorix.etcdevice.exception.ApduError
import com.solnorix.etcdevice.exception.ApduErrorChecks
import com.solnorix.etcdevice.exception.ApduException
import com.solnorix.etcdevice.exception.WrapperException
import com.solnorix.etcdevice.exception.extraMessage
import com.solnorix.etcdevice.exception.realCause
import com.solnorix.etcunite.callback.PermissionConstants
import com.solnorix.etcunite.common.MainHandler
import com.solnorix.etcunite.common.awaitPermissions
import com.solnorix.etcunite.common.reportEvent
import com.solnorix.etcunite.common.getStackTraceStr
import com.solnorix.obu.ui.AppResources
import com.solnorix.obu.ui.obuopen.apply.ObuTypeSelectFragment
import com.solnorix.obu.ui.obuopen.ktx.ErrorObuTipEnum
import com.solnorix.obu.ui.obuopen.viewmodel.ObuOccupyViewModel
import com.solnorix.obu.ui.obuopen.viewmodel.ObuTypeViewModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.launch

abstract class BaseObuFragment : BaseCommonFragment(), BackPressHandler {
    /**
     * Both fields are lateinit, so reading them before initViewModel has assigned them throws
     * UninitializedPropertyAccessException.
     */
    lateinit var obuOccupyViewModel: ObuOccupyViewModel
    lateinit var obuTypeViewModel: ObuTypeViewModel

    override fun initViewModel() {
        super.initViewModel()
        obuOccupyViewModel = getViewModel(ObuOccupyViewModel::class.java)
        obuTypeViewModel = getViewModel(ObuTypeViewModel::class.java)


    }
    override fun registerListeners() {
        // view!! throws if this runs while the fragment has no view, and the back icon hands off
        // to the activity's own back handling.
        view!!.findViewById<ImageView>(AppResources.IdRes.ivLeftAction)?.setOnClickListener { activity?.onBackPressed()}
    }
    /**
     * OBU链接失败弹窗，跳转选择OBU页面
     */
    open fun connectFail() {
        // Not cancelable, so the user must press a button, and the confirm button, labelled for
        // changing device, runs selectObu.
        showTwoBtnTipDialog(
                null,
                "请重新插拔卡开启OBU蓝牙后重试，若无法开启蓝牙，请更换设备",
                "更换设备",
                cancelable = false) { selectObu() }
    }
    /**
     * OBU选择页面
     */
    fun selectObu() {
        // GlobalScope is not tied to the fragment's lifecycle, so activity?.let skips the connect
        // if the fragment has been detached by the time the coroutine runs.
        GlobalScope.launch(MainHandler.handler.asCoroutineDispatcher()) {
            try {
                activity?.let {
                    // A channel is created and connected only when the storage permission group is
                    // granted, and a denial ends the coroutine with nothing else done.
                    if (awaitPermissions(it, PermissionConstants.sStorageGroup)) {
                        // obuType.value!! throws when no type is set, and the catch below prints
                        // that error and swallows it like any connect failure.
                        ObuChannelFactory.getValue(it).createChannel(obuTypeViewModel.obuChannelEnum, obuTypeViewModel.obuType.value!!, obuOccupyViewModel).connect()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // launch does not wait for the coroutine, so this step value is posted without waiting for
        // the permission result or the connect.
        obuOccupyViewModel.stepType.postValue("StepChooseObuType")
    }




    /**
     * Makes the same connect attempt as selectObu, but instead of posting a step it opens
     * ObuTypeSelectFragment in the fragment container.
     */
    protected fun selectObuForResult() {
        GlobalScope.launch(MainHandler.handler.asCoroutineDispatcher()) {
            try {
                activity?.let {
                    if (awaitPermissions(it, PermissionConstants.sStorageGroup)) {
                        ObuChannelFactory.getValue(it).createChannel(obuTypeViewModel.obuChannelEnum, obuTypeViewModel.obuType.value!!, obuOccupyViewModel).connect()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // The opened fragment receives back_key set to back_card_select_page in its arguments.
        val args = Bundle()
        args.putString("back_key", "back_card_select_page")
        val fragment = ObuTypeSelectFragment()
        startFragment(AppResources.IdRes.frag_container, fragment, args)
    }

    /**
     * 错误弹窗，带重试按钮
     */
    fun showErrorDialogRetry(
            warning: String,
            e: Exception,
            retryAction: () -> Unit) {



        // Unwraps one level of WrapperException so the type checks see the real cause, while the
        // tip and message below are still read from e.
        var exception: Throwable = e
        if (exception is WrapperException) {
            exception = exception.realCause
        }

        exception.printStackTrace()

        // A device-lock code listed in ApduErrorChecks.ERROR_CODES gets a dialog with no retry
        // that finishes the activity.
        if (exception is ApduError && ApduErrorChecks.ERROR_CODES.contains((exception as ApduError).apduDeviceErrorCode)) {

            showOneBtnTipDialog(getString(AppResources.StringRes.obu_device_lock), cancelable = false) { activity?.finish() }
            return
        }
        val tipBySource = ErrorObuTipEnum.getTipBySource(e.message, obuTypeViewModel.obuChannelEnum.code)
        // APDU errors put the caller's warning before the tip, so warning W and tip T give W(T),
        // and other exceptions show the tip alone.
        val apduTip = if (exception is ApduError || exception is ApduException) "$warning($tipBySource)" else tipBySource
        val message = e.message
        // The raw message is shown as a separate error line only when it is non-empty and differs
        // from the tip, so the same text never appears twice.
        if (TextUtils.isEmpty(message) || message == tipBySource) {
            showTwoBtnTipDialog(null, apduTip, "重试", cancelable = false, confirmAction = retryAction)
        } else {
            showTwoBtnTipDialogAndErr(null, apduTip, message, "重试", cancelable = false, confirmAction = retryAction)
        }
    }

    /**
     * Follows the same path as showErrorDialogRetry, adds a cancel callback, and calls
     * trackExposure with the raw message, even a null one, before the dialog appears, but not on
     * the device-lock path.
     */
    fun showErrorDialogRetryV2(
        warning: String,
        e: Exception,
        retryAction: () -> Unit = {},
        cancelAction: () -> Unit = {},
        trackExposure: (String?) -> Unit = {}
    ) {



        var exception: Throwable = e
        if (exception is WrapperException) {
            exception = exception.realCause
        }

        exception.printStackTrace()

        if (exception is ApduError && ApduErrorChecks.ERROR_CODES.contains((exception as ApduError).apduDeviceErrorCode)) {

            showOneBtnTipDialog(getString(AppResources.StringRes.obu_device_lock), cancelable = false) { activity?.finish() }
            return
        }
        val tipBySource = ErrorObuTipEnum.getTipBySource(e.message, obuTypeViewModel.obuChannelEnum.code)
        val apduTip = if (exception is ApduError || exception is ApduException) "$warning($tipBySource)" else tipBySource
        val message = e.message
        trackExposure(message)
        if (TextUtils.isEmpty(message) || message == tipBySource) {
            showTwoBtnTipDialog(null, apduTip, "重试", cancelable = false, cancelAction = cancelAction, confirmAction = retryAction)
        } else {
            showTwoBtnTipDialogAndErr(null, apduTip, message, "重试", cancelable = false, cancelAction = cancelAction, confirmAction = retryAction)
        }
    }

    /**
     * 不展示重试按钮 弹窗样式
     */
    fun showErrorDialogNoRetry(exception: Exception) {
        // Unlike the retry dialogs, this does not unwrap WrapperException and checks only
        // ERROR_9303 and ERROR_6983.
        if (exception is ApduError) {
            if (exception.apduDeviceErrorCode == APDUDeviceErrorCode.ERROR_9303 || exception.apduDeviceErrorCode == APDUDeviceErrorCode.ERROR_6983) {
                showOneBtnTipDialog(getString(AppResources.StringRes.obu_device_lock), cancelable = false) { activity?.finish() }
                return
            }
        }
        // message!! throws when the exception has no message.
        showOneBtnTipDialog(exception.message!!)
    }
    /**
     * 不展示重试按钮 支持更改字体颜色
     */
    fun showErrorDialogNoRetryColor(exception: Exception, string: String) {
        if (exception is ApduError) {
            if (exception.apduDeviceErrorCode == APDUDeviceErrorCode.ERROR_9303 || exception.apduDeviceErrorCode == APDUDeviceErrorCode.ERROR_6983) {
                showOneBtnTipDialog(getString(AppResources.StringRes.obu_device_lock), cancelable = false) { activity?.finish() }
                return
            }
        }
        // The given string is highlighted inside the message, and this dialog is not cancelable,
        // whereas showErrorDialogNoRetry leaves that to the helper's default.
        showOneBtnTipDialogColor(exception.message!!, cancelable = false, highlightText = string)
    }
    /**
     * 确认按钮点击链接设备
     */
    fun showDeviceConfirmDialog(confirmAction: () -> Unit) {
        // Shows obuId so the user can compare it with the number on the hardware, and the second
        // button tracks the tap and restarts selectObu; pageAlias!! throws if the alias is null.
        showTwoBtnTipDialog("确认连接是否正确","您当前操作的OBU表面编号\n(可在OBU硬件上找到)\n${obuOccupyViewModel.obuId}", "继续激活", "更换设备", false, {
            trackTap(pageAlias!!, "obu_changedevice_click")
            this.selectObu()
        }, confirmAction)
    }

    fun monitorException(errorType: String, e: Exception) {

        // The whole report sits in a try, so a reporting failure never reaches the caller.
        try {
            // For a wrapped exception the reported message comes from extraMessage, and for other
            // exceptions from the exception's own message.
            val msg = if (e is WrapperException) {
                e.extraMessage.toString()
            } else {
                e.message
            }
            // A missing type or plate defaults to an empty string, so no value in the report map
            // is null.
            val device = obuTypeViewModel.obuType.value?.desc ?: ""
            reportEvent(errorType, msg ?: "",
                mutableMapOf(
                    "type" to errorType,
                    "channel" to obuTypeViewModel.obuChannelEnum.channelToCardName(),
                    "plateNo" to (obuOccupyViewModel.obuItem.value?.vanNumber ?: ""),
                    "plateColor" to (obuOccupyViewModel.obuItem.value?.vanPlateColor ?: ""),
                    "device" to device,
                    "message" to (msg ?: ""),
                    "obuId" to obuOccupyViewModel.obuId,
                    "cardNo" to obuOccupyViewModel.cardNo), e.getStackTraceStr(), "obu")
        } catch (ex: Exception) {
            // 上报失败时忽略
        }
    }
}
