/*
 * Handles the next-step tap on the Bluetooth guide screen. It logs the tap, then either advances
 * the flow or, when Bluetooth is off, shows a prompt whose buttons hand off to CancelAction and
 * OpenBluetoothAction.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.view.View
import com.solnorix.etccommon.util.trackTap
import com.solnorix.etccommon.helper.showTwoBtnTipDialog

internal class NextStepClickListener(val fragment: ObuBtGuideFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        trackTap(fragment.getPageAlias(), "next_step")
        val bluetoothAdapter = fragment.mAdapter
        // With a null adapter the tap is only logged and nothing else happens.
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled) {
                // An unsupported OBU type sends the user to OBU selection; otherwise the step
                // switches to the paste guide.
                if (!fragment.obuTypeViewModel.isSupportObu()){
                    fragment.selectObu()
                }else{
                    fragment.obuOccupyViewModel.stepType.postValue("StepPasteGuide")
                }
            } else {
                fragment.showTwoBtnTipDialog(
                    title = "检测到您还未开启蓝牙",
                    contentText = "点击手机设置-蓝牙-开启蓝牙，开启后确保不要连接其他设备。",
                    textConfirm = "开启蓝牙",
                    cancelable = false,
                    cancelAction = CancelAction(this),
                    confirmAction = {
                        OpenBluetoothAction(bluetoothAdapter, this).enableBluetooth()
                    }
                )
            }
        }
    }
}
