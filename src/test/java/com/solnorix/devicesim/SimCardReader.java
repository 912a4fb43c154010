// Stand-in for a contact/NFC card reader (the CardReaderDevice seam the recharge clients talk to):
// each APDU goes to a SimCard; the answer comes back without its status word, and a status word
// other than 9000 is thrown as ApduException(SW), as the project's readers do.
package com.solnorix.devicesim;

import com.elvelin.gz.hcb.CardReaderDevice;
import com.elvelin.utils.ApduException;

import java.util.Arrays;
import java.util.Map;

public class SimCardReader implements CardReaderDevice {
    private final SimCard card;

    public SimCardReader(SimCard card) {
        this.card = card;
    }

    @Override
    public void OpenDevice(Map<String, Object> params) {
    }

    @Override
    public byte[] OpenCard() {
        return SimCard.hex(card.cardNo());
    }

    @Override
    public void CloseDevice() {
    }

    @Override
    public void CloseCard() {
    }

    @Override
    public byte[] apdu(byte[] command) throws Exception {
        byte[] answer = card.iccApdu(command);
        String sw = SimCard.hexOf(Arrays.copyOfRange(answer, answer.length - 2, answer.length));
        if (!SimCard.SW_OK.equals(sw)) {
            throw new ApduException(sw);
        }
        return Arrays.copyOf(answer, answer.length - 2);
    }

    @Override
    public byte[] apdu(String command) throws Exception {
        return apdu(SimCard.hex(command));
    }
}
