/*
 * Card reader facade over the BleManager singleton. Its constructor configures BleManager with
 * GattProfile(2), and scan, connect and disconnect calls are forwarded. Each command method builds
 * a frame from the Packet classes, splits it with PacketSplitter, sends it, and turns the reply
 * into a CardResult. BleManager failures become code -1 with BleManager's message; an unparseable
 * reply becomes code -1 with the raw bytes, and a non-zero device status becomes the code. Because
 * BleManager runs one request at a time, a command issued before the previous reply arrives fails
 * at once.
 */
package com.bluetooth.protocol;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;

public class CardReader {

    private static class InstanceHolder {
        public static CardReader instance = new CardReader();
    }

    public static CardReader getInstance() {
        return InstanceHolder.instance;
    }

    private CardReader() {
        // This runs once, on the first getInstance, so the profile is in place before any scan or
        // connect made through this class. A later BleManager.configure call from elsewhere would
        // replace it, since the state is shared.
        BleManager.getInstance().configure(new GattProfile(2));
    }

    /**
     * 开始搜索蓝牙设备
     * @param nameFilter 设备名前缀   ""表示不过滤
     * @param scanCallback 回调接口
     */
    public void startScan(String nameFilter, BleManager.ScanCallback scanCallback) {
        BleManager.getInstance().startScan(nameFilter, scanCallback);
    }

    /**
     * 停止搜索蓝牙设备
     */
    public void stopScan() {
        BleManager.getInstance().stopScan();
    }

    /**
     * 连接蓝牙
     * @param activity 安卓Activity
     * @param bluetoothDevice 已经搜索到的设备
     * @param connectCallback 回调接口
     */
    public void connect(Context activity, BluetoothDevice bluetoothDevice,
                        BleManager.ConnectCallback connectCallback) {
        // BleManager.connect stops the scan again; both calls only stop the scan and cancel its
        // timer.
        stopScan();
        BleManager.getInstance().connect(activity, bluetoothDevice, connectCallback);
    }

    /**
     * 蓝牙断开连接
     */
    public void disconnect() {
        BleManager.getInstance().disconnect();
    }

    /**
     * 设备蓝牙断开监听
     * @param disconnectCallback 回调接口
     */
    public void setDisconnectListener(BleManager.DisconnectCallback disconnectCallback) {
        BleManager.getInstance().setDisconnectListener(disconnectCallback);
    }

    /**
     * 向设备发送一个握手指令
     * @param resultCallback 回调接口
     */
    public void handshake(ResultCallback resultCallback) {
        // The frame is split into chunks that BleManager.send writes in order before waiting for a
        // single reply.
        Packet.PingFrame pingFrame = new Packet.PingFrame();
        ArrayList<byte[]> chunks = PacketSplitter.split(2, pingFrame.toBytes());
        assert chunks != null;
        BleManager.getInstance().send(chunks, new BleManager.DataCallback() {
            @Override
            public void onError(String msg) {
                // Errors from BleManager (busy, not connected, write failure, or the 10-second
                // reply timeout) arrive here and become code -1.
                CardResult cardResult = new CardResult();
                cardResult.code = -1;
                cardResult.message = msg;
                resultCallback.onResult(cardResult);
            }

            @Override
            public void onData(byte[] value) {
                CardResult cardResult = new CardResult();
                // Success requires a parsed AckFrame with status 0, and then the ack payload is
                // returned. Otherwise the code is the ack status, or -1 if parsing failed, and
                // data is the raw reply.
                Packet.AckFrame ackFrame = Packet.AckFrame.parse(value);
                if (ackFrame != null && ackFrame.status == 0) {
                    cardResult.code = 0;
                    cardResult.message = "\u8bbe\u5907\u63e1\u624b\u6210\u529f";
                    cardResult.data = ackFrame.data;
                } else {
                    cardResult.code = ackFrame == null ? -1 : ackFrame.status;
                    cardResult.message = "\u8bbe\u5907\u63e1\u624b\u5931\u8d25";
                    cardResult.data = value;
                }
                resultCallback.onResult(cardResult);
            }
        });
    }

    /**
     * 向设备发送一个指令
     * @param data  指令
     * @param resultCallback 返回回调
     */
    public void sendCommand(byte[] data, ResultCallback resultCallback) {
        // Wraps the raw command in a DataFrame, and the reply is parsed as a ReplyFrame rather
        // than the frame types used by the other commands.
        Packet.DataFrame dataFrame = new Packet.DataFrame(data);
        ArrayList<byte[]> chunks = PacketSplitter.split(2, dataFrame.toBytes());
        assert chunks != null;
        BleManager.getInstance().send(chunks, new BleManager.DataCallback() {
            @Override
            public void onError(String msg) {
                CardResult cardResult = new CardResult();
                cardResult.code = -1;
                cardResult.message = msg;
                resultCallback.onResult(cardResult);
            }

            @Override
            public void onData(byte[] value) {
                CardResult cardResult = new CardResult();
                Packet.ReplyFrame replyFrame = Packet.ReplyFrame.parse(value);
                if (replyFrame != null && replyFrame.code == 0) {
                    cardResult.code = 0;
                    cardResult.message = "\u8bbe\u5907\u6307\u4ee4\u6267\u884c\u6210\u529f";
                    // On success the first payload byte is dropped; for example, a payload of {7,
                    // 8, 9} yields data {8, 9}.
                    byte[] cmdRet = new byte[replyFrame.data.length - 1];
                    System.arraycopy(replyFrame.data, 1, cmdRet, 0, replyFrame.data.length - 1);
                    cardResult.data = cmdRet;
                } else {
                    cardResult.code = replyFrame == null ? -1 : replyFrame.code;
                    cardResult.message = "\u8bbe\u5907\u6307\u4ee4\u6267\u884c\u5931\u8d25";
                    cardResult.data = value;
                }
                resultCallback.onResult(cardResult);
            }
        });
    }

    /**
     * 向设备卡片类指令
     * @param commandList  卡片类指令，一个数组元素为一个le指令，可为多条
     * @param resultCallback 返回回调
     */
    public void sendPicc(String[] commandList, ResultCallback resultCallback) {
        // The command strings are packed by StringListCodec and wrapped in a CommandFrame with
        // type byte 0x10; sendEsam differs only in using 0x20 and its messages.
        StringListCodec codec = new StringListCodec(commandList);
        byte[] data = codec.encode();
        Packet.CommandFrame commandFrame = new Packet.CommandFrame((byte)0x10, data);
        ArrayList<byte[]> chunks = PacketSplitter.split(2, commandFrame.toBytes());
        assert chunks != null;
        BleManager.getInstance().send(chunks, new BleManager.DataCallback() {
            @Override
            public void onError(String msg) {
                CardResult cardResult = new CardResult();
                cardResult.code = -1;
                cardResult.message = msg;
                resultCallback.onResult(cardResult);
            }

            @Override
            public void onData(byte[] value) {
                CardResult cardResult = new CardResult();
                Packet.ResponseFrame responseFrame = Packet.ResponseFrame.parse(value);
                // Success requires a parsed ResponseFrame with ret 0, and the payload is returned
                // both raw and decoded back into strings. A non-zero ret still fills both from the
                // frame; only an unparseable reply falls back to the raw bytes with no values.
                if (responseFrame != null && responseFrame.ret == 0) {
                    cardResult.code = 0;
                    cardResult.message = "PICC\u6307\u4ee4\u6267\u884c\u6210\u529f";
                    cardResult.data = responseFrame.data;
                    cardResult.values = StringListCodec.decode(responseFrame.data);
                } else {
                    cardResult.code = responseFrame == null ? -1 : responseFrame.ret;
                    cardResult.message = "PICC\u6307\u4ee4\u6267\u884c\u5931\u8d25";
                    cardResult.data = responseFrame == null ? value : responseFrame.data;
                    cardResult.values = responseFrame == null ? null : StringListCodec.decode(responseFrame.data);
                }
                resultCallback.onResult(cardResult);
            }
        });
    }

    /**
     * 向设备esam类指令
     * @param commandList  esam类指令，一个数组元素为一个le指令，可为多条
     * @param resultCallback 返回回调
     */
    public void sendEsam(String[] commandList, ResultCallback resultCallback) {
        StringListCodec codec = new StringListCodec(commandList);
        byte[] data = codec.encode();
        // Same flow as sendPicc, with type byte 0x20 in the CommandFrame.
        Packet.CommandFrame commandFrame = new Packet.CommandFrame((byte)0x20, data);
        ArrayList<byte[]> chunks = PacketSplitter.split(2, commandFrame.toBytes());
        assert chunks != null;
        BleManager.getInstance().send(chunks, new BleManager.DataCallback() {
            @Override
            public void onError(String msg) {
                CardResult cardResult = new CardResult();
                cardResult.code = -1;
                cardResult.message = msg;
                resultCallback.onResult(cardResult);
            }

            @Override
            public void onData(byte[] value) {
                CardResult cardResult = new CardResult();
                Packet.ResponseFrame responseFrame = Packet.ResponseFrame.parse(value);
                // Result mapping matches sendPicc: ret 0 is success, other ret values keep the
                // frame payload, and an unparseable reply gives -1 with the raw bytes.
                if (responseFrame != null && responseFrame.ret == 0) {
                    cardResult.code = 0;
                    cardResult.message = "ESAM\u6307\u4ee4\u6267\u884c\u6210\u529f";
                    cardResult.data = responseFrame.data;
                    cardResult.values = StringListCodec.decode(responseFrame.data);
                } else {
                    cardResult.code = responseFrame == null ? -1 : responseFrame.ret;
                    cardResult.message = "ESAM\u6307\u4ee4\u6267\u884c\u5931\u8d25";
                    cardResult.data = responseFrame == null ? value : responseFrame.data;
                    cardResult.values = responseFrame == null ? null : StringListCodec.decode(responseFrame.data);
                }
                resultCallback.onResult(cardResult);
            }
        });
    }
}
