/*
 * Drives ObuSdkImpl against a simulated OBU: connect from a worker thread, ICC and ESAM APDUs,
 * serial read, a long APDU and disconnect. The simulated device's received list is used to check
 * the exact frames sent.
 */
package com.garbebex.obusdkguangxi.obu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solnorix.devicesim.SimCard;
import com.solnorix.devicesim.SimObu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Woqi Guangxi OBU (WOQI_OBU_GUANGXI): the calls WoQiObuReader makes on ObuSdkImpl, against a
 * simulated AirSync OBU.
 */
@RunWith(RobolectricTestRunner.class)
public class ObuSdkImplTest {

    @Test
    public void connectExchangeApdusReadSerialAndDisconnect() throws Exception {
        SimCard card = new SimCard();
        SimObu obu = new SimObu("GXETC-WQ01", "00:11:22:33:44:77", card, false);
        obu.startAdvertising();
        ObuSdkImpl sdk = ObuSdkImpl.create(RuntimeEnvironment.getApplication());

        // connect blocks, so the main thread is refused
        assertEquals(-1, sdk.connect().getCode());
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // Waits up to 30 seconds for the blocking connect.
        ServiceStatus connect = worker.submit(sdk::connect).get(30, TimeUnit.SECONDS);
        assertEquals(connect.getMessage(), 0, connect.getCode());
        assertTrue(sdk.isConnected());

        ServiceStatus icc = sdk.sendRawCommand("00B095000A");
        assertEquals(icc.getMessage(), 0, icc.getCode());
        // This checks the first frame byte for byte. The APDU is prefixed by 0105, where 05
        // matches the 5 bytes of 00B095000A.
        assertEquals("A3" + "00" + "0900" + "8007" + "0105" + "00B095000A", obu.received.get(0));
        assertEquals(card.iccApdu("00B095000A"), icc.getServiceInfo().toUpperCase());

        ServiceStatus esam = sdk.sendCommand("00B081001B");
        assertEquals(card.esamApdu("00B081001B"), esam.getServiceInfo().toUpperCase());

        // The serial comes back as the hex of its ASCII bytes.
        assertEquals(SimCard.hexOf(obu.serial().getBytes(StandardCharsets.US_ASCII)),
                sdk.getSerialNumber().toUpperCase());

        // a 200-byte APDU travels in three 0x33 frames, each in its own push packet
        StringBuilder apdu = new StringBuilder("00D69500C3");
        for (int i = 0; i < 195; i++) {
            apdu.append(String.format("%02X", i));
        }
        sdk.sendRawCommand(apdu.toString());
        // Only the last received entry is checked, and it must end with the whole APDU.
        assertTrue(obu.received.get(obu.received.size() - 1).endsWith(apdu.toString()));

        sdk.disconnect();
        assertFalse(sdk.isConnected());
    }
}
