/*
 * Card handler for channels without load support. It reads card files, the balance and the history
 * through the inherited reader, and every write operation throws the unsupportedTip message.
 * ReadUserCard must run first, because it fills netNo, balance and currCardNum, which
 * readCardHistoryList uses; before that call netNo is null and balance is 0. Setup runs init on a
 * background thread, so the terminal and reader fields may still be unset just after construction.
 * processData and logoff do nothing.
 */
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
import com.solnorix.etc.card.TerminalIdHelper;
import com.solnorix.etc.shanxi.CardInfoParser;
import com.solnorix.etcobureader.reader.HcbFile0018;
import com.solnorix.etcobureader.reader.JuLiObuReader;

import java.util.List;
import java.util.Map;

/**
 * 未接入圈存的渠道：只读卡（0015、0016、余额、0018流水），圈存、消费、解锁及卡片维护均提示不支持
 */
public class DefaultCardHandler extends CardHandleClient {
    /**
     * Set to null by release. sendCommand reads it on a background thread, so an error that
     * arrives after release is dropped.
     */
    private CardReadCallback callback;
    /**
     * Hex text of the network number from the last ReadUserCard; it is null until then.
     */
    private String netNo;
    private int balance = 0;

    public DefaultCardHandler(Context context) throws Exception {
        super(context);
        initReader(context);
    }

    @Override
    protected void initReader(Context context) throws Exception {
        // Runs init off the calling thread with the inherited host, port, timeout, trace, reader
        // and pubKey values as they are when the task runs. Any failure is only printed, so the
        // constructor never sees it.
        AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    init(host, port, TerminalIdHelper.getTerminalId(getChannel()), TerminalIdHelper.getNetNodeId(),
                            timeout, trace, reader, pubKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected EtcChannel getChannel() {
        // Passed to TerminalIdHelper to choose the terminal id this handler uses.
        return EtcChannel.DEFAULT;
    }

    /**
     * 不支持时的提示
     */
    protected String unsupportedTip() {
        // Every unsupported operation throws this text, so a subclass changes all of those
        // messages by overriding this one method.
        return "该卡片渠道暂不支持圈存充值";
    }

    @Override
    public void init(String host, int port, String terminalId, String netNodeId, int timeout, int trace,
                     CardReaderDevice reader, String pubKey) throws Exception {
        // Maps the two file ids to themselves in the inherited fileMap; host, port, timeout, trace
        // and pubKey are accepted but not stored by this method.
        fileMap.put("0015", "0015");
        fileMap.put("0016", "0016");
        if (reader != null) { // 后台任务读到的 null 不覆盖其间 setReader 设置的读卡器
            this.reader = reader;
        }
        this.terminalId = terminalId;
        this.netNodeId = netNodeId;
    }

    @Override
    public void setCallback(CardReadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void release() {
        // Drops only the callback; the reader and the card state stay as they are.
        this.callback = null;
    }

    @Override
    public void processData(byte[] data) throws Exception {
    }

    @Override
    public void sendCommand(final int amount, final String orderNo) throws Exception {
        // Load in this class always throws, so every call ends in callback.onReadError with the
        // unsupported message, or in nothing if no callback is set.
        AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    Load(amount, orderNo);
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onReadError(e);
                    }
                }
            }
        });
    }

    @Override
    public void logoff() throws Exception {
    }

    @Override
    public UserCard ReadUserCard() throws Exception {
        // Only a JuLiObuReader is opened before the commands; any other reader is used as it
        // stands.
        if (reader instanceof JuLiObuReader) {
            reader.OpenCard();
        }
        // Each read follows the fixed command placed before it, so the 0016 read, the 0015 read
        // and the balance query must keep this order.
        reader.apdu("00A40000023F00");
        byte[] f0016 = reader.apdu(getRead0016Cmd());
        reader.apdu("00A40000021001");
        byte[] f0015 = reader.apdu(getRead0015Cmd());
        byte[] balanceData = reader.apdu("805C000204");
        // netNo and the card number come from the 0015 data; for example, network bytes 0x12 0x34
        // give netNo "1234", and currCardNum is that text followed by the parsed card number.
        CardInfoParser parser = new CardInfoParser(f0015);
        netNo = SimpleUtils.bytes2hex(parser.getNetNo());
        currCardNum = netNo + parser.getCardNo();
        balance = SimpleUtils.ntohl(balanceData);
        // The remaining arguments are zero-filled arrays, not data read from the card.
        return new UserCard(f0015, f0016, new byte[70], new byte[12], new byte[43], balance);
    }

    @Override
    public UserCard ReadUserCard(boolean upload) throws Exception {
        // upload is ignored, so both overloads read the card the same way.
        return ReadUserCard();
    }

    @Override
    public byte[] ReadRecord(int count) throws Exception {
        // Example: a count of 51 throws before the card is touched, and a count of 0 or less sends
        // only the file command and reads no records.
        if (count > 50) {
            throw new Exception("记录长度不允许超过50[" + count + "]");
        }
        reader.apdu("00A40000021001");
        BytesBuffer records = new BytesBuffer();
        for (int i = 0; i < count; i++) {
            try {
                // The record number byte is i + 1, so records 1 to count are read in order and
                // appended one after another.
                records.append(reader.apdu(SimpleUtils.bytes2hex(new byte[]{0x00, (byte) 0xB2, (byte) (i + 1), (byte) 0xC4, 0x17})));
            } catch (ApduException e) {
                // 6A83: 没有更多记录
                if ("6A83".equalsIgnoreCase(e.getMessage())) {
                    // Stops early and keeps the records read so far: asking for 10 when record 4
                    // answers 6A83 returns three records.
                    break;
                }
                // Any other status is thrown on, and the records already read are discarded.
                throw e;
            }
        }
        return records.getValue();
    }

    @Override
    public List<HcbFile0018> readCardHistoryList(int amount) throws Exception {
        // Uses netNo and balance from the last ReadUserCard, and passes the empty string through
        // as given.
        reader.apdu("00A40000021001");
        return readFile0018List(netNo, "", balance, amount);
    }

    @Override
    public boolean checkLocked() throws Exception {
        // Always reports the card as unlocked without sending anything to it.
        return false;
    }

    @Override
    public void unLockCard() throws Exception {
        throw new Exception(unsupportedTip());
    }

    @Override
    public Map<String, String> Load(int amount, String orderNo) throws Exception {
        throw new Exception(unsupportedTip());
    }

    @Override
    public Map<String, String> Purchase(int amount, String pin) throws Exception {
        throw new Exception(unsupportedTip());
    }

    @Override
    public void UpdateCardVersion(byte version) throws Exception {
        throw new Exception(unsupportedTip());
    }

    @Override
    public void UpdateCardFile(String id, byte[] data) throws Exception {
        throw new Exception(unsupportedTip());
    }
}
