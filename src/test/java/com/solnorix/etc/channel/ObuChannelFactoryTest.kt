/*
 * Builds OBU channels through ObuChannelFactory and runs connect, read, activation, issue, switch
 * and vehicle-data jobs against simulated OBUs wrapping one SimCard, with an in-process Backend
 * holding server records. Channel calls are suspend functions, so onWorker runs each inside
 * runBlocking on the main-looper worker, and failureOf unwraps the ExecutionException the worker
 * raises. Each job test advertises its OBU, creates a channel, connects, performs the job, then
 * checks the ESAM through direct APDUs and the backend store, and disconnects itself, as the
 * readers are shared across the process.
 */
package com.solnorix.etc.channel

import android.content.ComponentName
import backend.Backend
import com.aldaria.etcble.hcb.api.EtcBleClient
import com.aldaria.etcble.hcb.constants.BleCommonConstants
import com.lannovio.android_gvbledevicesdk.manage.service.BluetoothService
import com.solnorix.devicesim.JuliObu
import com.solnorix.devicesim.MainLooperWorker
import com.solnorix.devicesim.SimCard
import com.solnorix.devicesim.SimObu
import com.solnorix.devicesim.WanjiObu
import com.solnorix.etc.channel.bean.ImageRequest
import com.solnorix.etc.channel.bean.ObuSwitchItem
import com.solnorix.etc.ktx.ChannelTask
import com.solnorix.etcdevice.brand.aitesi.QtAiTeSiObuDevice
import com.solnorix.etcdevice.brand.aldaria.GxAldaRiaDeviceObuReader
import com.solnorix.etcdevice.device.ConnectResult
import com.solnorix.etcunite.UniteConfig
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import java.util.concurrent.ExecutionException
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * OBU jobs through the factory the OBU screens call, against simulated OBUs and the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ObuChannelFactoryTest {
    /**
     * Started in setUp and stopped in tearDown; tests seed and read its store by keys such as
     * "obuItem:", "obu:" and "carType:".
     */
    private lateinit var backend: Backend
    /**
     * The simulated card behind every OBU in a test; esamApdu and iccApdu on it see what the
     * channel wrote.
     */
    private val card = SimCard()

    @Before
    fun setUp() {
        backend = Backend.start()
        // Channel jobs are created through this factory, so it is set before any channel is built.
        UniteConfig.getInstance().taskFactory = ::ChannelTask
        // the AiTeSi OBU takes one connect per 5 s for the whole process: this test's connect is its first
        ReflectionHelpers.setStaticField(QtAiTeSiObuDevice::class.java, "lastCardTime", 0L)
    }

    @After
    fun tearDown() {
        // Only the backend is stopped here; links are closed by each test's own disconnect.
        backend.stop()
    }

    /**
     * A suspend block cannot run on the worker directly, so runBlocking wraps it and its result or
     * exception comes back through MainLooperWorker.call.
     */
    private fun <T> onWorker(block: suspend () -> T): T = MainLooperWorker.call { runBlocking { block() } }

    /**
     * Failures raised on the worker arrive wrapped in ExecutionException and are unwrapped to
     * their cause; other exceptions are returned as they are. The AssertionError thrown on success
     * is an Error, so neither catch takes it and the test fails.
     */
    private fun failureOf(block: () -> Unit): Throwable = try {
        block()
        throw AssertionError("no failure")
    } catch (e: ExecutionException) {
        e.cause!!
    } catch (e: Exception) {
        e
    }

    @Test
    fun factoryBuildsTheChannelPerProvinceAndRefusesWhatItCannotBuild() {
        // The factory is obtained per application, so every test uses the same kind of instance
        // through getValue.
        val factory = ObuChannelFactory.getValue(RuntimeEnvironment.getApplication())
        assertTrue(factory.createChannel(ObuChannelEnum.Qilu, DeviceEnum.JULI_OBU, null) is QiluChannel)
        assertTrue(factory.createChannel(ObuChannelEnum.Guangxi, DeviceEnum.JULI_OBU, null) is GuangxiObuChannel)
        // Sanqin runs on the caller's command set
        assertEquals("未提供指令", failureOf { factory.createChannel(ObuChannelEnum.Sanqin, DeviceEnum.JULI_OBU, null) }.message)
        // the Juli SDK has no type value for Yuetong; JinYi 9901's SDK is not in the tree; ZheTong has no channel
        assertEquals("当前设备不支持粤通卡",
            failureOf { factory.createChannel(ObuChannelEnum.Yuetong, DeviceEnum.JULI_OBU, null) }.message)
        // Only the prefix is compared, as the rest of the message varies with the device.
        assertTrue(failureOf { factory.createChannel(ObuChannelEnum.MBSutong, DeviceEnum.JINYI_OBU_9901, null) }.message!!
            .startsWith("不支持的设备类型"))
        assertEquals("不支持的渠道类型 浙通卡",
            failureOf { factory.createChannel(ObuChannelEnum.ZheTong, DeviceEnum.AITESI_OBU_QIANTONG, null) }.message)
        // only Guangxi and Qilu change vehicle data
        val sutong = factory.createChannelForLicense(ObuChannelEnum.Sutong, "SU A12345", "SN-1", card.cardNo())
        assertEquals("暂不支持变更信息",
            failureOf { onWorker { sutong.changeObuInfo("LSVAU2180N2123456", null, 2, null) } }.message)
    }

    @Test
    fun yuetongChannelReadsCardAndEsamThroughTheWanjiGuangdongObu() {
        // The reference is kept because the serial the channel reports is the OBU's own
        // serialNumber, not the ESAM serial.
        val obu = WanjiObu("WJ-GD-01", "00:11:22:33:88:02", card, true).apply { startAdvertising() }
        val channel = ObuChannelFactory.getValue(RuntimeEnvironment.getApplication())
            .createChannel(ObuChannelEnum.Yuetong, DeviceEnum.ALDARIA_OBU_4401, null)
        // Yuetong on this device type is served by the default channel rather than a province
        // channel.
        assertTrue(channel is DefaultObuChannel)

        assertEquals(ConnectResult.SUCCESS, onWorker { channel.connect() })
        assertEquals(card.cardNo(), onWorker { channel.getCardNo() })
        // readSerialNo answers with the ESAM serial in contactNo, while getSn below gives the
        // device serial.
        assertEquals(card.esamSerial(), onWorker { channel.readSerialNo() }.contactNo)
        assertEquals(obu.serialNumber(), onWorker { channel.getSn() })
        onWorker { channel.disconnect() }
    }

    @Test
    fun wanjiGuangxiObuReadsItsEsamOnAnyOtherChannel() {
        WanjiObu("WJ-HCB-02", "00:11:22:33:88:03", card, true).startAdvertising()
        // the Wanji client keeps its connected flag after an earlier test's disconnect in this process
        BleCommonConstants.connected = false
        val app = RuntimeEnvironment.getApplication()
        val channel = ObuChannelFactory.getValue(app)
            .createChannel(ObuChannelEnum.Sutong, DeviceEnum.ALDARIA_OBU_GUANGXI, null)
        assertEquals(ConnectResult.SUCCESS, onWorker { channel.connect() })

        // On this Guangxi device getSn answers with the ESAM serial even though the channel was
        // built for Sutong.
        assertEquals(card.esamSerial(), onWorker { channel.getSn() })
        // A reader built straight on the EtcBleClient singleton shares the channel's link and
        // reads the same ESAM serial.
        assertEquals(card.esamSerial(), onWorker { GxAldaRiaDeviceObuReader(EtcBleClient.getInstance(app), "3201").readInfo() })
        onWorker { channel.disconnect() }
    }

    @Test
    fun sutongChannelReadsCardAndEsamThroughTheJinYiObu() {
        val app = RuntimeEnvironment.getApplication()
        // the system's part of binding the JinYi SDK's service
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BluetoothService::class.java),
            Robolectric.setupService(BluetoothService::class.java).onBind(null))
        SimObu("GV_SIM02", "00:11:22:33:44:9A", card, SimObu.Link.AIRSYNC, true).startAdvertising()
        val channel = ObuChannelFactory.getValue(app).createChannel(ObuChannelEnum.Sutong, DeviceEnum.JINYI_OBU, null)

        assertEquals(ConnectResult.SUCCESS, onWorker { channel.connect() })
        assertEquals(card.cardNo(), onWorker { channel.getCardNo() })
        assertEquals(card.esamSerial(), onWorker { channel.readSerialNo() }.contactNo)
        onWorker { channel.disconnect() }
    }

    @Test
    fun qiantongActivationIsRefusedWithoutTheFrontPicture() {
        // Same ESAM preparation as the activation test below, so the only difference between the
        // two is the missing front-picture upload.
        card.esamApdu("00A40000023F00")
        card.esamApdu("04D6811A050000000000")
        SimObu("AT-QT02", "00:11:22:33:44:89", card, SimObu.Link.FF17, false).startAdvertising()
        val channel = ObuChannelFactory.getValue(RuntimeEnvironment.getApplication())
            .createChannel(ObuChannelEnum.Qiantong, DeviceEnum.AITESI_OBU_QIANTONG, null)
        assertEquals(ConnectResult.SUCCESS, onWorker { channel.connect() })

        // release without any uploaded picture fails, and the message names the front picture.
        val error = failureOf { onWorker { channel.release() } }
        assertTrue(error.message, error.message!!.contains("车头照"))
        // The ESAM still answers 009000 here, where a completed activation answers 019000.
        assertEquals("009000", card.esamApdu("00B0811A01"))
        // Either no OBU record was created or it was not moved to ACTIVATED.
        val obu = backend.store()["obu:" + onWorker { channel.getSn() }] as Map<*, *>?
        assertTrue(obu == null || obu["obuStatus"] != "ACTIVATED")
        // the readers are one per process: the link goes down for the tests after this one
        onWorker { channel.disconnect() }
    }

    @Test
    fun qiantongChannelReadsIdentityAndActivatesThroughTheServerSteps() {
        // the ESAM starts not activated
        card.esamApdu("00A40000023F00")
        card.esamApdu("04D6811A050000000000")
        SimObu("AT-QT01", "00:11:22:33:44:88", card, SimObu.Link.FF17, false).startAdvertising()
        val channel = ObuChannelFactory.getValue(RuntimeEnvironment.getApplication())
            .createChannel(ObuChannelEnum.Qiantong, DeviceEnum.AITESI_OBU_QIANTONG, null)

        assertEquals(ConnectResult.SUCCESS, onWorker { channel.connect() })
        assertEquals(card.cardNo(), onWorker { channel.getCardNo() })
        assertEquals(card.esamSerial(), onWorker { channel.readSerialNo() }.contactNo)
        // Before release the status reads "00".
        assertEquals("00", onWorker { channel.readSerialNo() }.activeStatus)

        // Only the front picture, type PIC_TYPE_45, is uploaded; the release then goes through.
        val front = ImageRequest().apply {
            picType = "PIC_TYPE_45"
            storeId = "IMG-FRONT"
        }
        onWorker { channel.uploadImages(listOf(front)) }
        // Release runs the server steps: the ESAM then answers 019000 and the backend marks the
        // OBU, keyed by its ESAM serial, as ACTIVATED.
        onWorker { channel.release() }

        assertEquals("019000", card.esamApdu("00B0811A01"))
        val obu = backend.store()["obu:" + card.esamSerial()] as Map<*, *>
        assertEquals("ACTIVATED", obu["obuStatus"])
        onWorker { channel.disconnect() }
    }

    @Test
    fun sanqinActivationWritesTheServersCommandIntoTheObu() {
        // the ESAM starts not activated
        card.esamApdu("00A40000023F00")
        card.esamApdu("04D6811A050000000000")
        JuliObu("JL-SQ-01", "00:11:22:33:55:21", card, JuliObu.Profile.SANQIN, false).startAdvertising()
        val channel = ObuChannelFactory.getValue(RuntimeEnvironment.getApplication())
            .createChannel(ObuChannelEnum.Sanqin, DeviceEnum.JULI_OBU, SanqinCommandSet())
        assertEquals(ConnectResult.SUCCESS, onWorker { channel.connect() })

        onWorker { channel.release() }

        assertEquals("019000", card.esamApdu("00B0811A01"))
        assertEquals("ACTIVATED", (backend.store()["obu:" + onWorker { channel.getSn() }] as Map<*, *>)["obuStatus"])
        onWorker { channel.disconnect() }
    }

    /** the ESAM vehicle file's plate bytes, as GBK text */
    private fun vehicleFilePlate(length: Int): String {
        // The two selects must precede the read. dropLast(4) strips the two-byte status word from
        // the hex answer before GBK decoding; with length 8, a plate such as 鲁B54321 fits as two
        // bytes for the first character plus six single bytes.
        card.esamApdu("00A4000002DF01")
        card.esamApdu("00A4000002EF01")
        return String(SimCard.hex(card.esamApdu("00B08100%02X".format(length)).dropLast(4)), charset("GBK"))
    }

    @Test
    fun qiluIssueWritesThePlateOfTheValidatedCardIntoTheObu() {
        // The card number is given explicitly rather than taken from the SimCard;
        // createChannelForCard looks up the vehicle record under this number.
        val cardNo = "37011801220000004567"
        backend.store()["obuItem:$cardNo"] = mapOf("vanNumber" to "鲁B54321")
        JuliObu("JL-QILU-03", "00:11:22:33:55:03", card, JuliObu.Profile.QILU, false).startAdvertising()
        val channel = ObuChannelFactory.getValue(RuntimeEnvironment.getApplication())
            .createChannelForCard(cardNo, ObuChannelEnum.Qilu, DeviceEnum.JULI_OBU, null)
        assertEquals(ConnectResult.SUCCESS, onWorker { channel.connect() })

        // reset writes the plate from the backend record into the ESAM vehicle file and leaves the
        // server's OBU record RELEASED.
        onWorker { channel.reset() }

        assertEquals("鲁B54321", vehicleFilePlate(8))
        assertEquals("RELEASED", (backend.store()["obu:" + onWorker { channel.getSn() }] as Map<*, *>)["obuStatus"])
        onWorker { channel.disconnect() }
    }

    @Test
    fun guangxiSwitchWritesThePlateOfTheCardInTheNewObu() {
        // Keyed by the number of the card in the new OBU, which is where the switch takes the
        // plate from.
        backend.store()["obuItem:" + card.cardNo()] = mapOf("vanNumber" to "桂C20481")
        JuliObu("JL-GX-01", "00:11:22:33:55:11", card, JuliObu.Profile.GUANGXI, false).startAdvertising()
        val channel = ObuChannelFactory.getValue(RuntimeEnvironment.getApplication())
            .createChannel(ObuChannelEnum.Guangxi, DeviceEnum.JULI_OBU, null)
        assertEquals(ConnectResult.SUCCESS, onWorker { channel.connect() })

        val order = ObuSwitchItem().apply { cancelOrderId = "CO-GX-0815" }
        // The cancel order id is passed both alone and inside the item; the backend records the
        // switch under "changed:" plus that id.
        onWorker { channel.switchObu(order.cancelOrderId, order) }

        assertEquals("桂C20481", vehicleFilePlate(8))
        assertTrue(backend.store().containsKey("changed:CO-GX-0815"))
        onWorker { channel.disconnect() }
    }

    @Test
    fun qiluChannelRewritesCardAndObuVehicleData() {
        // Here the vehicle record is keyed by the ESAM serial, not the card number.
        backend.store()["obuItem:" + card.esamSerial()] = mapOf("vanNumber" to "LU A12345")
        JuliObu("JL-QILU-02", "00:11:22:33:55:02", card, JuliObu.Profile.QILU, false).startAdvertising()
        val channel = ObuChannelFactory.getValue(RuntimeEnvironment.getApplication())
            .createChannel(ObuChannelEnum.Qilu, DeviceEnum.JULI_OBU, null)
        assertEquals(ConnectResult.SUCCESS, onWorker { channel.connect() })

        val vin = "LSVAU2180N2123456"
        // The backend answers the VIN query with shaft 2, which is passed to all three changes in
        // one worker call: parameters, vehicle info, then status.
        backend.store()["carType:$vin"] = mapOf("vin" to vin, "shaft" to 2)
        val shaft = onWorker { channel.queryCarType(vin, "LU A12345", "0") }.shaft
        onWorker {
            channel.changeObuParams(vin, shaft, null, null)
            channel.changeObuInfo(vin, null, shaft, null)
            channel.changeObuStatus(null, shaft)
        }

        card.iccApdu("00A40000021001")
        // Hex characters 56 to 73, bytes 28 to 36 of the file read, must equal the start of the
        // ESAM vehicle file read below, showing the card and the OBU were rewritten alike.
        val f0015 = card.iccApdu("00B095002B")
        assertTrue(f0015, f0015.substring(56, 74) == "4C5520413132333435")
        card.esamApdu("00A4000002DF01")
        card.esamApdu("00A4000002EF01")
        assertTrue(card.esamApdu("00B0810009").startsWith("4C5520413132333435"))
        // The server records the update kind as CAR_INFO under the OBU's serial.
        assertEquals("CAR_INFO", backend.store()["obuUpdated:" + onWorker { channel.getSn() }])
        onWorker { channel.disconnect() }
    }
}
