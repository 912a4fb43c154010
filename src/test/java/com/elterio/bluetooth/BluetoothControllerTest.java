/*
 * Drives BluetoothController as a device class would: connect with a ConnectCallback, one device
 * command, a card APDU list through sendParams, an ESAM list through queryParams, then disconnect.
 * All callbacks push into one blocking queue, which next drains with a 30-second limit, so
 * asynchronous answers are checked in call order on the test thread.
 */
package com.elterio.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solnorix.devicesim.GattSimWait;
import com.solnorix.devicesim.SimCard;
import com.solnorix.devicesim.WanjiObu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * AiTeSi Guangdong OBU: the calls AiTeSiObuDevice makes on BluetoothController (connect with the
 * 0x80 init, device command, card and ESAM lists, disconnect), against a simulated OBU on FF17.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothControllerTest {
    /**
     * Holds Strings and String arrays; each next() result is cast to whatever the step just
     * issued.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @Test
    public void connectSendCommandsAndListsAndDisconnect() throws Exception {
        SimCard card = new SimCard();
        WanjiObu obu = new WanjiObu("ARTC-GD-02", "00:11:22:33:77:02", card, true);
        obu.startAdvertising();
        BluetoothController controller = BluetoothController.getInstance();

        controller.connect(RuntimeEnvironment.getApplication(), new BluetoothCallbacks.ConnectCallback() {
            @Override
            public void onSuccess() {
                events.offer("connected");
            }

            @Override
            public void onError(String error) {
                events.offer(error);
            }
        });
        assertEquals("connected", next());
        assertTrue(controller.isConnected());

        controller.sendCommand(SimCard.hex("C0"), command());
        // The C0 answer must equal the serial number's ASCII bytes as hex, which command()
        // upper-cases before queueing.
        assertEquals(SimCard.hexOf(obu.serialNumber().getBytes(StandardCharsets.US_ASCII)), next());

        controller.sendParams(new String[]{"00A40000021001", "00B095000A", "805C000204"}, new BluetoothCallbacks.ArrayCommandCallback() {
            @Override
            public void onSuccess(String[] data) {
                events.offer(data);
            }

            @Override
            public void onError(String error) {
                events.offer(error);
            }
        });
        // Answers come back as one array in request order, so indices 1 and 2 match the second and
        // third APDU; the first answer, to the select, is not checked.
        String[] answers = (String[]) next();
        assertEquals(card.iccApdu("00B095000A"), answers[1].toUpperCase());
        assertEquals(card.iccApdu("805C000204"), answers[2].toUpperCase());

        controller.queryParams(new String[]{"00B081001B"}, new BluetoothCallbacks.ArrayQueryCallback() {
            @Override
            public void onSuccess(String[] data) {
                events.offer(data);
            }

            @Override
            public void onError(String error) {
                events.offer(error);
            }
        });
        // queryParams goes to the ESAM, so its single answer is compared with card.esamApdu, not
        // iccApdu.
        assertEquals(card.esamApdu("00B081001B"), ((String[]) next())[0].toUpperCase());

        controller.disconnect();
        // isConnected turns false asynchronously after disconnect, hence the wait.
        GattSimWait.until(() -> !controller.isConnected());
        assertFalse(controller.isConnected());
    }

    /**
     * Errors are queued with an "error: " prefix, so they fail the equality check and show their
     * text.
     */
    private BluetoothCallbacks.CommandCallback command() {
        return new BluetoothCallbacks.CommandCallback() {
            @Override
            public void onSuccess(String data) {
                events.offer(data.toUpperCase());
            }

            @Override
            public void onError(String error) {
                events.offer("error: " + error);
            }
        };
    }

    private Object next() throws InterruptedException {
        Object event = events.poll(30, TimeUnit.SECONDS);
        assertNotNull("no answer", event);
        return event;
    }
}
