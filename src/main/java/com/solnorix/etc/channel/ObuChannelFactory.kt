/*
 * Builds ChannelOperations objects that pair a vendor OBU device with a regional channel
 * implementation. createChannel and createChannelForCard first get a device for the DeviceEnum
 * from createObuDevice, then let wrapChannel pick the channel class from ObuChannelEnum; the card
 * variant also pins a card number on the device. createChannelForLicense uses no hardware: it
 * builds a TestEtcDevice and joins a per-channel issuer, changer and switcher into a
 * CompositeChannel. Vendor SDK handles are lazy properties of the one singleton, so each is made
 * on first use and then shared by every device built over it. The Juli service instead sits in a
 * mutable field and is replaced when the channel's type value changes.
 */
package com.solnorix.etc.channel

import android.content.Context
import com.android.recharge.ObuInterface
import com.aldaria.etcble.hcb.api.EtcBleClient
import com.aldaria.etcble.sdk.EtcBleSdk
import com.aldaria.gd.hcb.etcble.command.EtcBleClient as GdEtcBleClient
import com.aldaria.lw.etc.f.EtcClient
import com.bluetooth.protocol.CardReader
import com.dratetia.bleapi.BleClient
import com.elterio.bluetooth.BluetoothController
import com.galnoRia.bleapi.ObuManager
import com.garbebex.obusdkguangxi.obu.ObuSdkImpl
import com.lannovio.android_gvbledevicesdk.manage.sdk.GVObuSDK
import com.solnorix.etc.channel.obu.ActivationCommand
import com.solnorix.etc.channel.obu.ActivationChannel
import com.solnorix.etc.channel.obu.ActiveOrderCommand
import com.solnorix.etc.channel.obu.ChangeObuBiz
import com.solnorix.etc.channel.obu.ChangXingObuSwitcher
import com.solnorix.etc.channel.obu.GuangXiObuSwitch
import com.solnorix.etc.channel.obu.LongtongObuSwitch
import com.solnorix.etc.channel.obu.GuangxiObuUpdateChannel
import com.solnorix.etc.channel.obu.JiangsuActivation
import com.solnorix.etc.channel.obu.ObuActivator
import com.solnorix.etc.channel.obu.QiantongObuActivator
import com.solnorix.etc.channel.obu.ObuCardUpdater
import com.solnorix.etc.channel.obu.ObuIssueChannel
import com.solnorix.etc.channel.obu.ObuIssuer
import com.solnorix.etc.channel.obu.QiluObuIssuer
import com.solnorix.etc.channel.obu.ObuSanqinActivator
import com.solnorix.etc.channel.obu.ObuSwitch
import com.solnorix.etc.channel.obu.ObuSwitchChange
import com.solnorix.etc.channel.obu.ObuSwitchDefault
import com.solnorix.etc.channel.obu.ObuSwitchJiangsu
import com.solnorix.etc.channel.obu.ObuSwitchTask
import com.solnorix.etc.channel.obu.UnsupportedChangeObuBiz
import com.solnorix.etcdevice.brand.aitesi.AiTeSiObuDevice
import com.solnorix.etcdevice.brand.aitesi.GxAiTeSiObuDevice
import com.solnorix.etcdevice.brand.aitesi.QtAiTeSiObuDevice
import com.solnorix.etcdevice.brand.aldaria.AldariaDevice
import com.solnorix.etcdevice.brand.aldaria.AldariaMbEtcDevice
import com.solnorix.etcdevice.brand.aldaria.AldariaDeviceConnector
import com.solnorix.etcdevice.brand.aldaria.AldariaGdObuDevice
import com.solnorix.etcdevice.brand.chenggu.ChengGuDevice
import com.solnorix.etcdevice.brand.chenggu.ChengGuObuReader
import com.solnorix.etcdevice.brand.jingyi.obu.JingyiObuConnector
import com.solnorix.etcdevice.brand.jingyi.reader.JinYiObuReader
import com.solnorix.etcdevice.brand.juli.JuliObuDevice
import com.solnorix.etcdevice.brand.woqi.WoqiObuDevice
import com.solnorix.etcdevice.device.EtcCardDevice
import com.solnorix.etcdevice.device.TestEtcDevice
import com.solnorix.etcdevice.device.wrapper.ApduLoggingDevice
import com.solnorix.etcdevice.device.wrapper.CachedInfoDevice
import com.solnorix.etcdevice.device.wrapper.EtcDeviceAdapter
import com.solnorix.etcdevice.device.wrapper.FixedCardNoDevice
import com.solnorix.etcunite.common.SingletonHolder

/**
 * The constructor is private, so instances come only through the companion, and only the
 * application context is kept, so a passed Activity is not held by the long-lived factory.
 */
class ObuChannelFactory private constructor(context: Context) {
    val appContext: Context = context.applicationContext

    companion object : SingletonHolder<ObuChannelFactory, Context>(::ObuChannelFactory)

    /**
     * initialize() runs once, on the first access, which is the first JINYI_OBU device creation.
     */
    private val obuInterface: ObuInterface by lazy {
        ObuInterface(appContext).apply { initialize() }
    }
    private val gvObuSdk: GVObuSDK by lazy { GVObuSDK().apply { initialize(appContext) } }

    private val aldariaBleApi: EtcBleSdk by lazy { EtcBleSdk.getInstance(appContext) }
    private val gxAldariaBleApi: EtcBleClient by lazy { EtcBleClient.getInstance(appContext) }
    private val gdAldariaBleApi: GdEtcBleClient by lazy { GdEtcBleClient.getInstance(appContext) }
    private val mbEtcClient: EtcClient by lazy { EtcClient.getInstance(appContext) }
    /**
     * setContext is applied once, when the client is first fetched, and is not repeated for later
     * devices.
     */
    private val chengguObuManager: BleClient by lazy {
        BleClient.getInstance().apply {
            setContext(appContext)
        }
    }
    private val chengguGdObu: ObuManager by lazy { ObuManager.getInstance() }
    private val woqiObuApi: ObuSdkImpl by lazy { ObuSdkImpl.create(appContext) }
    private val aitesiGdController: BluetoothController by lazy { BluetoothController.getInstance() }
    private val sdkInstance: CardReader by lazy { CardReader.getInstance() }
    /**
     * Touching this property also forces sdkInstance.
     */
    private val aitesiObuDevice by lazy { QtAiTeSiObuDevice(appContext, sdkInstance) }

    /**
     * Cached Juli service together with the type value it was built with. A juliChannelType of 0
     * only occurs while juliChannel is still null.
     */
    private var juliChannel: jl.obu.com.obu.app.sdk.ObuSdkService? = null
    private var juliChannelType: Int = 0;

    /**
     * Every device is wrapped in ApduLoggingDevice and then CachedInfoDevice, so callers only ever
     * see the EtcCardDevice interface.
     */
    private fun createObuDevice(obuChannelEnum: ObuChannelEnum, deviceEnum: DeviceEnum): EtcCardDevice {
        // Each branch yields the raw vendor device. Wrapping happens once, after the when.
        val actualDevice = when (deviceEnum) {
            DeviceEnum.JINYI_OBU -> {
                // JinYiObuReader is an EtcDevice; the adapter hands it on as an EtcCardDevice.
                EtcDeviceAdapter(JinYiObuReader(obuInterface))
            }
            DeviceEnum.JINYI_OBU_4401 -> {
                JingyiObuConnector(gvObuSdk)
            }

            DeviceEnum.ALDARIA_OBU -> {
                AldariaDeviceConnector(aldariaBleApi)
            }
            DeviceEnum.ALDARIA_OBU_GUANGXI -> {
                // The Guangxi Aldaria device takes the channel code, so one shared API object serves
                // every channel.
                AldariaDevice(
                    gxAldariaBleApi,
                    obuChannelEnum.code
                )
            }
            DeviceEnum.ALDARIA_OBU_4401 -> {
                AldariaGdObuDevice(gdAldariaBleApi)
            }
            // Both MBETC variants share one device class and the same lazily created client.
            DeviceEnum.ALDARIA_OBU_MBETC, DeviceEnum.ALDARIA_OBU_MBETC_V2 -> {
                AldariaMbEtcDevice(mbEtcClient)
            }

            DeviceEnum.CHENGGU_OBU -> {
                ChengGuObuReader(chengguObuManager)
            }
            DeviceEnum.CHENGGU_OBU_4401 -> {
                ChengGuDevice(chengguGdObu)
            }

            DeviceEnum.WOQI_OBU_GUANGXI -> {
                WoqiObuDevice(woqiObuApi)
            }

            DeviceEnum.JULI_OBU -> {
                // 聚利SDK按渠道区分的类型值
                val juliType = when (obuChannelEnum) {
                    ObuChannelEnum.Qilu -> 1320
                    ObuChannelEnum.Sanqin, ObuChannelEnum.Sutong -> 1310
                    ObuChannelEnum.Guangxi -> 1312
                    ObuChannelEnum.Qiantong -> 1360
                    else -> throw Exception("当前设备不支持" + obuChannelEnum.cardName)

                }
                // A new service is built when none exists or the type differs. For example, Qilu
                // builds one with 1320, then Sutong needs 1310 and builds another, then Sanqin
                // also maps to 1310 and reuses it.
                juliChannel = if (juliChannel==null || juliType != juliChannelType) {
                    jl.obu.com.obu.app.sdk.ObuSdkService(appContext, juliType)
                } else {
                    juliChannel
                }
                juliChannelType = juliType

                // The !! cannot fail here, because the else branch above is only taken when
                // juliChannel is already non-null.
                JuliObuDevice(
                    juliChannel!!
                ) // 不同通道使用不同的device
            }
            // A new device object is built on each call, from the context alone.
            DeviceEnum.AITESI_OBU_GUANGXI -> {
                GxAiTeSiObuDevice(appContext)
            }
            // This returns the same lazily created instance on every call, while the Guangxi
            // device is new each time.
            DeviceEnum.AITESI_OBU_QIANTONG -> {
                aitesiObuDevice
            }
            DeviceEnum.AITESI_OBU_4401 -> {
                // Each call builds a new device, but all of them share the one lazily fetched
                // controller.
                AiTeSiObuDevice(appContext, aitesiGdController)
            }

            // UNKNOWN is what getSavedDeviceType returns for a missing or unrecognized stored value.
            // The devices of the other two wait for SDK classes the tree does not hold (README).
            DeviceEnum.UNKNOWN, DeviceEnum.JINYI_OBU_9901,
            DeviceEnum.CHENGGU_OBU_SHANDONG -> throw Exception("不支持的设备类型 ${deviceEnum.desc}")
        }
        // Logging sits directly around the vendor device, and the caching layer is outermost.
        return CachedInfoDevice(ApduLoggingDevice(actualDevice))
    }

    /**
     * Like createChannel, but FixedCardNoDevice goes on top of the cached, logged device with the
     * given cardNo. An unsupported device type throws before any channel is built.
     */
    fun createChannelForCard(
        cardNo: String,
        obuChannelEnum: ObuChannelEnum,
        deviceEnum: DeviceEnum,
        commandProvider: CommandProvider?,
    ): ChannelOperations {
        val device = FixedCardNoDevice(createObuDevice(obuChannelEnum, deviceEnum), cardNo)
        return wrapChannel(obuChannelEnum, device, commandProvider)
    }

    fun createChannel(
        obuChannelEnum: ObuChannelEnum,
        deviceEnum: DeviceEnum,
        commandProvider: CommandProvider?,
    ): ChannelOperations {
        val device = createObuDevice(obuChannelEnum, deviceEnum)
        return wrapChannel(obuChannelEnum, device, commandProvider)
    }

    /**
     * Channels missing from the when below throw, so a new ObuChannelEnum value needs a branch
     * here before it can be used.
     */
    private fun wrapChannel(
        obuChannelEnum: ObuChannelEnum,
        etcDevice: EtcCardDevice,
        commandProvider: CommandProvider?,
    ): ChannelOperations {
        val channel = when (obuChannelEnum) {
            ObuChannelEnum.Sutong -> SutongChannel(etcDevice)
            ObuChannelEnum.Longtong -> LongtongChannel(etcDevice)
            ObuChannelEnum.MBSutong -> MBSutongChannel(etcDevice)
            ObuChannelEnum.Qiantong -> QiantongChannel(etcDevice)
            ObuChannelEnum.Yuetong -> DefaultObuChannel(etcDevice)
            ObuChannelEnum.Guangxi -> GuangxiObuChannel(etcDevice)
            ObuChannelEnum.Qilu -> QiluChannel(etcDevice)
            // Only Sanqin uses commandProvider, and it fails if commandProvider is null. Other
            // channels ignore it.
            ObuChannelEnum.Sanqin -> CmdChannel(
                etcDevice,
                commandProvider ?: throw Exception("未提供指令")
            )
            ObuChannelEnum.ChangXing -> EtcChannel(etcDevice)
            else -> throw Exception("不支持的渠道类型 ${obuChannelEnum.cardName}");
        }

        return channel
    }

    @Throws(Throwable::class)
    fun createChannelForLicense(
        obuChannelEnum: ObuChannelEnum,
        lisenceNo: String,
        sn: String,
        cardNo: String,
    ): ChannelOperations {
        // The one test device is shared by the issuer, the changer and the switcher built below.
        val device = TestEtcDevice(lisenceNo, sn, cardNo)
        // Sanqin gets a fresh SanqinCommandSet here, unlike wrapChannel, where it depends on the
        // caller's commandProvider.
        val issuer = when (obuChannelEnum) {
            ObuChannelEnum.Sutong -> JiangsuActivation(device)
            ObuChannelEnum.Guangxi -> ObuIssueChannel(device, obuChannelEnum)
            ObuChannelEnum.Qilu -> QiluObuIssuer(device)
            ObuChannelEnum.Sanqin -> ObuSanqinActivator(device, SanqinCommandSet())
            ObuChannelEnum.Longtong -> ActivationChannel(device)
            ObuChannelEnum.Qiantong -> QiantongObuActivator(device)
            ObuChannelEnum.Yuetong -> ObuActivator(device)
            ObuChannelEnum.MBSutong -> ActiveOrderCommand(device)
            ObuChannelEnum.ChangXing -> ActivationCommand(device)
            else -> throw Exception("不支持的渠道类型 ${obuChannelEnum.cardName}");
        }
        // Only Guangxi and Qilu support info changes. Other channels get UnsupportedChangeObuBiz.
        val changer = when (obuChannelEnum) {
            ObuChannelEnum.Guangxi -> GuangxiObuUpdateChannel(device, obuChannelEnum)
            ObuChannelEnum.Qilu -> ObuCardUpdater(device, obuChannelEnum)
            else -> UnsupportedChangeObuBiz()
        }
        // Channels not listed here (Qilu, Sanqin, Yuetong) get ObuSwitchDefault.
        val switcher = when (obuChannelEnum) {
            ObuChannelEnum.Sutong -> ObuSwitchJiangsu(device)
            ObuChannelEnum.Guangxi -> GuangXiObuSwitch(device)
            ObuChannelEnum.Longtong -> LongtongObuSwitch(device)
            ObuChannelEnum.Qiantong -> ObuSwitchTask(device)
            ObuChannelEnum.MBSutong -> ObuSwitchChange(device)
            ObuChannelEnum.ChangXing -> ChangXingObuSwitcher(device)
            else -> ObuSwitchDefault()
        }
        // An unsupported channel has already thrown in the issuer step, so this point is only
        // reached for the nine listed channels.
        return CompositeChannel(device, issuer, changer, switcher)
    }
}
