// Stand-in for android.device.PiccManager, the contactless (PICC) card reader class of a POS
// terminal's system image (a vendor framework class no registry serves). This build runs on no
// such terminal: there is no reader, so each call answers with the failure code -1.
package android.device;

public class PiccManager {

    /** Powers the reader; 0 on success, -1 without a reader. */
    public int open() {
        return -1;
    }

    /** Polls for a card, filling its tag type and technology; the count of cards found, or -1. */
    public int request(byte[] tag, byte[] tech) {
        return -1;
    }

    /** Anticollision and select, writing the card's UID; the UID length, or -1. */
    public int antisel(byte[] uid, byte[] mode) {
        return -1;
    }

    /** Activates the selected card for APDUs; 0 on success, -1 without a card. */
    public int activate() {
        return -1;
    }

    /** Sends cmd[0..len) and writes the reply data and its status word; the reply length, or -1. */
    public int apduTransmit(byte[] cmd, int len, byte[] resp, byte[] sw) {
        return -1;
    }

    /** Powers the reader down; 0 on success, -1 without a reader. */
    public int close() {
        return -1;
    }
}
