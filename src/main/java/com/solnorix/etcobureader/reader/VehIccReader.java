/*
 * Drives a card slot through IccManager: OpenCard opens the slot and activates the card, apdu
 * exchanges commands, and CloseCard and CloseDevice release it. A 61xx status is followed by a
 * get-response command, 9000 returns the data without its status word, and any other status throws
 * ApduException. Every exchange is reported to the EtcObuConfiguration singleton. CloseCard and
 * apdu use mIccReader without a null check, so OpenCard or OpenDevice must run first.
 */
package com.solnorix.etcobureader.reader;

import android.device.IccManager;

import com.elvelin.gz.hcb.CardReaderDevice;
import com.elvelin.utils.ApduException;
import com.synevik.util.BytesBuffer;
import com.synevik.util.SimpleUtils;
import com.solnorix.etcobureader.utils.EtcObuConfiguration;
import com.solnorix.utils.AppLog;

import java.util.Map;

/**
 * 通过IccManager读卡的读卡类
 */
public class VehIccReader implements CardReaderDevice {
    /**
     * Created by OpenDevice, or lazily by OpenCard when still null.
     */
    private IccManager mIccReader;
    private static final String SDPU_SEND = "apduSend";
    private static final String SDPU_RECV = "apduRecv";

    @Override
    public void CloseCard() throws Exception {
        mIccReader.close();
    }


    @Override
    public void CloseDevice() throws Exception {
        if (mIccReader == null) return;
        mIccReader.deactivate();
    }


    @Override
    public byte[] OpenCard() throws Exception {
        if (mIccReader == null) {
            mIccReader = new IccManager();
        }
        mIccReader.open((byte) 0, (byte) 1, (byte) 1);

        byte[] atr = new byte[64];
        int retLen = mIccReader.activate(atr);
        AppLog.log("IccReader", "retLen  = " + retLen + " ");
        // A return of -1 from activate means the reset failed; otherwise retLen bytes of the
        // 64-byte buffer are kept.
        if (retLen == -1) {
            throw new Exception(" IC Card reset faile.......\n");
        }
        BytesBuffer hex = new BytesBuffer();
        hex.append(atr, 0, retLen);
        return hex.getValueN(hex.length() - 4);
    }

    @Override
    public void OpenDevice(Map<String, Object> map) throws Exception {

        mIccReader = new IccManager();

    }

    /**
     * 请求发送APDU命令
     *
     * @param hex 命令集，以十六进制字符串表示
     */
    @Override
    public byte[] apdu(String hex) throws Exception {
        return apdu(SimpleUtils.hex2bytes(hex));
    }

    @Override
    public byte[] apdu(byte[] command) throws Exception {
        String hexString = SimpleUtils.bytes2hex(command);
        // A null hex string becomes empty, so the prefix checks below cannot throw.
        if (hexString == null) {
            hexString = "";
        }
        int retType;
        // The same prefix rules as in AldaRiaObuReader choose the code, but here it only labels
        // the report; no 9000 requirement follows from it.
        if (hexString.startsWith("0020") || hexString.startsWith("888888") || hexString.startsWith("123456") || hexString.startsWith("313233343536")) {
            retType = 100020;//密码认证起始
        } else {
            retType = 100000;
        }
        retType = hexString.startsWith("8424") ? 108424 : retType;
        reportData(hexString, SDPU_SEND, "IccReader", retType);
        byte[] sendCmd = command;
        int sendLen = sendCmd.length;
        byte[] recvBuf = new byte[256];
        byte[] recvSW = new byte[2];

        int retLen;
        retLen = mIccReader.apduTransmit(sendCmd, (char) sendLen, recvBuf, recvSW);
        if (retLen == -1) {
            throw new Exception("APDU error retLen = " + retLen);
        }

        // The two status bytes form an int, e.g. 90 00 gives 0x9000, which is reported as 136864
        // (0x9000 plus 100000).
        int use = SimpleUtils.ntohl(new byte[]{0, 0, recvSW[0], recvSW[1]}, 0);
        int swCode = use + 100000;
        reportData(SimpleUtils.bytes2hex(recvBuf, retLen), SDPU_RECV, "IccReader", swCode);
        if (use >= 0x6100 && use < 0x6200) {//返回61xx表示还有数据，需要发送get response获取
            // The result of this follow-up exchange, including its own status checks, becomes this
            // call's result.
            return apdu(new byte[]{(byte) 0x00, (byte) 0xC0, 0x00, 0x00, 0x00});
        }
        //返回9000表示成功
        if (use == 0x9000) {
            BytesBuffer buf = new BytesBuffer();
            buf.append(recvBuf, 0, retLen - 2);
            //反馈结果值
            reportData(SimpleUtils.bytes2hex(recvBuf, retLen), SDPU_RECV, "IccReader", 109000);
            return buf.getValue();
        }
        // Values below 0x1000 lose leading zeros, e.g. 0x0100 becomes "100".
        String swString = Integer.toHexString(use).toUpperCase();
        throw new ApduException(swString);
    }

    /**
     * Forwards to the configuration singleton, which may drop codes 100000 and 109000.
     */
    public void reportData(String msg, String sdpuType, String readerType, int code) {
        EtcObuConfiguration.getObuConfigInstance().reportDataObu(msg, sdpuType, readerType, code);
    }
}
