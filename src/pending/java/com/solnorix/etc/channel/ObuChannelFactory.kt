package com.solnorix.etc.channel

import android.content.Context
import com.android.recharge.ObuInterface
import com.dratetia.bleapi.BleClient
import com.dratetia.newbluetoothapi.b
import com.bluetooth.protocol.CardReader
import com.solnorix.etc.channel.obu.ChangeObuGuangxi
import com.solnorix.etc.channel.obu.ChangeObuQilu
import com.solnorix.etc.channel.obu.ObuOpener
import com.solnorix.etc.channel.obu.OpenObuHeiLongJiang
import com.solnorix.etc.channel.obu.OpenObuJiangsu
import com.solnorix.etc.channel.obu.OpenObuQilu
import com.solnorix.etc.channel.obu.OpenObuQiantong
import com.solnorix.etc.channel.obu.OpenObuSanqin
import com.solnorix.etc.channel.obu.SwitchObuDefault
import com.solnorix.etc.channel.obu.SwitchObuJiangsu
import com.solnorix.etc.channel.obu.UnsupportedObuInfoChanger
import com.solnorix.etcdevice.brand.aitesi.QtAiTeSiObuDevice
import com.solnorix.etcdevice.brand.aitesi.GxAiTeSiDeviceObuReader
import com.solnorix.etcdevice.brand.chenggu.ChengGuObuReader
import com.solnorix.etcdevice.brand.chenggu.ChengGuObuReader2
import com.solnorix.etcdevice.brand.jingyi.reader.JinYiObuReader
import com.solnorix.etcdevice.brand.juli.JuliObuReader
import com.solnorix.etcdevice.brand.aldaria.GxAldaRiaDeviceObuReader
import com.solnorix.etcdevice.brand.aldaria.AldaRiaDeviceObuReader
import com.solnorix.etcdevice.brand.woqi.WoQiObuReader
import com.solnorix.etcdevice.device.EtcDevice
import com.solnorix.etcdevice.device.TestEtcDevice
import com.solnorix.etcdevice.device.wrapper.CardEtcDevice
import com.solnorix.etcdevice.device.wrapper.EtcDeviceAdapter
import com.solnorix.etcdevice.device.wrapper.EtcDeviceProxy
import com.solnorix.etcunite.common.SingletonHolder

/**
 * Only the application context is kept, so the singleton never holds on to an Activity.
 */
class ObuChannelFactory private constructor(context: Context) {
    val appContext: Context = context.applicationContext

    companion object : SingletonHolder<ObuChannelFactory, Context>(::ObuChannelFactory)

    /**
     * Each vendor SDK object is built and initialized on first use of that brand, then shared by
     * every channel this singleton creates.
     */
    private val obuInterface: ObuInterface by lazy {
        ObuInterface(appContext).apply { initialize() }
    }

    private val aldariaBleApi: com.aldaria.etcble.connect.BleManager by lazy { com.aldaria.etcble.connect.BleManager.getInstance(appContext) }
    private val gxAldariaBleApi: com.aldaria.etcble.hcb.api.EtcBleClient by lazy { com.aldaria.etcble.hcb.api.EtcBleClient.getInstance(appContext) }
    private val chengguObuManager: BleClient by lazy {
        BleClient.getInstance().apply {
            setContext(appContext)
        }
    }
    private val qiluBluetoothHandler: b by lazy {
        b.a().apply { a(appContext) }
    }
    private val woqiObuApi: com.garbebex.obusdkguangxi.obu.ObuSdkImpl by lazy {
        com.garbebex.obusdkguangxi.obu.ObuSdkImpl.create(appContext)
    }
    private val sdkInstance: CardReader by lazy { CardReader.getInstance() }
    private val aitesiObuDevice by lazy { QtAiTeSiObuDevice(appContext, sdkInstance) }

    private var juliChannel: jl.obu.com.obu.app.sdk.ObuSdkService? = null
    private var juliChannelType: Int = 0;

    /**
     * Every reader is wrapped in EtcDeviceAdapter and then EtcDeviceProxy, so callers only ever
     * see the EtcDevice interface.
     */
    private fun createObuDevice(obuChannelEnum: ObuChannelEnum, deviceEnum: DeviceEnum): EtcDevice {
        val actualDevice = when (deviceEnum) {
            DeviceEnum.JINYI_OBU -> {
                JinYiObuReader(obuInterface)
            }

            DeviceEnum.ALDARIA_OBU -> {
                AldaRiaDeviceObuReader(aldariaBleApi)
            }
            DeviceEnum.ALDARIA_OBU_GUANGXI -> {
                // The Guangxi Aldaria reader takes the channel code, so one shared API object serves
                // every channel.
                GxAldaRiaDeviceObuReader(
                    gxAldariaBleApi,
                    obuChannelEnum.code
                )
            }

            DeviceEnum.CHENGGU_OBU -> {
                ChengGuObuReader(chengguObuManager)
            }
            DeviceEnum.CHENGGU_OBU_SHANDONG -> {
                ChengGuObuReader2(qiluBluetoothHandler)
            }

            DeviceEnum.WOQI_OBU_GUANGXI -> {
                WoQiObuReader(woqiObuApi)
            }

            DeviceEnum.JULI_OBU -> {
                // 聚利SDK按渠道区分的类型值
                val juliType = when (obuChannelEnum) {
                    // Channels without a type value throw here, before the cached Juli channel is
                    // touched.
                    ObuChannelEnum.Qilu -> 1320
                    ObuChannelEnum.Sanqin, ObuChannelEnum.Sutong -> 1310
                    ObuChannelEnum.Guangxi -> 1312
                    ObuChannelEnum.Qiantong -> 1360
                    else -> throw Exception("当前设备不支持" + obuChannelEnum.getCardName())

                }
                // Only one Juli channel is kept. It is reused when the type matches the previous
                // call and replaced otherwise. For example, Sanqin then Sutong both map to 1310
                // and share one instance, while a following Qilu call (1320) builds a new one.
                juliChannel = if (juliChannel==null || juliType != juliChannelType) {
                    jl.obu.com.obu.app.sdk.ObuSdkService(appContext, juliType)
                } else {
                    juliChannel
                }
                juliChannelType = juliType

                JuliObuReader(
                    juliChannel!!
                ) // 不同通道使用不同的device
            }
            DeviceEnum.AITESI_OBU_GUANGXI -> {
                GxAiTeSiDeviceObuReader(appContext)
            }
            // This returns the same lazily created instance on every call, while the Guangxi
            // reader is new each time.
            DeviceEnum.AITESI_OBU_QIANTONG -> {
                aitesiObuDevice
            }

            // UNKNOWN is what loadDeviceType returns for a missing or unrecognized stored value.
            DeviceEnum.UNKNOWN -> throw Exception("不支持的设备类型 ${deviceEnum.desc}")
        }
        return EtcDeviceProxy(EtcDeviceAdapter(actualDevice))
    }

    fun createChannelForCard(
        cardNo: String,
        obuChannelEnum: ObuChannelEnum,
        deviceEnum: DeviceEnum,
        commandSet: CommandSet?,
    ): ObuChannel {
        // The card number is bound by wrapping the device, and the channel type is still chosen by
        // obuChannelEnum.
        val device = CardEtcDevice(createObuDevice(obuChannelEnum, deviceEnum), cardNo)
        return wrapChannel(obuChannelEnum, device, commandSet)
    }

    fun createChannel(
        obuChannelEnum: ObuChannelEnum,
        deviceEnum: DeviceEnum,
        commandSet: CommandSet?,
    ): ObuChannel {
        val device = createObuDevice(obuChannelEnum, deviceEnum)
        return wrapChannel(obuChannelEnum, device, commandSet)
    }

    private fun wrapChannel(
        obuChannelEnum: ObuChannelEnum,
        etcDevice: EtcDevice,
        commandSet: CommandSet?,
    ): ObuChannel {
        val channel = when (obuChannelEnum) {
            ObuChannelEnum.Sutong -> FullObuChannel(etcDevice)
            ObuChannelEnum.Guangxi -> GuangxiObuChannel(etcDevice)
            ObuChannelEnum.Qilu -> QiluObuChannel(etcDevice)
            // Only Sanqin uses commandSet, and it fails if commandSet is null. Other channels
            // ignore it.
            ObuChannelEnum.Sanqin -> CmdObuChannel(
                etcDevice,
                commandSet ?: throw Exception("未提供指令")
            )
            ObuChannelEnum.Qiantong -> SwitchObuChannel(etcDevice)
            ObuChannelEnum.Longtong -> OpenObuChannel(etcDevice)
            else -> throw Exception("不支持的渠道类型 ${obuChannelEnum.getCardName()}");
        }

        return channel
    }

    @Throws(Throwable::class)
    fun createChannelForLicense(
        obuChannelEnum: ObuChannelEnum,
        lisenceNo: String,
        sn: String,
        cardNo: String,
    ): ObuChannel {
        // No hardware reader is involved here. The device is built only from the license number,
        // sn and card number.
        val device = TestEtcDevice(lisenceNo, sn, cardNo)
        val issuer = when (obuChannelEnum) {
            ObuChannelEnum.Sutong -> OpenObuJiangsu(device)
            ObuChannelEnum.Guangxi -> ObuOpener(device, obuChannelEnum)
            ObuChannelEnum.Qilu -> OpenObuQilu(device)
            // Sanqin always gets a fresh SanqinCommandSet here instead of one supplied by the
            // caller.
            ObuChannelEnum.Sanqin -> OpenObuSanqin(device, SanqinCommandSet())
            ObuChannelEnum.Longtong -> OpenObuHeiLongJiang(device)
            ObuChannelEnum.Qiantong -> OpenObuQiantong(device)
            else -> throw Exception("不支持的渠道类型 ${obuChannelEnum.getCardName()}");
        }
        // Only Guangxi and Qilu support info changes. Other channels get
        // UnsupportedObuInfoChanger.
        val changer = when (obuChannelEnum) {
            ObuChannelEnum.Guangxi -> ChangeObuGuangxi(device, obuChannelEnum)
            ObuChannelEnum.Qilu -> ChangeObuQilu(device, obuChannelEnum)
            else -> UnsupportedObuInfoChanger()
        }
        // Only Sutong has its own switcher. All others use SwitchObuDefault.
        val switcher = when (obuChannelEnum) {
            ObuChannelEnum.Sutong -> SwitchObuJiangsu(device)
            else -> SwitchObuDefault()
        }
        return DelegatingObuChannel(device, issuer, changer, switcher)
    }
}
