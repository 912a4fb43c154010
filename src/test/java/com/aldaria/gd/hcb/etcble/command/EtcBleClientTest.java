package com.aldaria.gd.hcb.etcble.command;

import com.aldaria.gd.hcb.etcble.a.Message2;
import com.solnorix.devicesim.MainLooperWorker;
import com.solnorix.devicesim.SimCard;
import com.solnorix.devicesim.WanjiObu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The Wanji Guangdong SDK (connect, ICC A3, ESAM A0, disconnect) against a simulated Wanji OBU on FF17: the
 * client's waits see what its BleService receives. Its blocking calls run off the main looper, which delivers the
 * GATT callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class EtcBleClientTest {

    @Test
    public void connectSendsIccAndEsamApdusAndDisconnects() throws Exception {
        SimCard card = new SimCard();
        new WanjiObu("WJ-GD-01", "00:11:22:33:88:02", card, true).startAdvertising();
        EtcBleClient client = EtcBleClient.getInstance(RuntimeEnvironment.getApplication());
        Message2 connect = MainLooperWorker.call(client::connect);
        assertEquals(connect.text, 0, connect.number);

        // the answer is "01 <len> <response>"
        Message2 icc = MainLooperWorker.call(() -> client.sendCommand("0105" + "00B095002B", "A3", "00"));
        assertEquals(icc.text, 0, icc.number);
        assertEquals(card.iccApdu("00B095002B"), icc.text.substring(4).toUpperCase());
        Message2 esam = MainLooperWorker.call(() -> client.sendCommand("0105" + "00B0810A08", "A0", "00"));
        assertEquals(card.esamSerial() + "9000", esam.text.substring(4).toUpperCase());

        assertEquals(0, MainLooperWorker.call(client::disconnect).number);
    }
}
