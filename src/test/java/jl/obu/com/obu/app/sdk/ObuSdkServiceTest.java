/*
 * Exercises ObuSdkService for area 1312 against a simulated Juli OBU in the GUANGXI profile, along
 * with the layers beneath it: BleConnectController, the frame parsers, PureProtocolDispatcher and
 * the log trimmer. The connect helper starts the simulator advertising, runs connectDevices on the
 * main looper through MainLooperWorker and requires code 0. Commands are APDU lists separated by
 * semicolons; the status object holds one answer per APDU, and the info holds a status word or a
 * Chinese status text. Faults come from the simulator's fields and dropLink, and link loss is
 * awaited by polling checkConnection while idling the main looper.
 */
package jl.obu.com.obu.app.sdk;

import com.solnorix.devicesim.GattSimWait;
import com.solnorix.devicesim.JuliObu;
import com.solnorix.devicesim.MainLooperWorker;
import com.solnorix.devicesim.SimCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jl.obu.com.obu.BaseBleBusinessModule.service.ServiceStatus;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.thread.LogFlusher;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log.LogPrinter;
import jl.obu.com.obu.BleChannelLib.doneblelib.data.ScanResult;
import jl.obu.com.obu.BleChannelLib.doneblelib.exception.BleException;
import jl.obu.com.obu.BleSDKLib.blemodule.manager.BleChannelManager;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame.FrameFactory;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure.FrameParser;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure.PureProtocolDispatcher;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler.DefaultProtocolCompatibler;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.manager.BleConnectController;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.manager.SdkManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Juli truck OBU SDK as JuliObuReader drives it (area 1312: ICC A3, ESAM A8), against a
 * simulated Juli OBU speaking AirSync with 0x33 frames.
 */
@RunWith(RobolectricTestRunner.class)
public class ObuSdkServiceTest {
    /**
     * Name list handed to connectDevices; the devices in these tests are named JL-… and JULI-…,
     * and both forms appear here.
     */
    private static final String[] NAMES = {"JL", "JULI", "bd", "jlgd"};

    private ObuSdkService connect(JuliObu obu) throws Exception {
        obu.startAdvertising();
        ObuSdkService sdk = new ObuSdkService(RuntimeEnvironment.getApplication(), 1312);
        // connectDevices runs on the main looper through MainLooperWorker.call, which hands its
        // status back to the test thread.
        ServiceStatus status = MainLooperWorker.call(() -> sdk.connectDevices(NAMES, 20000L));
        assertEquals(status.getServiceInfo(), 0, status.getServiceCode());
        return sdk;
    }

    @Test
    public void connectSendsIccAndEsamApdusAndDisconnects() throws Exception {
        SimCard card = new SimCard();
        ObuSdkService sdk = connect(new JuliObu("JL-OBU-01", "00:11:22:33:44:55", card, JuliObu.Profile.GUANGXI, false));
        // 连接成功 is the connected text; after disconnect the same call reports 连接断开.
        assertEquals("连接成功", sdk.checkConnection().getServiceInfo());

        // The two APDUs are separated by a semicolon. The info is the last answer's status word,
        // and the object list holds each full answer in order, so index 1 must equal what the card
        // itself returns for the read.
        ServiceStatus icc = sdk.iccCommand("00A40000021001;00B095002B");
        assertEquals(0, icc.getServiceCode());
        assertEquals("9000", icc.getServiceInfo());
        assertEquals(card.iccApdu("00B095002B"), ((List<?>) icc.getServiceObject()).get(1));

        // the device id JuliObuReader reads: ESAM system file, contract serial
        ServiceStatus esam = sdk.esamCommand("00A40000023F00;00B0810A08");
        assertEquals(0, esam.getServiceCode());
        assertEquals(card.esamSerial() + "9000", ((List<?>) esam.getServiceObject()).get(1));

        sdk.disconnectDevice();
        // The test idles the main looper until checkConnection turns to 连接断开, then asserts it once
        // more.
        GattSimWait.until(() -> {
            MainLooperWorker.idleMain();
            return "连接断开".equals(sdk.checkConnection().getServiceInfo());
        });
        assertEquals("连接断开", sdk.checkConnection().getServiceInfo());
    }

    @Test
    public void longApduListsTravelInSeveralFramesBothWays() throws Exception {
        SimCard card = new SimCard();
        JuliObu obu = new JuliObu("JL-OBU-02", "00:11:22:33:44:66", card, JuliObu.Profile.GUANGXI, false);
        ObuSdkService sdk = connect(obu);
        List<String> apdus = new ArrayList<>();
        // Fifteen copies of one five-byte read APDU, joined by semicolons below.
        for (int i = 0; i < 15; i++) {
            apdus.add("00B095002B");
        }
        // 15 entries of 7 bytes need the 8081 length form and two 0x33 frames; the 15 answers of 47
        // bytes need the 8082 form and eight frames back
        ServiceStatus icc = sdk.iccCommand(String.join(";", apdus));
        assertEquals(0, icc.getServiceCode());
        List<?> answers = (List<?>) icc.getServiceObject();
        // One answer comes back for every APDU, and the last one matches the card's own reply.
        // With 47-byte answers that is 15 × 47 = 705 bytes returned.
        assertEquals(15, answers.size());
        assertEquals(card.iccApdu("00B095002B"), answers.get(14));
        // obu.frames holds the incoming frames the simulator recorded as hex. Characters 4 to 6
        // are their third byte: 81 on the first of the two frames and 00 on the last.
        assertEquals(2, obu.frames.size());
        assertEquals("81", obu.frames.get(0).substring(4, 6));
        assertEquals("00", obu.frames.get(1).substring(4, 6));
        assertTrue(obu.frames.get(0).startsWith("33"));
        sdk.disconnectDevice();
    }

    @Test
    public void frameWhoseBodyDoesNotParseIsSkipped() throws Exception {
        SimCard card = new SimCard();
        ObuSdkService sdk = connect(new JuliObu("JL-OBU-04", "00:11:22:33:44:88", card, JuliObu.Profile.GUANGXI, false));
        // an AirSync SendDataRequest (10002) with an empty data field: no message comes of its body
        BleChannelManager.getInstance().receiveBytes(SimCard.hex("FE01000E271200010A0012001800"));
        ServiceStatus icc = sdk.iccCommand("00B095002B");
        assertEquals(0, icc.getServiceCode());
        assertEquals(card.iccApdu("00B095002B"), ((List<?>) icc.getServiceObject()).get(0));
        sdk.disconnectDevice();
    }

    @Test
    public void statusWordsPassThroughAndSilenceOrLinkLossFail() throws Exception {
        SimCard card = new SimCard();
        JuliObu obu = new JuliObu("JULI-OBU-03", "00:11:22:33:44:77", card, JuliObu.Profile.GUANGXI, false);
        ObuSdkService sdk = connect(obu);

        // 6A82 passes through with code 0: a failing status word counts as the card's answer, not
        // as an SDK failure.
        ServiceStatus missing = sdk.iccCommand("00B0990000");
        assertEquals(0, missing.getServiceCode());
        assertEquals("6A82", missing.getServiceInfo());

        // a reply whose check byte does not match fails the command at once
        obu.corruptNextReply = true;
        // ICC通道失败 means ICC channel failure and comes from the bad check byte. The flag is meant
        // for the next reply, so the command after this one reaches the silent case.
        ServiceStatus corrupt = sdk.iccCommand("00B095002B");
        assertEquals(-1, corrupt.getServiceCode());
        assertEquals("ICC通道失败", corrupt.getServiceInfo());

        // With silent set the OBU answers nothing, so the info must name 超时, a timeout; the code
        // only has to be nonzero.
        obu.silent = true;
        ServiceStatus timeout = sdk.iccCommand("00B095002B");
        assertNotEquals(0, timeout.getServiceCode());
        assertTrue(timeout.getServiceInfo(), timeout.getServiceInfo().contains("超时"));

        // Nothing is asserted after this wait, so the check is that checkConnection reaches 连接断开
        // once the link drops.
        obu.dropLink();
        com.solnorix.devicesim.GattSimWait.until(() -> {
            MainLooperWorker.idleMain();
            return "连接断开".equals(sdk.checkConnection().getServiceInfo());
        });
    }

    @Test
    public void connectWithoutFuzzyMatchingFindsTheNamedDevice() throws Exception {
        new JuliObu("JL-OBU-05", "00:11:22:33:44:99", new SimCard(), JuliObu.Profile.GUANGXI, false).startAdvertising();
        // Drives the controller singleton directly: init with DefaultProtocolCompatibler, fuzzy
        // matching off, then the exact name to look for, all before connect.
        BleConnectController controller = BleConnectController.getInstance();
        controller.init(RuntimeEnvironment.getApplication(), new DefaultProtocolCompatibler());
        controller.setFuzzyMatch(false);
        controller.setDeviceName("JL-OBU-05");
        // Found names and connect errors go into one list, so if an error arrives first, the
        // assertion below fails and shows the exception text.
        List<String> found = new CopyOnWriteArrayList<>();
        controller.setCallback(new BleConnectController.ConnectCallback() {
            @Override
            public void onInitComplete() {
            }

            @Override
            public void onDeviceFound(ScanResult scanResult) {
                found.add(scanResult.getDevice().getName());
            }

            @Override
            public void onConnectError(BleException exception) {
                found.add(exception.toString());
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onReady() {
            }
        });
        controller.connect();
        GattSimWait.until(() -> {
            MainLooperWorker.idleMain();
            return !found.isEmpty();
        });
        assertEquals("JL-OBU-05", found.get(0));
        controller.disconnect();
    }

    /**
     * C4 is the XOR of 33, 24, 03, A1, B2 and C3, and db is the XOR of 50, 80, 01, 01 and 0b, so
     * each frame passes only with that byte in last place.
     */
    @Test
    public void framesWithAWrongCheckByteFailTheCheck() {
        // FE0155AA3324, LEN 03, data A1B2C3 and check byte 00 where the XOR is C4
        assertFalse(FrameParser.parseFrame("FE0155AA332403A1B2C300").checkBcc());
        // a 0x50 frame as the dispatchers lower-case it: control 8001, LEN 01, data 0b, XOR db
        assertFalse(FrameFactory.parseFrame("508001010b00").checkBcc());
        // The same 0x50 frame with db as its last byte passes, so the failure above comes from the
        // check byte alone.
        assertTrue(FrameFactory.parseFrame("508001010bdb").checkBcc());
    }

    @Test
    public void fe55aaFrameThatFailsItsCheckReachesTheReaderAsAFailure() throws Exception {
        List<String> got = new CopyOnWriteArrayList<>();
        // The reader stores each bean's toString, so its type and content can be compared as one
        // string.
        SdkManager.getInstance().setReader((bean, sender) -> got.add(bean.toString()));
        // startBuffer is called before onData so the dispatcher is buffering when the frame
        // arrives.
        PureProtocolDispatcher.getInstance().startBuffer();
        // LEN 03, data A1B2C3 and check byte 00 where the XOR is C4: BCC failure F6
        PureProtocolDispatcher.getInstance().onData("FE0155AA332403A1B2C300");
        // The test waits for the reader rather than asserting right after onData.
        GattSimWait.until(() -> !got.isEmpty());
        assertEquals("PureFE55AADataBean{typeCommand='A1', content='F6'}", got.get(0));
    }

    @Test
    public void logTrimDeletesOnlyOversizedLogsInItsFolder() throws Exception {
        // the SDK log folder is shared storage: a 6 MB photo there is not the SDK's to delete
        File dir = Files.createTempDirectory("obulog").toFile();
        File photo = new File(dir, "photo.jpg");
        File log = new File(dir, "Log.txt");
        for (File f : new File[]{photo, log}) {
            try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
                r.setLength(6L * 1024 * 1024);
            }
        }
        // LogPrinter is pointed at the temp folder through LogConfig.withDirectory before the
        // flush, so the flush trims that folder.
        LogPrinter.getInstance().init(RuntimeEnvironment.getApplication(), new LogPrinter.LogConfig().withDirectory(dir.getPath()));
        LogFlusher.getInstance().flush();
        // Both files exceed the same size, but only the log file is deleted.
        assertTrue(photo.exists());
        assertFalse(log.exists());
    }
}
