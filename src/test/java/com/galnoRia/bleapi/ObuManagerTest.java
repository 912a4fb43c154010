package com.galnoRia.bleapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnoRia.bleapi.link.HexUtils;
import com.galnoRia.bleapi.model.ServiceStatus;
import com.solnorix.devicesim.GattSimWait;
import com.solnorix.devicesim.SimCard;
import com.solnorix.devicesim.SimObu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * "440" OBU on FF17: the calls ChengGuDevice makes on ObuManager (connect, card and ESAM APDU
 * lists, device id, verify, disconnect), against a simulated OBU that speaks 0x50 frames.
 */
@RunWith(RobolectricTestRunner.class)
public class ObuManagerTest {

    @Test
    public void connectExchangeApdusReadIdVerifyAndDisconnect() throws Exception {
        SimCard card = new SimCard();
        SimObu obu = new SimObu("4401SIM01", "00:11:22:33:44:CC", card, SimObu.Link.FF17, false);
        obu.infoStatusWord = true;
        obu.startAdvertising();
        ObuManager manager = ObuManager.getInstance();
        manager.setContext(RuntimeEnvironment.getApplication());

        ServiceStatus connect = Executors.newSingleThreadExecutor().submit(manager::connect).get(30, TimeUnit.SECONDS);
        assertEquals(connect.getMessage(), 0, connect.getCode());
        assertTrue(manager.isConnected());

        ServiceStatus icc = manager.readData("00B095000A");
        assertEquals(card.iccApdu("00B095000A"), ((String) icc.getInfo()).toUpperCase());

        // an unanswered send without a result callback times out and the link takes commands again
        obu.silent = true;
        int sent = obu.received.size();
        BleConnection.getInstance().send(HexUtils.hexToBytes("810100C0"), 0, null, new ResponseCallback() {
            public void onData(byte[] data) {}
            public void onTimeout() {}
        });
        GattSimWait.until(() -> obu.received.size() > sent);
        obu.silent = false;
        GattSimWait.until(() -> manager.readData("00B095000A").getCode() == 0);

        ServiceStatus esam = manager.writeData("00B081001B");
        assertEquals(card.esamApdu("00B081001B"), ((String) esam.getInfo()).toUpperCase());

        // an id answer without the status word is refused, not handed back as the id
        obu.infoStatusWord = false;
        assertNull(manager.getDeviceId());
        obu.infoStatusWord = true;
        assertEquals(obu.serial(), manager.getDeviceId().toUpperCase());
        assertTrue(manager.verifyPin());

        manager.disconnect();
        GattSimWait.until(() -> !manager.isConnected());
        assertFalse(manager.isConnected());
    }
}
