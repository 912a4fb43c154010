// Stand-in for android.device.IccManager, the contact IC card slot class of a POS terminal's system
// image (a vendor framework class no registry serves). This build runs on no such terminal: there
// is no slot, so each call answers with the failure code -1.
package android.device;

public class IccManager {

    /** Opens a slot with its card type and voltage; 0 on success, -1 without a slot. */
    public int open(byte slot, byte cardType, byte voltage) {
        return -1;
    }

    /** Resets the card, writing its ATR into atr; the ATR length, or -1 when it does not reset. */
    public int activate(byte[] atr) {
        return -1;
    }

    /** Sends cmd[0..len) and writes the reply and its status word; the reply length, or -1. */
    public int apduTransmit(byte[] cmd, char len, byte[] resp, byte[] sw) {
        return -1;
    }

    /** Powers the card down; 0 on success, -1 without a slot. */
    public int deactivate() {
        return -1;
    }

    /** Closes the slot; 0 on success, -1 without a slot. */
    public int close() {
        return -1;
    }
}
