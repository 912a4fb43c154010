/*
 * Drives a PiccManager contactless reader through the CardReaderDevice interface. OpenCard opens
 * the reader, requests a card and runs anticollision to return its UID, and apdu sends commands
 * and returns the response data. Every command and reply is reported through the configuration
 * singleton, and a 61xx status is followed by a GET RESPONSE. The manager is created lazily, so
 * OpenCard and apdu work without OpenDevice, but CloseCard needs one of them to have run first.
 */
package com.solnorix.etcobureader.reader;

import android.device.PiccManager;

import com.elvelin.gz.hcb.CardReaderDevice;
import com.elvelin.utils.ApduException;
import com.synevik.util.BytesBuffer;
import com.synevik.util.SimpleUtils;
import com.solnorix.etcobureader.utils.EtcObuConfiguration;
import com.solnorix.utils.AppLog;

import java.util.Map;

public class PiccReader implements CardReaderDevice {

    private static final java.lang.String SDPU_SEND = "";
    private static final java.lang.String SDPU_RECV = "";
    
    private PiccManager mPiccReader = null;

    @Override
    public void OpenDevice(Map<java.lang.String, Object> runningContext) throws Exception {
        mPiccReader = new PiccManager();
    }

    @Override
    public byte[] OpenCard() throws Exception {
        if(mPiccReader == null) {
            mPiccReader = new PiccManager();
        }

        mPiccReader.open();

        // Output buffers filled by request and antisel; mode is passed in holding 1.
        byte[] tag   = new byte[2];
        byte[] tech  = new byte[14];
        byte[] mode  = new byte[]{1};
        byte[] uid   = new byte[10];

        int ret = mPiccReader.request(tag, tech);
        AppLog.log("IccReader", "" + ret + " ");

        // request must report a positive value; zero or a negative error stops before
        // anticollision.
        if(ret <= 0) throw new Exception("request error [" + ret + "]");

        // antisel's return value is used as the UID length, so only that many bytes of uid are
        // returned.
        ret = mPiccReader.antisel(uid, mode);

        BytesBuffer result = new BytesBuffer();
        result.append(uid, 0, ret);

        return result.getValue();
    }

    @Override
    public byte[] apdu(java.lang.String scmd) throws Exception {
        return apdu(SimpleUtils.hex2bytes(scmd));
    }

    @Override
    public byte[] apdu(byte[] cmd) throws Exception {
        // Replies are read into a 512-byte buffer, and the two status bytes arrive separately in
        // status.
        byte[] outBuffer = new byte[512];
        byte[] status   = new byte[2];

        if(mPiccReader == null) {
            mPiccReader = new PiccManager();
        }

        // The card is activated again before every command.
        if(mPiccReader.activate() < 0) {
            throw new Exception("activate error");
        }

        // Reporting tag for the command: send_apdu_all by default, replaced by unlock for commands
        // starting 8424 and by pin for the prefixes tested next.
        int type = ObuReader.send_apdu_all;
        java.lang.String scmd = SimpleUtils.bytes2hex(cmd);
        if (scmd == null) {
            scmd = "";
        }
        if (scmd.startsWith("8424")) {
            type = ObuReader.send_apdu_unlock;
        } else if (scmd.startsWith("0020") || scmd.startsWith("888888") || scmd.startsWith("123456") ||  scmd.startsWith("")) {
            type = ObuReader.send_apdu_pin;
        }
        reportData(scmd, SDPU_SEND, PiccReader.class.getSimpleName(), type);

        // A negative length is the transmit error and becomes the exception message.
        int len = mPiccReader.apduTransmit(cmd, cmd.length, outBuffer, status);

        if(len <  0) {
            throw new Exception("" + len);
        }

        // The status bytes are packed into the low 16 bits of an int, e.g. 90 00 gives 0x9000.
        int code = SimpleUtils.ntohl(new byte[] {0,0, status[0],status[1]},0 );
        // The raw reply is reported with code + 100000 as its tag before the status is examined.
        reportData(SimpleUtils.bytes2hex(outBuffer, len), SDPU_RECV, PiccReader.class.getSimpleName(), code + 100000);

        // 61xx means more data waits; the second status byte is the length for GET RESPONSE (00 C0
        // 00 00 xx), and the result of that recursive call is returned in place of this one.
        if( code >= 0x6100 && code < 0x6200 ) {
            return apdu(new byte[] {0x00, (byte) 0xC0, 0x00, 0x00, status[1]});
        } else if (code == 0x9000) {
            reportData((len == 0 ? "" : SimpleUtils.bytes2hex(outBuffer, len)), SDPU_RECV, PiccReader.class.getSimpleName(), ObuReader.recv_9000);
            BytesBuffer result = new BytesBuffer();
            result.append(outBuffer, 0, len); //not use status

            return result.getValue();
        } else {
            // Any other status becomes an ApduException whose message is the status in uppercase
            // hex, such as 6A82.
            java.lang.String hexCode = Integer.toHexString(code).toUpperCase();
            throw new ApduException(hexCode);
        }
    }

    @Override
    public void CloseDevice() throws Exception {
    }

    @Override
    public void CloseCard() throws Exception {
        mPiccReader.close();
    }

    /**
     * Same forwarding as ObuReader.reportData, repeated here because this class does not extend
     * it.
     */
    public void reportData( java.lang.String scmd,  java.lang.String Tag,  java.lang.String address,int status){
        EtcObuConfiguration.getObuConfigInstance().reportDataObu(scmd,Tag,address,status);

    }
}
