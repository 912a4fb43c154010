package com.aldaria.etcble.hcb.api;

import com.aldaria.etcble.hcb.constants.BleCommonConstants;
import com.aldaria.etcble.hcb.protocol.ServiceRecord;
import com.aldaria.etcble.hcb.util.DeviceMode;
import com.solnorix.devicesim.SimCard;
import com.solnorix.devicesim.WanjiObu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Wanji HCB SDK the channel factory hands to GxAldaRiaDeviceObuReader (connect, ICC A3, ESAM A0,
 * disconnect), against a simulated Wanji OBU on FF17.
 */
@RunWith(RobolectricTestRunner.class)
public class EtcBleClientTest {

    @Test
    public void connectSendsIccAndEsamApdusAndDisconnects() {
        SimCard card = new SimCard();
        WanjiObu obu = new WanjiObu("WJ-HCB-01", "00:11:22:33:88:01", card, true);
        obu.startAdvertising();
        EtcBleClient client = EtcBleClient.getInstance(RuntimeEnvironment.getApplication());
        ServiceRecord connect = client.connectDevice();
        assertEquals(connect.info, 0, connect.code);
        assertTrue(BleCommonConstants.isConnected);

        // the reader sends "01 <len> <apdu>" and drops the first two bytes of the answer
        ServiceRecord icc = client.transCommand("0105" + "00B095002B", "A3", "00");
        assertEquals(icc.info, 0, icc.code);
        assertEquals(card.iccApdu("00B095002B"), icc.info.substring(4));
        ServiceRecord esam = client.transCommand("0105" + "00B0810A08", "A0", "00");
        assertEquals(card.esamSerial() + "9000", esam.info.substring(4));
        // a 128-byte challenge: the answer record's length byte is 0x82
        ServiceRecord challenge = client.transCommand("0105" + "0084000080", "A3", "00");
        assertEquals(challenge.info, 0, challenge.code);
        assertEquals("0182", challenge.info.substring(0, 4));
        assertTrue(challenge.info.endsWith("9000"));
        // with encoded frames on, an answer without the 81 LL block is refused, not filled with FF
        DeviceMode.encodedFrames = true;
        ServiceRecord bare = client.transCommand("A3000700" + "0105" + "00B095002B", "", "");
        DeviceMode.encodedFrames = false;
        assertEquals(9904, bare.code);

        client.disconnectDevice();
        assertFalse(BleCommonConstants.isConnected);
    }
}
