/*
 * Adapts an Android IsoDep NFC connection to the CardReaderDevice interface so card commands can
 * be sent over NFC. Commands enter through apdu(String), which decodes hex and calls apdu(byte[]).
 * That method connects on demand, reports each command and response through the shared OBU
 * configuration, and splits the response into data and a two-byte status word. A 61xx status
 * triggers a follow-up GET RESPONSE whose result is returned instead, 9000 returns the data
 * without its status, and any other status is thrown as an ApduException.
 */
package com.solnorix.etcobureader.reader;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.elvelin.gz.hcb.CardReaderDevice;
import com.elvelin.utils.ApduException;
import com.synevik.util.BytesBuffer;
import com.synevik.util.SimpleUtils;
import com.solnorix.etcobureader.utils.EtcObuConfiguration;
import com.solnorix.etcobureader.utils.LogUtils;

import java.util.Map;

public class IsoReader implements CardReaderDevice {
    private static final String SDPU_SEND = "apduSend";
    private static final String SDPU_RECV = "apduRecv";

    private IsoDep iso = null;

    public IsoReader(Tag tag) {
        // IsoDep.get returns null when the tag does not support ISO-DEP, which is why the device
        // and card methods check iso before use.
        iso = IsoDep.get(tag);
    }

    @Override
    public void OpenDevice(Map<String, Object> arg0) throws Exception {
        if (this.iso != null) {
            if (this.iso.isConnected()) {

            } else {
                this.iso.connect();
            }
        }
    }

    @Override
    public void CloseDevice() throws Exception {
        if (this.iso != null) {
            this.iso.close();
        }
    }

    @Override
    public byte[] OpenCard() throws Exception {
        byte ret[] = null;
        if (this.iso != null) {
            if (this.iso.isConnected()) {

            } else {
                this.iso.connect();
            }
            // Java zero-fills new arrays, so the 14 bytes sent here are all zero.
            byte apdu1[] = new byte[14];
            ret = iso.transceive(apdu1);
            log("retLen  = " + ret + " ");
        }

        return ret;
    }

    @Override
    public void CloseCard() throws Exception {
        if (this.iso != null) {
            this.iso.close();
        }
    }

    @Override
    public byte[] apdu(byte[] command) throws Exception {
        byte ret[] = null;
        if (command != null && command.length > 0) {
            if (iso.isConnected() == false) {
                iso.connect();
            }
            // The send report picks one of three categories: commands starting 8424 are reported
            // as send_apdu_unlock, the PIN-style prefixes below as send_apdu_pin, and everything
            // else as send_apdu_all.
            int sendCode = ObuReader.send_apdu_all;
            String str = SimpleUtils.bytes2hex(command);
            if (str == null) str = "";
            boolean isCardCommand = str.startsWith("0020")
                    || str.startsWith("888888")
                    || str.startsWith("123456")
                    || str.startsWith("313233343536");

            if (isCardCommand) {
                sendCode = ObuReader.send_apdu_pin;
            }
            reportData(str, SDPU_SEND, IsoReader.class.getSimpleName(), str.startsWith("8424") ? ObuReader.send_apdu_unlock : sendCode);
            ret = iso.transceive(command);
            // A response shorter than two bytes cannot hold a status word, so it is rejected
            // before the last two bytes are read.
            if (ret == null || ret.length < 2) {
                throw new Exception("apdu error: transceive ret is null ");
            }
            String sResp = SimpleUtils.bytes2hex(ret);

            BytesBuffer resp = new BytesBuffer(ret);
            byte r_code[] = resp.getValueN(resp.length() - 2, 2);
            int c = SimpleUtils.ntohl(new byte[]
                    {0, 0, r_code[0], r_code[1]});
            // The raw status is reported as 100000 plus its value. For example, 6A82 (27266) is
            // reported as 127266, and 9000 is reported as 136864 before the second,
            // success-specific report.
            int codeSended = 100000;

            reportData(sResp, SDPU_RECV, IsoReader.class.getSimpleName(), codeSended + c);
            // 61xx: more response data available, fetch it with GET RESPONSE
            if (c >= 0x6100 && c < 0x6100 + 256) {
                byte cmd2[] =
                        {
                                0, (byte) 0xc0, 0, 0, 0
                        };
                // The GET RESPONSE goes back through apdu, so it is reported again and its own
                // status is checked; a further 61xx chains another fetch.
                ret = apdu(cmd2);
                return ret;
            } else if (c != 0x9000) {
                throw new ApduException(Integer.toHexString(c).toUpperCase());
            } else {
                codeSended = ObuReader.recv_9000;
                reportData(sResp, SDPU_RECV, IsoReader.class.getSimpleName(), codeSended);
                // Example: response 12 34 90 00 returns 12 34.
                ret = resp.getValueN(0, resp.length() - 2);
                return ret;
            }
        }
        return ret;
    }

    @Override
    public byte[] apdu(String command) throws Exception {
        byte ret[] = null;
        if (command != null && command.length() > 0) {
            String prefix = IsoReader.class.getSimpleName();
            byte cmd[] = SimpleUtils.hex2bytes(command);
            ret = apdu(cmd);
        }
        return ret;
    }

    public void reportData(String response, String method, String cord, int code) {
        EtcObuConfiguration.getObuConfigInstance().reportDataObu(response, method, cord, code);
    }

    public void log(String msg) {
        LogUtils.i(msg);
    }

}
