/*
 * Adapts a POS terminal's device service to CardReaderDevice. Construction looks up the reader for
 * the given type, takes a CPU card handler for it and starts a card search; when a listener
 * reports a card, it refreshes the handler, stops the search on the other of the contact and
 * contactless readers, and resets the card. apdu parses a hex command into an APDUCmd, runs it
 * through the shared handler and returns the response data, with special handling for 61xx, a zero
 * status and 6A82. The handler field ties these together: it is set at construction, by the
 * listener, and again lazily when a command finds it null.
 */
package com.solnorix.etcobureader.reader;

import android.os.Bundle;
import android.os.RemoteException;

import com.elvelin.gz.hcb.CardReaderDevice;
import com.elvelin.utils.ApduException;
import com.synevik.util.SimpleUtils;
import com.ums.upos.uapi.card.cpu.APDUCmd;
import com.ums.upos.uapi.device.reader.a.OnSearchCardListener;
import com.solnorix.utils.AppContext;
import com.solnorix.utils.AppLog;

import java.util.Arrays;
import java.util.Map;

/**
 * 一體機适配类
 */
class VEFICCReader implements CardReaderDevice {

    public static final String TAG = VEFICCReader.class.getSimpleName();
    /**
     * Contactless and contact readers created by OpenCard; the listener compares against them to
     * decide which other search to stop.
     */
    private com.ums.upos.uapi.device.reader.a.CardReader mNFCReader;
    private com.ums.upos.uapi.device.reader.a.CardReader mIccCardReader;
    /**
     * Handler used by every command; it is replaced on each successful search and cleared on a
     * zero status, so the next apdu acquires it again.
     */
    private com.ums.upos.uapi.card.cpu.CpuCardHandler mCpuCardHandler;

    /**
     * Set by OpenDevice to a separate instance built with type 1, whose constructor starts its own
     * card search.
     */
    private VEFICCReader mVEFICCReader;

    VEFICCReader(int type) throws Exception {
        exchangeAPDUCmd(type);

    }

    /**
     * Failures here, including an unbound service, are printed and swallowed, so mNFCReader can
     * stay null.
     */
    private void initNFCReader() {
        try {
            com.ums.upos.uapi.a.DeviceServiceEngine deviceService = VefPosManager.getDeviceServiceEngine();
            //获取非接读卡器实体
            mNFCReader = deviceService.getCardReader(7);
            mNFCReader.searchCard(new MySearchListener(mNFCReader), 30, new String[]{"", "", "", "", "", "", "", "", "", ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as initNFCReader for the contact reader, type 1, which is also the type used by
     * OpenDevice, getPosReader and apdu.
     */
    private void initIccReader() {
        try {
            com.ums.upos.uapi.a.DeviceServiceEngine deviceService = VefPosManager.getDeviceServiceEngine();
            //获取接触式读卡器实体
            mIccCardReader = deviceService.getCardReader(1);
            mIccCardReader.searchCard(new MySearchListener(mIccCardReader), 30, new String[]{"", "", "", "", "", "", "", "", "", ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * exchangeAPDU命令
     */
    private void exchangeAPDUCmd(int type) throws Exception {
        com.ums.upos.uapi.a.DeviceServiceEngine deviceService = VefPosManager.getDeviceServiceEngine();

        int nRet;
        try {
            //获取读卡器实体
            com.ums.upos.uapi.device.reader.a.CardReader iccCardReader = deviceService.getCardReader(type);
            //获取CPU智能卡处理句柄
            mCpuCardHandler = deviceService.getCpuCardHandler(iccCardReader);
            nRet = iccCardReader.searchCard(new MySearchListener(iccCardReader), 30, new String[]{"", "", "", "", "", "", "", "", "", ""});
            AppLog.log(TAG, "reader ret:" + nRet);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }


    /**
     * 读卡器搜卡回调
     */
    private class MySearchListener extends OnSearchCardListener.Stub {
        private final com.ums.upos.uapi.device.reader.a.CardReader mReader;
        MySearchListener(com.ums.upos.uapi.device.reader.a.CardReader reader) {
            mReader = reader;
        }

        @Override
        public void onSearchResult(int retCode, Bundle bundle)
                throws RemoteException {
            // Non-zero results are ignored; only a found card changes state.
            if (retCode == 0) {

                //获取CPU智能卡处理句柄
                try {
                    mCpuCardHandler = VefPosManager.getDeviceServiceEngine().getCpuCardHandler(mReader);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                //关闭另一个读卡器
                if (mReader == mIccCardReader) {
                    mNFCReader.stopSearch();
                } else if (mReader == mNFCReader) {
                    mIccCardReader.stopSearch();
                }

                 // The card is reset with a 34-byte buffer for the answer to reset, which is not
                 // read afterwards.
                 byte[] atrNewBytes = new byte[34];
                 try {
                         mCpuCardHandler.reset(atrNewBytes);
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
            }
        }
    }


    /**
     * Copies the input data into the command, exchanges it, and turns the status word into a
     * result or an exception; dataOutBuf and dataOutActLen receive a copy of the response, and the
     * same data is also returned.
     */
    private byte[] executeAPDUCommand(APDUCmd cmd, byte[] dataIn, byte[] dataOutBuf, int[] dataOutActLen, com.ums.upos.uapi.card.cpu.CpuCardHandler cpu) throws Exception {

        // The input buffer is zeroed first and then exactly lc bytes are copied, so dataIn must
        // hold at least lc bytes.
        Arrays.fill(cmd.getDataIn(), (byte) 0);
        int len = cmd.getLc();
        if (len > 0 && dataIn != null) {
            System.arraycopy(dataIn, 0, cmd.getDataIn(), 0, len);
        }
        try {
            //执行APDU命令
            int nRet = cpu.exchangeApdu(cmd);
            try {
                // A -1 result resets the card through the field handler and sends the same command
                // once more; the second return value is not checked, only the status it leaves in
                // cmd.
                if (nRet == -1) {
                    byte[] atrNewBytes = new byte[34];
                    try {
                        mCpuCardHandler.reset(atrNewBytes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cpu.exchangeApdu(cmd);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        /**
         * 9000，执行成功
         * 61(xx)，需要进行一步获取响应数据的命令
         */

        int code = SimpleUtils.ntohl(new byte[]{0, 0, cmd.getSwa(), cmd.getSwb()});

        // Status word from SWA and SWB, read after any retry, e.g. 6A 82 gives 0x6A82.
        if (code >= 0x6100 && code < 0x6200) {
            //继续读取返回包
            try {
                // GET RESPONSE goes through apdu, so it is parsed again and runs on the field
                // handler, and its data replaces this command's result; if it throws, the error is
                // printed and this command's own data is returned.
                return apdu(new byte[]{0x00, (byte) 0xC0, 0x00, 0x00, cmd.getSwb()});
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (code == 0x9000) {
            //执行成功
        } else {
            java.lang.String hexCode = Integer.toHexString(code).toUpperCase();
            // A zero status is taken as no response: the handler is cleared, the device service is
            // bound again, and the command fails with a plain Exception.
            if (code == 0) {
                //无响应时重新绑定服务，下一条命令重新获取读卡器
                mCpuCardHandler = null;
                new VefPosManager().init(AppContext.getContext());
                throw new Exception();
            }

            //6A82时重新执行一遍
            if (code == 0x6a82) {
                // After the retry, only 9000 succeeds; any other status, including 61xx, throws.
                cpu.exchangeApdu(cmd);
                code = SimpleUtils.ntohl(new byte[]{0, 0, cmd.getSwa(), cmd.getSwb()});
                if (code != 0X9000) {
                    hexCode = Integer.toHexString(code).toUpperCase();
                    throw new ApduException(hexCode);
                }

            } else {
                throw new ApduException(hexCode);
            }
        }

        // Reached on 9000, on a successful 6A82 retry, or after a failed GET RESPONSE.
        dataOutActLen[0] = cmd.getDataOutLen();
        if (dataOutBuf != null && dataOutActLen[0] > 0) {
            System.arraycopy(cmd.getDataOut(), 0, dataOutBuf, 0, cmd.getDataOutLen());
        }

        // Round-trips through hex to cut getDataOut to getDataOutLen bytes, e.g. a length of 3
        // keeps the first 6 hex digits.
        return SimpleUtils.hex2bytes(SimpleUtils.bytes2hex(cmd.getDataOut()).substring(0, cmd.getDataOutLen() * 2));
    }

    @Override
    public void OpenDevice(Map<java.lang.String, Object> map) throws Exception {
        // Builds the second type-1 reader only once.
        if (mVEFICCReader == null) {
            mVEFICCReader = new VEFICCReader(1);
        }
    }

    @Override
    public byte[] OpenCard() throws Exception {
        //实例化接触式及非接读卡器
        initIccReader();
        initNFCReader();
        // Returns no UID; cards are picked up later through the search listeners.
        return new byte[0];
    }

    @Override
    public byte[] apdu(byte[] cmd) throws Exception {
        return apdu(SimpleUtils.bytes2hex(cmd));
    }

    @Override
    public byte[] apdu(java.lang.String apduCmd) throws Exception {
        AppLog.log(TAG, "reader apduCmd:" + apduCmd);
        // The first four bytes are CLA, INS, P1 and P2; the rest is either a lone Le or Lc, the
        // data and an optional trailing Le.
        java.lang.String p0 = apduCmd.substring(0, 2);//cla
        java.lang.String p1 = apduCmd.substring(2, 4);//ins
        java.lang.String p2 = apduCmd.substring(4, 6);//p1
        java.lang.String p3 = apduCmd.substring(6, 8);//p2

        byte cla = (byte) Integer.parseInt(p0, 16);
        byte ins = (byte) Integer.parseInt(p1, 16);
        byte p_1 = (byte) Integer.parseInt(p2, 16);
        byte p_2 = (byte) Integer.parseInt(p3, 16);

        java.lang.String dataStr = apduCmd.substring(8, apduCmd.length());
        int lc = 0, le = 0;
        java.lang.String inStr = "";
        // Two hex digits or fewer means the body is just Le, e.g. body 08 gives le 8 and no data;
        // an empty body makes parseInt throw.
        if (dataStr.length() <= 2) {
            le = Integer.parseInt(dataStr, 16);
        } else {
            int inLen = Integer.parseInt(dataStr.substring(0, 2), 16);
            // With nothing after the data, le becomes Integer.MIN_VALUE; otherwise the last byte
            // is Le. Example: body 02A1B2 has inLen 2 and 2 + 4 = 6 equals its length, so no Le;
            // body 02A1B200 gives le 0.
            if (2 + inLen * 2 >= dataStr.length()) {
                le = Integer.MIN_VALUE;
            } else {
                le = Integer.parseInt(dataStr.substring(dataStr.length() - 2, dataStr.length()), 16);
            }
            //getDataIn
            inStr = dataStr.substring(2, 2 + inLen * 2);
            // lc comes from the extracted data, and a body shorter than inLen claims makes
            // substring throw.
            lc = inStr.length() / 2;
        }
        byte[] inBuf = SimpleUtils.hex2bytes(inStr);

        // 256-byte response buffer and length holder filled by executeAPDUCommand; only its
        // returned array is passed on.
        byte[] DataOut = new byte[256];
        int[] OutActLen = new int[1];
        Arrays.fill(DataOut, (byte) 0);
        APDUCmd apduCmd1 = new APDUCmd();
        apduCmd1.setCla(cla);
        apduCmd1.setIns(ins);
        apduCmd1.setP1(p_1);
        apduCmd1.setP2(p_2);
        apduCmd1.setLc(lc);
        apduCmd1.setLe(le);

        // Acquires the handler again, for instance after a zero status cleared it, using reader
        // type 1.
        if (mCpuCardHandler == null) {
            exchangeAPDUCmd(1);
        }
        return executeAPDUCommand(apduCmd1, inBuf, DataOut, OutActLen, mCpuCardHandler);
    }

    /**
     * Nothing is released per card or per device here.
     */
    @Override
    public void CloseCard() throws Exception {
    }

    @Override
    public void CloseDevice() throws Exception {
    }
}
