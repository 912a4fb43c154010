/*
 * A test screen that talks to an OBU device through a channel, runs one read or write action per
 * button, and shows the returned string in tvInfo. setupView first stops the screen when there is
 * no Bluetooth adapter, and otherwise settles which OBU type to use. testApdu builds a channel
 * from the selected OBU type and a command provider. testApi builds a channel from the card
 * number, license and SN typed into the EditTexts, which the cardNo, lisenceNo and sn buttons fill
 * in. Both flows run on the main-handler dispatcher: they ask for location and then storage
 * permission, show a progress dialog, report exceptions in an error dialog and dismiss the
 * progress dialog at the end.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.bluetooth.BluetoothAdapter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.synevik.util.SimpleUtils
import com.solnorix.etc.channel.ChannelOperations
import com.solnorix.etc.channel.CommandProvider
import com.solnorix.etc.channel.ObuChannelFactory
import com.solnorix.etc.channel.bean.ImageRequest
import com.solnorix.etc.channel.util.getStoreId
import com.solnorix.etccommon.helper.setOnClickListenerCoroutine
import com.solnorix.etccommon.helper.showOneBtnTipDialog
import com.solnorix.etccommon.helper.showToast
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcunite.callback.PermissionConstants
import com.solnorix.etcunite.common.MainHandler
import com.solnorix.etcunite.common.awaitPermissionsWithTip
import com.solnorix.obu.ui.R
import com.solnorix.obu.ui.obuopen.base.BaseObuFragment
import com.solnorix.obu.ui.obuopen.ktx.enableBluetooth
import com.solnorix.obu.ui.obuopen.ktx.getBluetoothAdapter
import com.solnorix.obu.ui.obuopen.ktx.listSupportDevice
import com.solnorix.obu.ui.obuopen.ktx.showPhotoSheet
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * obu开启前的测试界面，辅助代码
 */
class ObuTestFragment : BaseObuFragment() {
    // Views of fragment_obu_test, looked up on each use
    private val tvTitle get() = requireView().findViewById<TextView>(R.id.tvTitle)!!
    private val tvRightAction get() = requireView().findViewById<TextView>(R.id.tvRightAction)!!
    private val btnSysInfo get() = requireView().findViewById<TextView>(R.id.btnSysInfo)!!
    private val btnUploadPic1 get() = requireView().findViewById<TextView>(R.id.btnUploadPic1)!!
    private val btn0015Info get() = requireView().findViewById<TextView>(R.id.btn0015Info)!!
    private val btn001BInfo get() = requireView().findViewById<TextView>(R.id.btn001BInfo)!!
    private val random get() = requireView().findViewById<TextView>(R.id.random)!!
    private val cardNo get() = requireView().findViewById<TextView>(R.id.cardNo)!!
    /**
     * etCardNo, etLisenceNo and etSn are the three fields testApi requires to be non-empty before
     * it starts.
     */
    private val etCardNo get() = requireView().findViewById<EditText>(R.id.etCardNo)!!
    private val lisenceNo get() = requireView().findViewById<TextView>(R.id.lisenceNo)!!
    private val etLisenceNo get() = requireView().findViewById<EditText>(R.id.etLisenceNo)!!
    private val sn get() = requireView().findViewById<TextView>(R.id.sn)!!
    private val etSn get() = requireView().findViewById<EditText>(R.id.etSn)!!
    private val carInfo get() = requireView().findViewById<TextView>(R.id.carInfo)!!
    private val release get() = requireView().findViewById<TextView>(R.id.release)!!
    private val active get() = requireView().findViewById<TextView>(R.id.active)!!
    private val disconnect get() = requireView().findViewById<TextView>(R.id.disconnect)!!
    private val connectStatus get() = requireView().findViewById<TextView>(R.id.connectStatus)!!
    private val noSleep get() = requireView().findViewById<TextView>(R.id.noSleep)!!
    private val btnChange get() = requireView().findViewById<TextView>(R.id.btnChange)!!
    private val etVin get() = requireView().findViewById<EditText>(R.id.etVin)!!
    private val etAxleNum get() = requireView().findViewById<EditText>(R.id.etAxleNum)!!
    private val etBizScope get() = requireView().findViewById<EditText>(R.id.etBizScope)!!
    private val btnShowAction get() = requireView().findViewById<TextView>(R.id.btnShowAction)!!
    /**
     * tvInfo receives each action's result string, and btnShowAction toggles whether it is
     * visible.
     */
    private val tvInfo get() = requireView().findViewById<TextView>(R.id.tvInfo)!!


    companion object {
        @JvmStatic
        var TAG = "ObuTestFragment"
    }

    /**
     * Holds the photo picked by btnUploadPic1, and its store id is passed to every change call
     * made by btnChange.
     */
    val imageRequestRoadTransCert: ImageRequest =
            ImageRequest().apply {
                this.typeDesc = "道路运输证"
                this.picType = "PIC_TYPE_ROAD_TRANS_CERT"
            }


    override fun generateLayoutId(): Int {
        return com.solnorix.obu.ui.AppResources.LayoutRes.fragment_obu_test
    }

    override fun setupView(view: View) {
        super.setupView(view)

        // A null adapter shows a dialog that cannot be cancelled and finishes the activity; the
        // return skips the OBU type setup below.
        val mBluetoothAdapter: BluetoothAdapter? = getBluetoothAdapter()
        if (mBluetoothAdapter == null) {
            showOneBtnTipDialog("您的设备不支持蓝牙功能", cancelable = false) {
                activity?.finish()
            }
            return
        }

        // Bluetooth is enabled only while the fragment is attached to an activity.
        activity?.let { activity ->
            activity.enableBluetooth(mBluetoothAdapter)
        }
        // With exactly one supported device that type is set directly; with two or more and a type
        // the view model already supports, nothing changes; otherwise the selector opens.
        val obuType = obuTypeViewModel.obuChannelEnum.listSupportDevice()
        if (obuType.size == 1) {
            //就一种obu的情况直接设置
            obuTypeViewModel.obuType.value = obuType[0]
        } else if (!obuTypeViewModel.isSupportObu()) {
            //无法获取到obu类型的情况下弹出选择框
            selectObu()
        }
    }

    /**
     * 注册监听器
     */
    override fun registerListeners() {
        super.registerListeners()
        // The title and right action are set here because the views exist by the time listeners
        // are registered.
        tvTitle.text = "读取OBU信息"
        tvRightAction.text = "选择设备"
        tvRightAction.visibility = View.VISIBLE
        tvRightAction.setOnClickListener { selectObu() }

        btnSysInfo.setOnClickListener {
            testApdu {
                it.readSysInfo()
            }
        }

        // The coroutine click listener lets showPhotoSheet suspend until a photo is chosen;
        // resetUpload clears the earlier upload state before the new file path replaces it.
        btnUploadPic1.setOnClickListenerCoroutine {
            imageRequestRoadTransCert.resetUpload()
            imageRequestRoadTransCert.filePath =
                    this@ObuTestFragment.showPhotoSheet("transportCert.jpg")
            btnUploadPic1.text = "已选择"
        }

        btn0015Info.setOnClickListener {
            testApdu { channel ->
                SimpleUtils.bytes2hex(channel.getEtcDevice().read0015())
            }
        }
        // Sends two fixed commands in this order on the same device; the first response is
        // discarded and only the second one is hex-encoded and shown.
        btn001BInfo.setOnClickListener {
            testApdu {
                it.getEtcDevice().run {
                    transmitPlain("00A40000021001")
                    SimpleUtils.bytes2hex(transmitPlain("00B214DC1E"))
                }
            }
        }

        random.setOnClickListener {
            testApdu {
                // The value from getApduRandom(4) is shown as it is, with no hex conversion.
                it.getEtcDevice().getApduRandom(4)
            }
        }

        // The card number, license and SN reads each copy their result into the matching EditText,
        // so they are how testApi's required fields get filled.
        cardNo.setOnClickListener {
            testApdu {
                var subStr = it.getCardNo()
                etCardNo.setText(subStr)
                subStr
            }
        }

        lisenceNo.setOnClickListener {
            testApdu {
                val subStr = it.getLicenseNo()
                etLisenceNo.setText(subStr)
                subStr
            }
        }

        sn.setOnClickListener {
            testApdu {
                val subStr = it.getSn()
                etSn.setText(subStr)
                subStr
            }
        }
        // Uses testApi, so it needs the three fields filled, not a selected OBU type.
        carInfo.setOnClickListener {
            testApi {
                it.readObuItem().toString()
            }
        }
        release.setOnClickListener {
            testApi {
                it.reset()
                "发行成功"
            }
        }
        active.setOnClickListener {
            testApi {
                it.release()
                "激活成功"
            }
        }
        disconnect.setOnClickListener {
            // Passing false skips connect(), so disconnect() runs on a newly created channel and
            // the progress text is never switched to reading.
            testApdu(false) {
                it.disconnect()
                "disconnect success"
            }
        }
        connectStatus.setOnClickListener {
            testApdu {
                it.isConnected().toString()
            }
        }
        noSleep.setOnClickListener {
            testApdu {
                // Sends a fixed command through transmitAlt and shows the response as hex.
                SimpleUtils.bytes2hex(it.getEtcDevice().transmitAlt("D130"))
            }
        }
        btnChange.setOnClickListener {
            testApi {
                val vin: String = etVin.text.toString()
                val sn: String = etSn.text.toString()
                // toInt throws NumberFormatException for an empty or non-numeric field, for
                // example an axle value of "abc"; testApi catches it and shows the error dialog
                // before any change call runs.
                val axles: Int = etAxleNum.text.toString().toInt()
                val bizType: Int = etBizScope.text.toString().toInt()
                val syStoredId = imageRequestRoadTransCert.getStoreId()
                // The four change calls run in sequence, so an exception in one skips the ones
                // after it and the success text is not shown.
                it.changeObuParams(vin, axles, bizType, syStoredId)
                it.changeObuInfo(vin, bizType, axles, syStoredId)
                it.changeObuStatus(bizType, axles)
                it.changeObuDetail(sn, vin, bizType, syStoredId)
                "成功"
            }
        }
        btnShowAction.setOnClickListener {
            if (tvInfo.visibility == View.GONE) {
                tvInfo.visibility = View.VISIBLE
            } else {
                tvInfo.visibility = View.GONE
            }
        }

    }

    /**
     * Checks the license, SN and card number fields in that order; the first empty one produces a
     * toast and the method returns without launching anything.
     */
    private fun testApi(callFunction: suspend (channel: ChannelOperations) -> String) {
        if (etLisenceNo.text.isEmpty()) {
            showToast("合同序列号为空")
            return
        }

        val mLicense = etLisenceNo.text.toString()

        if (etSn.text.isEmpty()) {
            showToast("表面编号为空")
            return
        }
        val mSn = etSn.text.toString()

        if (etCardNo.text.isEmpty()) {
            showToast("卡号为空")
            return
        }
        val cardNo: String = etCardNo.text.toString()

        // Launching on the main handler's dispatcher lets the lambda write to views such as tvInfo
        // and the EditTexts directly.
        GlobalScope.launch(MainHandler.handler.asCoroutineDispatcher()) {

            try {

                // The result of the location request is ignored, but refusing storage permission
                // throws, which leads to the error dialog.
                awaitPermissionsWithTip(activity!!, "打开定位权限可以更快连接obu", PermissionConstants.sLocationGroup)
                if (!awaitPermissionsWithTip(activity!!, "打开存储权限才能进行obu读写", PermissionConstants.sStorageGroup)) {
                    throw Exception("请打开存储权限")
                }

                showProgressDig("连接中...")
                val type = obuTypeViewModel.obuChannelEnum
                // The channel is keyed by the typed license, SN and card number rather than by the
                // selected OBU type, so no isSupportObu check is made here.
                val channel = ObuChannelFactory.getValue(activity!!).createChannelForLicense(type, mLicense, mSn, cardNo)
                val connect: ConnectResult = channel.connect()
                // A failed connect shows its message in a toast, dismisses the dialog itself and
                // returns, skipping the dismiss at the end.
                if (ConnectResult.SUCCESS != connect) {
                    showToast(connect.message)
                    this@ObuTestFragment.dismissProgressDig()
                    return@launch
                }

                updateProgressDialog("读卡中...")
                tvInfo.text = callFunction.invoke(channel)

            } catch (e: Exception) {
                e.printStackTrace()
                showErrorDialogNoRetry(e)
            }

            // Runs after a success or after a caught exception.
            this@ObuTestFragment.dismissProgressDig()
        }
    }

    /**
     * 测试Apdu流程:连接读取
     * @param func 读取指令动作
     * @param connectAction 是否先连接，默认连接
     */
    private fun testApdu(connectAction: Boolean = true, func: suspend (channel: ChannelOperations) -> String) {
        // Without a supported OBU type the selector opens and nothing runs; the user has to tap
        // the button again after choosing.
        if (!obuTypeViewModel.isSupportObu()) {
            selectObu()
            return
        }
        GlobalScope.launch(MainHandler.handler.asCoroutineDispatcher()) {
            try {
                awaitPermissionsWithTip(activity!!, "打开定位权限可以更快连接obu", PermissionConstants.sLocationGroup)
                if (!awaitPermissionsWithTip(activity!!, "打开存储权限才能进行obu读写", PermissionConstants.sStorageGroup)) {
                    throw Exception("请打开存储权限")
                }

                showProgressDig("连接中...")

                val channelEnum = obuTypeViewModel.obuChannelEnum
                val obuType = obuTypeViewModel.obuType.value!!

                val channel =
                        ObuChannelFactory.getValue(activity!!).createChannel(channelEnum, obuType, obuOccupyViewModel as CommandProvider)
                // Only the connect path checks the ConnectResult and switches the progress text
                // before running func.
                if (connectAction) {
                    val connect: ConnectResult = channel.connect()
                    if (ConnectResult.SUCCESS != connect) {
                        showToast(connect.message)
                        this@ObuTestFragment.dismissProgressDig()
                        return@launch
                    }
                    updateProgressDialog("读卡中...")
                    tvInfo.text = func.invoke(channel)
                } else {//如果连接函数为false
                    // Runs func on the unconnected channel and keeps the connecting progress text
                    // until the dismiss below.
                    tvInfo.text = func.invoke(channel)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                showErrorDialogNoRetry(e)
            }
            this@ObuTestFragment.dismissProgressDig()
        }
    }
}
