/*
 * Runs one end-to-end session under Robolectric. A simulated OBU holding a card with balance 4321
 * starts advertising, then the wjOBU singleton connects, sends two plaintext card commands on
 * channel "10", checks each answer and disconnects. Every ServiceStatus must report code 0, and
 * ServiceInfo is passed as the assertion message so a failing step shows the device's text.
 */
package aldaria.etc.obu.service;

import static org.junit.Assert.assertEquals;

import aldaria.etc.obu.common.ServiceStatus;
import com.solnorix.devicesim.SimCard;
import com.solnorix.devicesim.WanjiObu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Wanji SDK ObuConnectManger connects Wanji OBUs with (scan for AldaRia, connect, card APDUs
 * through 82 10, disconnect), against a simulated Wanji OBU that takes writes on FEC7 and indicates
 * on FEC8.
 */
@RunWith(RobolectricTestRunner.class)
public class wjOBUTest {

    @Test
    public void connectReadsCardFileAndBalanceThenDisconnects() {
        SimCard card = new SimCard();
        card.setBalance(4321);
        new WanjiObu("AldaRia-03", "00:11:22:33:66:03", card, WanjiObu.Layout.FEE7_WRITE_FEC7).startAdvertising();
        wjOBU obu = wjOBU.getInstance();

        ServiceStatus connect = obu.connectDevice(RuntimeEnvironment.getApplication());
        assertEquals(connect.ServiceInfo, 0, connect.ServiceCode);

        ServiceStatus file = obu.TransMingwenCommand("10", "00B095002B", 5);
        assertEquals(file.ServiceInfo, 0, file.ServiceCode);
        // A successful answer is the card's hex response followed by "&". It is upper-cased so
        // that letter case in the returned hex does not matter.
        assertEquals(card.iccApdu("00B095002B") + "&", file.ServiceInfo.toUpperCase());
        ServiceStatus balance = obu.TransMingwenCommand("10", "805C000204", 5);
        // 4321 is 0x10E1, so the four-byte balance reads 000010E1, followed by status word 9000.
        assertEquals("000010E19000&", balance.ServiceInfo.toUpperCase());

        assertEquals(0, obu.disconnectDevice().ServiceCode);
    }
}
