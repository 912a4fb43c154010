/*
 * Tests the BleManager SDK end to end against a simulated OBU under Robolectric. The connect
 * helper resets the static BleState, mounts external storage, starts advertising and connects,
 * asserting code 0 and that scanning is set. Each test then calls transCommand with an APDU plus
 * two channel bytes, or with nulls for a raw device command, and ends with disconnectDevice.
 * Answers arrive as hex in serviceInfo, and failures as a nonzero serviceCode.
 */
package com.aldaria.etcble.connect;

import com.aldaria.etcble.c.ServiceStatus;
import com.aldaria.etcble.d.BleState;
import com.aldaria.etcble.d.ProtocolState;
import com.solnorix.devicesim.SimCard;
import com.solnorix.devicesim.WanjiObu;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Wanji SDK the channel factory hands to AldaRiaDeviceObuReader (connect, ICC 82 10, ESAM 82 20,
 * raw 810100C0 serial, disconnect), against a simulated Wanji OBU speaking 0x50 frames on FEE7.
 */
@RunWith(RobolectricTestRunner.class)
public class BleManagerTest {

    private BleManager connect(WanjiObu obu) {
        // each test is a fresh process for the SDK: drop the adapter and callback a previous test kept
        BleState.adapter = null;
        BleState.callback = null;
        // the SDK writes its log under external storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        obu.startAdvertising();
        BleManager api = BleManager.getInstance(RuntimeEnvironment.getApplication());
        ServiceStatus status = api.connectDevice();
        assertEquals(status.serviceInfo, 0, status.serviceCode);
        // scanning stays true after a successful connect; the first test checks that
        // disconnectDevice clears it again.
        assertTrue(BleState.scanning);
        return api;
    }

    @Test
    public void connectSendsIccAndEsamApdusReadsSerialAndDisconnects() {
        SimCard card = new SimCard();
        WanjiObu obu = new WanjiObu("WJ-OBU-01", "00:11:22:33:66:01", card, false);
        BleManager api = connect(obu);

        ServiceStatus icc = api.transCommand("00B095002B", "82", "10");
        assertEquals(icc.serviceInfo, 0, icc.serviceCode);
        assertEquals(card.iccApdu("00B095002B"), icc.serviceInfo.toUpperCase());

        ServiceStatus esam = api.transCommand("00B0810A08", "82", "20");
        // The ESAM read on channel 20 answers with the card's ESAM serial followed by status word
        // 9000.
        assertEquals(card.esamSerial() + "9000", esam.serviceInfo.toUpperCase());

        // AldaRiaDeviceObuReader.deviceId: 17 bytes, the first dropped, the rest ASCII
        ServiceStatus sn = api.transCommand("810100C0", null, null);
        // 34 hex digits are the 17 bytes. Dropping the first two digits leaves 16 bytes, which
        // decode as ASCII to the simulator's serial number.
        assertEquals(34, sn.serviceInfo.length());
        assertEquals(obu.serialNumber(), new String(SimCard.hex(sn.serviceInfo.substring(2)), StandardCharsets.US_ASCII));

        assertEquals(0, api.disconnectDevice().serviceCode);
        assertFalse(BleState.scanning);
    }

    @Test
    public void longCommandsAreChunkedAndBadFramesOrStatusFail() {
        SimCard card = new SimCard();
        WanjiObu obu = new WanjiObu("AldaRia-02", "00:11:22:33:66:02", card, false);
        BleManager api = connect(obu);
        // Lowered on the static ProtocolState before the failing exchanges below; because it is
        // static, it stays set for any later test in the same process.
        ProtocolState.connectTimeout = 2000;

        // 45-byte update: 51 bytes of application frame in four 0x50 frames of at most 15 bytes
        String data = "4142434445464748494A4B4C4D4E4F505152535455565758595A3031323334353637383941424344";
        ServiceStatus update = api.transCommand("00D6960028" + data, "82", "10");
        assertEquals("9000", update.serviceInfo);
        assertEquals(4, obu.framesReceived);
        // Reading the same 40 bytes back and comparing them with the card shows that the chunked
        // write was reassembled in order.
        assertEquals(card.iccApdu("00B0960028"), api.transCommand("00B0960028", "82", "10").serviceInfo.toUpperCase());

        // A non-9000 status word comes back as serviceInfo, in lower case, rather than as an error
        // code.
        assertEquals("6a82", api.transCommand("00B0990000", "82", "10").serviceInfo);
        // status byte 01 from the device: analysis fails
        assertEquals(13004, api.transCommand("00B095002B", "82", "30").serviceCode);
        // a frame with a wrong XOR is dropped, so the answer never completes
        obu.corruptNextReply = true;
        assertEquals(13003, api.transCommand("00B095002B", "82", "10").serviceCode);
        api.disconnectDevice();
    }
}
