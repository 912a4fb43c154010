package com.lannovio.android_gvbledevicesdk.manage.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.lannovio.android_gvbledevicesdk.manage.bean.ConnectStatus;
import com.lannovio.android_gvbledevicesdk.manage.bean.DeviceInformation;
import com.lannovio.android_gvbledevicesdk.manage.bean.ResultInfo;
import com.lannovio.android_gvbledevicesdk.manage.callback.BleConnectCallback;
import com.lannovio.android_gvbledevicesdk.manage.service.BluetoothService;
import com.solnorix.devicesim.SimCard;
import com.solnorix.devicesim.SimObu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * JinYi GV OBU: the calls JingyiObuConnector makes on GVObuSDK, against a simulated AirSync OBU
 * that runs the handshake and speaks 8x commands in 0x50 frames.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own, as GuangdongRechargeClientTest has: the SDK's process-wide state (connect
// manager, static callback and service, broadcast receivers) outlives the GV links of screen tests.
@Config(instrumentedPackages = "com.lannovio.android_gvbledevicesdk.manage.sdk")
public class GVObuSDKTest {
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    @Test
    public void connectReadInfoExchangeApdusAndDisconnect() throws Exception {
        SimCard card = new SimCard();
        SimObu obu = new SimObu("GV_SIM01", "00:11:22:33:44:99", card, SimObu.Link.AIRSYNC, true);
        obu.startAdvertising();
        GVObuSDK sdk = connected();
        assertTrue(sdk.isConnected());

        DeviceInformation info = sdk.getDeviceInformation();
        assertEquals(obu.serial(), info.Sn);
        assertEquals(SimObu.VERSION, info.Version);

        // three answers (5 + 52 + 57 bytes) come back in two 0x50 frames
        String[] resp = new String[3];
        ResultInfo icc = sdk.cosChannel(0, 1, new String[]{"00A40000021001", "00B0950032", "00B0960037"}, 3, resp);
        assertEquals(icc.getMessage(), 0, icc.getCode());
        assertEquals(card.iccApdu("00B0950032"), resp[1].toUpperCase());
        assertEquals(card.iccApdu("00B0960037"), resp[2].toUpperCase());

        // a status word other than 9000 fails the list; the answer stays readable
        String[] missing = new String[1];
        assertEquals(-301, sdk.cosChannel(0, 1, new String[]{"00B0990000"}, 1, missing).getCode());
        assertEquals("6A82", missing[0].toUpperCase());
        // the next call reports its own code, not the failure's
        assertEquals(0, sdk.getDeviceBattery(new String[1]).getCode());

        String[] esam = new String[1];
        assertEquals(0, sdk.cosChannel(0, 2, new String[]{"00B081001B"}, 1, esam).getCode());
        assertEquals(card.esamApdu("00B081001B"), esam[0].toUpperCase());

        // no answer within the receive time
        obu.silent = true;
        assertEquals(-102, sdk.cosChannel(0, 1, new String[]{"00B095000A"}, 1, new String[1]).getCode());
        // nor to the record read's select: its code comes back
        assertEquals(-102, sdk.readCardConsumeRecord(10, new ArrayList<>()).getCode());

        sdk.disConnect();
        assertEquals("disconnected", next());
        assertFalse(sdk.isConnected());
    }

    @Test
    public void aSecondInitializeLeavesOneReceiver() throws Exception {
        SimObu obu = new SimObu("GV_SIM02", "00:11:22:33:44:98", new SimCard(), SimObu.Link.AIRSYNC, true);
        obu.startAdvertising();
        GVObuSDK sdk = connected();
        // a second SDK object, as ObuChannelFactory and ObuConnectManger each build one
        new GVObuSDK().initialize(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();

        sdk.disConnect();
        assertEquals("disconnected", next());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
    }

    @Test
    public void callBeforeConnectReportsAFailure() {
        // no connect has run on this instance yet: a failure code comes back, not an exception
        assertNotEquals(0, new GVObuSDK().getDeviceBattery(new String[1]).getCode());
    }

    /** binds the SDK's service, connects and waits for the link */
    private GVObuSDK connected() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // the system's part of binding: create the service and hand out its binder
        BluetoothService service = Robolectric.setupService(BluetoothService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class),
                service.onBind(null));
        GVObuSDK sdk = new GVObuSDK();
        sdk.initialize(app);
        shadowOf(Looper.getMainLooper()).idle();
        sdk.setBleConnectCallback(new BleConnectCallback() {
            @Override
            public void OnBleConnect() {
                events.offer("connected");
            }

            @Override
            public void OnBleDisconnect() {
                events.offer("disconnected");
            }

            @Override
            public void OnBleConnectFail(ConnectStatus connectStatus) {
                events.offer(String.valueOf(connectStatus));
            }
        });
        assertEquals(0, sdk.connect().getCode());
        assertEquals("connected", next());
        return sdk;
    }

    /** the next callback, running the main looper (receivers, callbacks) while waiting */
    private String next() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        String event;
        while ((event = events.poll(50, TimeUnit.MILLISECONDS)) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return event;
    }
}
