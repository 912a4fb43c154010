/*
 * Drives the OBU open, check and test flows through their real screens in Robolectric, talking to
 * Backend and to a SimObu advertising over a link with a SimCard inside. Each test opens an etc
 * route the way the host does, then finds and taps views by their visible text. Between steps it
 * advances the main looper and sleeps in small slices, so device threads and backend calls can
 * finish. setUp starts Backend, grants permissions, enables BLE, clears the SDK's static link flag
 * and puts the card's ESAM in its unactivated state. tearDown drops the link and stops Backend.
 */
package com.solnorix.obu.ui.obuopen.apply

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import backend.Backend
import com.lorvonix.lib.componentcore.ApiManager
import com.mb.lib.bridge.service.INativeInvokeBridgeService
import com.solnorix.devicesim.SimCard
import com.solnorix.devicesim.SimObu
import com.solnorix.etc.router.EtcRouter2
import com.solnorix.obu.ui.R
import com.zalratec.ble.DeviceCommands
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The OBU jobs through their screens, against the backend stand-in and a simulated Guangxi AiTeSi
 * OBU (SimObu over AirSync) holding a SimCard.
 */
@RunWith(RobolectricTestRunner::class)
class ObuScreensTest {
    private lateinit var backend: Backend
    private lateinit var activity: Activity
    /**
     * JUnit makes a new instance for every test, so each test gets a fresh card and OBU.
     */
    private val card = SimCard()
    private val obu = SimObu("GXETC_ARTC", "00:11:22:33:44:66", card, true)

    @Before
    fun setUp() {
        backend = Backend.start()
        // the plug-in's Application has started it; the user grants what it asks
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        // a fresh phone: the SDK keeps its link flag in a static field that earlier tests in this JVM set
        DeviceCommands.connected = false
        obu.startAdvertising()
        // the OBU comes from the depot: the ESAM is not activated
        card.esamApdu("00A40000023F00")
        card.esamApdu("04D6811A050000000000")
    }

    @After
    fun tearDown() {
        obu.dropLink()
        backend.stop()
    }

    /** the server knows this card's vehicle and another one */
    private fun vehicles() {
        // Records are keyed as obuItem: plus the card number. The second vehicle lets the tests
        // confirm that only this card's plate is shown.
        backend.store()["obuItem:" + card.cardNo()] =
            mapOf("vanNumber" to "桂A12345", "vanPlateColor" to "1", "etcCard" to card.cardNo(), "cardName" to "八桂行")
        backend.store()["obuItem:14012300000000000077"] =
            mapOf("vanNumber" to "桂B67890", "vanPlateColor" to "0", "etcCard" to "14012300000000000077", "cardName" to "八桂行")
    }

    @Test
    fun obuOpenActivatesTheObuFromTheChannelGridToTheSuccessPage() {
        vehicles()
        // the host's image picker hands back a photo the user took
        val photo = File.createTempFile("obu", ".jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // The bridge answers every host call with a JSON result that points at that file, so both
        // photo slots below receive the same image.
        ApiManager.registerImpl(INativeInvokeBridgeService::class.java, INativeInvokeBridgeService { _, _, listener ->
            listener.onResult(true, mutableMapOf("data" to "{\"code\":0,\"data\":{\"images\":[{\"absolutePath\":\"${photo.path}\"}]}}"))
        })
        open("obu-open")

        tapItem("八桂行")
        waitFor("device picker") { shown("选择OBU品牌") }
        tapItem("埃特斯科技")
        waitFor("phone Bluetooth guide") { !shown("选择OBU品牌") }

        // the phone's Bluetooth is off: the guide asks to turn it on
        bluetooth().setEnabled(false)
        // With the adapter off, this tap shows the enable-Bluetooth dialog instead of moving on.
        tap("下一步")
        waitFor("Bluetooth dialog") { shown("检测到您还未开启蓝牙") }
        tap("开启蓝牙")
        // The dialog button must start the system request to enable Bluetooth. No system screen
        // answers it here, so the test switches the adapter on itself.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).nextStartedActivityForResult.intent.action)
        bluetooth().setEnabled(true)
        tap("下一步")
        waitFor("install guide") { shown("已安装，下一步") }
        tap("已安装，下一步")
        waitFor("OBU Bluetooth guide") { shown("蓝牙已开启，下一步") }
        tap("蓝牙已开启，下一步")

        waitFor("device confirmation") { shown("继续激活") }
        // The confirmation must list the ESAM serial read from the simulated OBU.
        assertTrue(screen(), shown(card.esamSerial()))
        tap("继续激活")
        waitFor("activation page") { shown("OBU安装位置") }
        assertTrue(screen(), shown("桂A12345"))
        // Both photo slots are filled through the registered bridge before the activate button is
        // tapped.
        activity.findViewById<View>(R.id.uploadImg1)!!.performClick()
        activity.findViewById<View>(R.id.uploadImg2)!!.performClick()
        tap("激活")

        waitFor("success page") { shown("完成") }
        assertTrue(screen(), shown("激活成功！") && !shown("桂B67890"))
        // Backend holds the OBU record under obu: plus the ESAM serial, and its status must now be
        // ACTIVATED.
        assertEquals("ACTIVATED", (backend.store()["obu:" + card.esamSerial()] as Map<*, *>)["obuStatus"])
        card.esamApdu("00A40000023F00")
        // The activation must also reach the card: after a fresh select, the same record is read
        // back and compared.
        assertEquals("019000", card.esamApdu("00B0811A01"))
    }

    @Test
    fun obuCheckReportsTheActivationState() {
        vehicles()
        open("obu-check")
        tapItem("八桂行")
        // the user leaves the device picker without choosing: checking opens it again
        waitFor("device picker") { shown("选择OBU品牌") }
        // Backing out leaves the channel with no device chosen.
        activity.onBackPressed()
        waitFor("check page") { !shown("选择OBU品牌") }
        tap("校验设备")
        waitFor("device picker") { shown("选择OBU品牌") }
        tapItem("埃特斯科技")
        waitFor("check page") { !shown("选择OBU品牌") }
        tap("校验设备")

        waitFor("check result") { shown("OBU检测结果") }
        // The result must show the unactivated state, the activate button, the serial and only
        // this card's plate.
        assertTrue(screen(), shown("未激活") && shown("去激活") && shown(card.esamSerial()) && shown("桂A12345") && !shown("桂B67890"))
    }

    @Test
    fun obuCheckOfAnObuInAnUnknownStateOpensTheServiceMiniProgram() {
        // the ESAM's activation flag is neither 00 nor 01, and the server has no follow-page setting
        card.esamApdu("04D6811A050200000000")
        val opened = CopyOnWriteArrayList<Any?>()
        // Records the method of each bridge request, so the test can see what the follow button
        // asked the host to open.
        ApiManager.registerImpl(INativeInvokeBridgeService::class.java, INativeInvokeBridgeService { _, request, _ ->
            opened.add(request["method"])
        })
        open("obu-check")
        tapItem("八桂行")
        waitFor("device picker") { shown("选择OBU品牌") }
        tapItem("埃特斯科技")
        waitFor("check page") { !shown("选择OBU品牌") }
        tap("校验设备")
        waitFor("check result") { shown("OBU检测结果") }
        assertTrue(screen(), shown("未知"))

        tap("去关注")
        waitFor("mini program") { opened.isNotEmpty() }
        // Exactly one call, openWXMiniProgram, is expected; any other bridge request from the page
        // fails this.
        assertEquals(listOf("openWXMiniProgram"), opened)
    }

    @Test
    fun obuTestRunsItsCommands() {
        open("obu-test")
        tapItem("八桂行")
        waitFor("device picker") { shown("选择OBU品牌") }
        tapItem("埃特斯科技")
        waitFor("test page") { !shown("选择OBU品牌") }

        // a server command needs the three numbers first
        tap("发行")
        // With the three numbers empty, 发行 is refused with this toast after only the tap's short
        // idle.
        assertEquals("合同序列号为空", ShadowToast.getTextOfLatestToast())

        tap("卡号")
        waitFor("card number") { text(R.id.etCardNo) == card.cardNo() }
        tap("读0015")
        // The info text must start with the first 20 characters of the card's own reply to that
        // read with 9000 removed, so the expected value follows the simulated card's data.
        waitFor("0015") { text(R.id.tvInfo).startsWith(card.iccApdu("00B095002B").removeSuffix("9000").take(20)) }
    }

    /** opens the route as the host does and brings up the activity it started */
    private fun open(route: String) {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric records the started intent instead of launching it, so the test builds that
        // activity class itself from the intent.
        EtcRouter2.openUrl(app, "ymm://etc/$route")
        val intent = shadowOf(app).nextStartedActivity
        activity = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            .setup().get()
        idle()
    }

    private fun bluetooth(): ShadowBluetoothAdapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter())

    private fun idle() {
        // Advances the looper clock by 20 ms and also sleeps 20 ms of real time, so delayed
        // main-thread tasks and background threads both make progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }

    /** runs the main looper in step with the clock until [done] holds */
    private fun waitFor(what: String, done: () -> Boolean) {
        // The limit is thirty seconds of wall time; on timeout, the failure message lists every
        // visible label.
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            if (System.currentTimeMillis() > end) fail("no $what; screen: ${screen()}")
            idle()
        }
        // One more idle after success runs the tasks queued by the step that met the condition.
        idle()
    }

    /**
     * Dialogs have their own windows, so the activity's decor view alone would miss dialog
     * buttons.
     */
    private fun roots(): List<View> = listOf(activity.window.decorView) +
            ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }

    /**
     * Walks depth first, parent before children, so the list follows layout order.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Only shown, non-empty TextViews count, so hidden or blank views never match shown or tap.
     */
    private fun labels(): List<TextView> =
        roots().flatMap { views(it) }.filterIsInstance<TextView>().filter { it.isShown && it.text.isNotEmpty() }

    private fun screen() = labels().joinToString(" | ") { it.text }

    private fun shown(text: String) = labels().any { it.text.toString().contains(text) }

    private fun text(id: Int) = activity.findViewById<TextView>(id)!!.text.toString()

    /** the last shown view labelled [text], the one on top */
    private fun tap(text: String) {
        // The last match is taken because dialog roots come after the activity's root, so a dialog
        // button wins over a view with the same label underneath.
        labels().last { it.text.toString() == text }.performClick()
        idle()
    }

    private fun tapItem(text: String) {
        var row: View = labels().last { it.text.toString() == text }
        // Climbs from the label to the direct child of the AdapterView, because performItemClick
        // needs the row view and its position.
        while (row.parent !is AdapterView<*>) row = row.parent as View
        val list = row.parent as AdapterView<*>
        list.performItemClick(row, list.getPositionForView(row), 0)
        idle()
    }
}
