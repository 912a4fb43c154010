/*
 * Runs DeviceCommands' static calls in the order a reader would use them: connect with the
 * Robolectric application context, initialise, send ICC and ESAM APDUs, then read the device
 * number. Every call goes to a SimObu that relays to a SimCard. Each expected value is computed by
 * the simulator itself for the same input, so the test checks the relay rather than fixed bytes.
 * DeviceCommands keeps its connection between the static calls, since isConnected and later
 * commands take no handle.
 */
package com.zalratec.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solnorix.devicesim.SimObu;
import com.solnorix.devicesim.SimCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * AiTeSi Guangxi OBU (AITESI_OBU_GUANGXI): the calls GxAiTeSiDeviceObuReader makes, against a
 * simulated OBU that runs the AirSync handshake.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceCommandsTest {

    @Test
    public void connectExchangeApdusAndReadDeviceNumber() {
        SimCard card = new SimCard();
        SimObu obu = new SimObu("GXETC_ARTC", "00:11:22:33:44:66", card, true);
        // Advertising has to start before the connect, because connectDevice is given only a
        // context, with no name or address, and must find the device itself.
        obu.startAdvertising();

        CommandResult connect = DeviceCommands.connectDevice(RuntimeEnvironment.getApplication());
        assertTrue(connect.message, connect.success);
        assertTrue(DeviceCommands.isConnected());
        assertTrue(DeviceCommands.initDevice().success);

        CommandResult icc = DeviceCommands.runCardCommand("00B095000A");
        assertTrue(icc.message, icc.success);
        // The expected answer comes from asking the SimCard directly, so any change to the card
        // model moves both sides together.
        assertEquals(card.iccApdu("00B095000A"), icc.data);

        CommandResult esam = DeviceCommands.runEsamCommand("00B081001B");
        assertEquals(card.esamApdu("00B081001B"), esam.data);

        assertEquals(obu.serial(), DeviceCommands.getDeviceNumber().data);

        // an answer whose check byte does not match is refused; the next one is taken again
        obu.corruptNextAnswer = true;
        CommandResult corrupt = DeviceCommands.runCardCommand("00B095000A");
        assertFalse(corrupt.success);
        assertTrue(corrupt.message, corrupt.message.contains("BCC"));
        assertTrue(DeviceCommands.runCardCommand("00B095000A").success);

        // a card status word other than 9000 fails the command and names the status word
        CommandResult missing = DeviceCommands.runCardCommand("00B0990000");
        assertFalse(missing.success);
        assertTrue(missing.message, missing.message.endsWith("6A82"));
    }
}
