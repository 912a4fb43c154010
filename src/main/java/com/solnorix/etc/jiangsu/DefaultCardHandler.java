package com.solnorix.etc.jiangsu;

import android.content.Context;

import com.elvelin.gz.hcb.CardReaderDevice;
import com.elvelin.gz.hcb.UserCard;
import com.synevik.util.SimpleUtils;
import com.solnorix.async.AsyncTaskUtils;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.etc.card.CardReadCallback;
import com.solnorix.etc.shanxi.CardInfoParser;
import com.solnorix.etcobureader.reader.HcbFile0018;
import com.solnorix.etcobureader.reader.JuLiObuReader;

import java.util.List;
import java.util.Map;

/**
 * 未单独接入圈存的渠道：只读卡（0015、0016、余额、交易记录），不支持圈存
 */
public class DefaultCardHandler extends CardHandleClient {

    private CardReadCallback callback;
    private String cardNetNo;
    private int balance = 0;

    public DefaultCardHandler(Context context) throws Exception {
        super(context);
    }

    @Override
    protected void initReader(Context context) throws Exception {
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
        callback = null;
    }

    @Override
    public void processData(byte[] data) throws Exception {
    }

    @Override
    public void sendCommand(final int amount, final String orderId) throws Exception {
        AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> map = Load(amount, orderId);
                    if (callback != null) {
                        callback.onMapResponse(map);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError2(e);
                    }
                }
            }
        });
    }

    @Override
    public void init(String host, int port, String netNodeId, String terminalId, int trace, int timeout, CardReaderDevice reader, String pubKey) throws Exception {
        this.reader = reader;
        this.terminalId = terminalId;
        this.netNodeId = netNodeId;
    }

    @Override
    public UserCard ReadUserCard() throws Exception {
        return ReadUserCard(true);
    }

    @Override
    public UserCard ReadUserCard(boolean useCache) throws Exception {
        if (reader instanceof JuLiObuReader) {
            reader.OpenCard();
        }
        reader.apdu("00A40000023F00");
        byte[] f0016 = reader.apdu(getRead0016Cmd());
        reader.apdu("00A40000021001");
        byte[] f0015 = reader.apdu(getRead0015Cmd());
        byte[] balanceBytes = reader.apdu("805C000204");

        CardInfoParser parser = new CardInfoParser(f0015);
        cardNetNo = SimpleUtils.bytes2hex(parser.getNetNo());
        currCardNum = cardNetNo + parser.getCardSerial();
        balance = SimpleUtils.ntohl(balanceBytes);
        return new UserCard(f0015, f0016, new byte[70], new byte[12], new byte[43], balance);
    }

    @Override
    public byte[] ReadRecord(int i) throws Exception {
        throw new Exception("暂不支持该卡片(" + cardNetNo + ")读取记录");
    }

    @Override
    public Map<String, String> Load(int amount, String orderId) throws Exception {
        throw new Exception("暂不支持该卡片(" + cardNetNo + ")圈存");
    }

    @Override
    public boolean checkLocked() throws Exception {
        return false;
    }

    @Override
    public List<HcbFile0018> readCardHistoryList(int maxSize) throws Exception {
        reader.apdu("00A40000021001");
        reader.apdu("0020000006313233343536");
        return readFile0018List(cardNetNo, "313233343536", balance, maxSize);
    }

    @Override
    public void UpdateCardFile(String fileid, byte[] fileData) throws Exception {
    }

    @Override
    public void UpdateCardVersion(byte cardVersion) throws Exception {
    }

    @Override
    public void logoff() throws Exception {
    }

    @Override
    public void unLockCard() throws Exception {
    }
}
