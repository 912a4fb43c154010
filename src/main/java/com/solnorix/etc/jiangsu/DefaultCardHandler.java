package com.solnorix.etc.jiangsu;

import android.content.Context;

import com.elvelin.gz.hcb.CardReaderDevice;
import com.elvelin.gz.hcb.UserCard;
import com.elvelin.utils.ApduException;
import com.synevik.util.BytesBuffer;
import com.synevik.util.SimpleUtils;
import com.solnorix.async.AsyncTaskUtils;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.etc.card.CardReadCallback;
import com.solnorix.etc.shanxi.CardInfoParser;
import com.solnorix.etcobureader.reader.HcbFile0018;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 未单独适配的渠道的卡：读卡号、0015/0016、余额和交易记录，不支持圈存写卡。
 * obtainClient 在识别出卡的渠道之前也用它读卡号，识别后换成该渠道的 client。
 */
public class DefaultCardHandler extends CardHandleClient {
    private static final String UNSUPPORTED = "该渠道不支持充值写卡";

    private CardReadCallback callback;
    private String cardNetNo;
    private int cardBalance;

    public DefaultCardHandler(Context context) throws Exception {
        super(context);
    }

    @Override
    protected void initReader(Context context) throws Exception {
        fileMap.put("0015", "0015");
        fileMap.put("0016", "0016");
    }

    @Override
    protected EtcChannel getChannel() {
        return EtcChannel.DEFAULT;
    }

    @Override
    public void setCallback(CardReadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void release() {
        this.callback = null;
    }

    @Override
    public void processData(byte[] data) throws Exception {
    }

    /**
     * 圈存请求：此渠道不支持，回调失败
     */
    @Override
    public void sendCommand(int amount, String orderNo) throws Exception {
        AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError2(new Exception(UNSUPPORTED));
                }
            }
        });
    }

    @Override
    public void init(String host, int port, String netNodeId, String terminalId, int trace, int timeout,
                     CardReaderDevice reader, String pubKey) throws Exception {
        this.reader = reader;
        this.terminalId = terminalId;
        this.netNodeId = netNodeId;
    }

    @Override
    public UserCard ReadUserCard() throws Exception {
        return ReadUserCard(true);
    }

    @Override
    public UserCard ReadUserCard(boolean pinRetryCntResume) throws Exception {
        reader.apdu("00A40000023F00");
        byte[] file0016 = reader.apdu(getRead0016Cmd());
        reader.apdu("00A40000021001");
        byte[] file0015 = reader.apdu(getRead0015Cmd());
        byte[] balance = reader.apdu("805C000204");
        CardInfoParser cardInfoParser = new CardInfoParser(file0015);
        cardNetNo = SimpleUtils.bytes2hex(cardInfoParser.getNetNo());
        currCardNum = cardNetNo + cardInfoParser.getCardNo();
        cardBalance = SimpleUtils.ntohl(balance);
        return new UserCard(file0015, file0016, new byte[70], new byte[12], new byte[43], cardBalance);
    }

    /**
     * 逐条读 0018 记录，卡返回 6A83（没有更多记录）时结束
     */
    @Override
    public byte[] ReadRecord(int recCount) throws Exception {
        reader.apdu("00A40000021001");
        BytesBuffer bb = new BytesBuffer();
        for (int i = 0; i < recCount; i++) {
            byte[] recCmd = new byte[]{0x00, (byte) 0xB2, (byte) (i + 1), (byte) 0xC4, 0x17};
            try {
                bb.append(reader.apdu(SimpleUtils.bytes2hex(recCmd)));
            } catch (ApduException e) {
                if ("6A83".equalsIgnoreCase(e.getMessage())) {
                    break;
                }
                throw e;
            }
        }
        return bb.getValue();
    }

    @Override
    public List<HcbFile0018> readCardHistoryList(int amount) throws Exception {
        if (isDebitCard(currCardNum)) {
            return new ArrayList<HcbFile0018>();
        }
        reader.apdu("00A40000021001");
        reader.apdu("0020000006313233343536");
        return readFile0018List(cardNetNo, "313233343536", cardBalance, amount);
    }

    @Override
    public boolean checkLocked() throws Exception {
        return false;
    }

    @Override
    public void unLockCard() throws Exception {
    }

    @Override
    public Map<String, String> Load(int amount, String pin) throws Exception {
        throw new Exception(UNSUPPORTED);
    }

    @Override
    public Map<String, String> Purchase(int amount, String pin) throws Exception {
        throw new Exception(UNSUPPORTED);
    }

    @Override
    public void UpdateCardVersion(byte version) throws Exception {
    }

    @Override
    public void UpdateCardFile(String id, byte[] data) throws Exception {
    }
}
