/*
 * Runs SecureUtils.encrypt end to end against a SimObu that holds a SimCard. The test first
 * connects the Bluetooth SDK inside Robolectric, then sends a list of card APDUs. The answer list
 * is compared with what the simulated card itself returns. connect has to complete first, because
 * encrypt sends over the link it opens.
 */
package com.solnorix.etc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.lannovio.android_gvbledevicesdk.manage.bean.ConnectStatus;
import com.lannovio.android_gvbledevicesdk.manage.callback.BleConnectCallback;
import com.lannovio.android_gvbledevicesdk.manage.sdk.GVObuSDK;
import com.lannovio.android_gvbledevicesdk.manage.service.BluetoothService;
import com.solnorix.devicesim.SimCard;
import com.solnorix.devicesim.SimObu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Guangdong recharge device commands (SecureUtils.encrypt): an A3 command in 0x33 frames goes out
 * over the connected JinYi link, and the device's B3 answer comes back through the SDK's
 * notification handler into BleCommandClient's receive buffer.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureUtilsTest {
    /**
     * Connection callbacks and the polling loop in connect pass their results through this
     * thread-safe queue.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    @Test
    public void encryptRunsTheInstructionListOnTheCardAndReturnsItsAnswers() throws Exception {
        SimCard card = new SimCard();
        SimObu obu = new SimObu("GV_SIM02", "00:11:22:33:44:98", card, SimObu.Link.AIRSYNC, true);
        obu.startAdvertising();
        connect();

        // list of two card APDUs: select 1001, read the balance
        String list = "8010" + "0107" + "00A40000021001" + "0205" + "805C000204";
        // Each APDU follows two bytes, a number and its length: 0107 means seven bytes, 0205 means
        // five. 8010 ends in 0x10 = 16, the byte count of everything after it (2+7+2+5).
        String answer = SecureUtils.encrypt(true, SimCard.hex(list));

        String balance = card.iccApdu("805C000204");
        // The expected answer has the same form: 9000 for the select, then the card's six-byte
        // balance reply (0206), with 0x0C = 12 = 2+2+2+6 after 800C.
        assertEquals(("800C" + "0102" + "9000" + "0206" + balance).toUpperCase(), answer.toUpperCase());
        // The OBU's last received frame must begin with A301, showing the list went out as an A3
        // command.
        assertTrue(obu.received.get(obu.received.size() - 1).toUpperCase().startsWith("A301"));
    }

    private void connect() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothService service = Robolectric.setupService(BluetoothService.class);
        // The SDK's bind request is answered with the binder of a Robolectric-created
        // BluetoothService.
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
        // connect must return code 0; whether the link comes up is reported later through the
        // callback.
        assertEquals(0, sdk.connect().getCode());
        long end = System.currentTimeMillis() + 20000;
        String event;
        // Polls for up to 20 seconds and idles the main looper between polls so queued callbacks
        // can run; on timeout, event is null and the check below fails.
        while ((event = events.poll(50, TimeUnit.MILLISECONDS)) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("connected", event);
    }
}
