/*
 * Turns card, ESAM and device requests into a command type plus a hex payload, sends them through
 * the shared BleManager, and maps each reply to a CardCallback with code 0 or -1 and a message
 * prefixed by the task name. APDU commands go through channel, which wraps them in TLV and unpacks
 * the TLV reply. The other commands go through simple, which passes the data after a three-byte
 * header on as workData. BleManager keeps one pending listener, so a request sent before the
 * previous reply arrives replaces that listener.
 */
package com.dalviza.blecardsdk.libaries.card_service.command;

import com.dalviza.blecardsdk.libaries.card_service.command.params.CardCallback;
import com.dalviza.blecardsdk.libaries.card_service.command.params.CardParams;
import com.dalviza.blecardsdk.libaries.protocol_mode.codec.HexEncoder;
import com.dalviza.blecardsdk.libaries.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片服务（WX33协议，齐鲁指令集）：ICC复位A2、ICC通道A3、ESAM复位A8、ESAM通道A4、设备指令A5。
 * 通道指令数据为 00 + 长度(2字节，低字节在前) + TLV；TLV为 80 LL / 8081 LL / 8082 LLLL 加每条APDU的 序号 长度 APDU。
 * 应答为 指令类型 + 状态(00成功) + 3字节 + TLV（通道指令）或 指令类型 + 状态 + 长度(2) + 数据（其它指令）。
 * 通道指令成功时 CardParams 的 workData 为第一条APDU的应答，TLV列表为全部应答。
 */
public class BaseCardService {
    private static final String ICC_RESET = "A2";
    private static final String ICC_TRANS = "A3";
    private static final String ESAM_RESET = "A8";
    private static final String ESAM_TRANS = "A4";
    private static final String DEVICE = "A5";

    protected final BleManager bleManager;

    public BaseCardService(BleManager bleManager) {
        this.bleManager = bleManager;
    }

    public void resetCard(String taskName, CardCallback callback) {
        simple(taskName, ICC_RESET, "", callback);
    }

    /**
     * With no APDU, send resets the card instead of transmitting anything.
     */
    public void send(String taskName, CardCallback callback) {
        resetCard(taskName, callback);
    }

    public void send(String taskName, String apdu, CardCallback callback) {
        channel(taskName, ICC_TRANS, new String[]{apdu}, callback);
    }

    public void send(String taskName, String[] apdus, CardCallback callback) {
        channel(taskName, ICC_TRANS, apdus, callback);
    }

    public void sendCommand(String taskName, String apdu, CardCallback callback) {
        send(taskName, apdu, callback);
    }

    public void sendIccCommand(String taskName, String apdu, CardCallback callback) {
        send(taskName, apdu, callback);
    }

    /** ESAM复位 */
    public void sendRaw(String taskName, CardCallback callback) {
        simple(taskName, ESAM_RESET, "", callback);
    }

    public void sendRaw(String taskName, String apdu, CardCallback callback) {
        channel(taskName, ESAM_TRANS, new String[]{apdu}, callback);
    }

    public void sendEsamCommand(String taskName, String apdu, CardCallback callback) {
        sendRaw(taskName, apdu, callback);
    }

    public void sendSeCommand(String taskName, String apdu, CardCallback callback) {
        sendRaw(taskName, apdu, callback);
    }

    /** 设备信息（C0）：16字节序列号 + 合同序号，均为ASCII */
    public void getDeviceInfo(final String taskName, final CardCallback callback) {
        simple(taskName, DEVICE, "C0", new CardCallback() {
            @Override
            public void onResult(int code, CardParams params, String msg) {
                if (code == 0) {
                    String data = params.getWorkData();
                    // The first 32 hex characters (16 bytes) become the SN, and the rest becomes
                    // the contract id, which is null when only the SN came back. Both are stored
                    // as hex and are not decoded.
                    params.put("JL_KEY_DEVICE_INFO_SN", data.substring(0, Math.min(32, data.length())));
                    params.put("JL_KEY_DEVICE_INFO_CONTRACTID", data.length() > 32 ? data.substring(32) : null);
                }
                callback.onResult(code, params, msg);
            }
        });
    }

    /** OBU信息（C3） */
    public void getObuInfo(String taskName, CardCallback callback) {
        simple(taskName, DEVICE, "C3", callback);
    }

    /** 设备序列号（16字节ASCII）和随机数（C4） */
    public void getSnAndRandom(final String taskName, final CardCallback callback) {
        simple(taskName, DEVICE, "C4", new CardCallback() {
            @Override
            public void onResult(int code, CardParams params, String msg) {
                if (code == 0) {
                    String data = params.getWorkData();
                    params.put("JL_KEY_WX24_SN", data.substring(0, Math.min(32, data.length())));
                    // Same split as getDeviceInfo, except that a missing random part is stored as
                    // an empty string rather than null.
                    params.put("JL_KEY_WX24_RANDOM", data.length() > 32 ? data.substring(32) : "");
                }
                callback.onResult(code, params, msg);
            }
        });
    }

    /** 设备认证（C5 + 序列号 + 认证码） */
    public void authDevice(String taskName, String devSn, String authCode, CardCallback callback) {
        // devSn and authCode are concatenated as given, so they must already be hex strings.
        simple(taskName, DEVICE, "C5" + devSn + authCode, callback);
    }

    /** 激活报文（C6 + 报文） */
    public void sendActivationData(String taskName, String data, CardCallback callback) {
        simple(taskName, DEVICE, "C6" + data, callback);
    }

    /** 其它设备指令（A5 + command） */
    public void sendDeviceCommand(String taskName, String command, CardCallback callback) {
        simple(taskName, DEVICE, command, callback);
    }

    /** 直接发送一条指令数据（首字节为指令类型），callback可为空 */
    public void process(final String taskName, String data, final CardCallback callback) {
        // data needs at least two characters, and its first byte becomes the command type; for
        // example, A5C3 sends device command C3. The callback may be null because simple checks
        // for it.
        simple(taskName, data.substring(0, 2), data.substring(2), callback);
    }

    private void simple(final String taskName, String cmd, String data, final CardCallback callback) {
        Logger.debug(this, taskName + " >> " + cmd + data);
        bleManager.send(cmd, data, new BleManager.ResponseListener() {
            @Override
            public void onResponse(String content) {
                // Only simple accepts a null callback; the reply is then dropped.
                if (callback == null) {
                    return;
                }
                if (content.startsWith("00")) {
                    // Status 00 means success. Skipping six characters removes the status and the
                    // two length bytes, so workData is the raw data. Any other status returns -1
                    // with the whole reply in the message.
                    callback.onResult(0, new CardParams(content.length() >= 6 ? content.substring(6) : ""), taskName + "成功");
                } else {
                    callback.onResult(-1, null, taskName + "失败：" + content);
                }
            }

            @Override
            public void onError(String message) {
                if (callback != null) {
                    callback.onResult(-1, null, taskName + "失败：" + message);
                }
            }
        });
    }

    private void channel(final String taskName, String cmd, String[] apdus, final CardCallback callback) {
        String tlv = encodeTlv(apdus);
        int length = tlv.length() / 2;
        // The TLV length is written low byte first, so a 300-byte TLV (0x012C) gives 2C 01.
        String payload = "00" + HexEncoder.intToHex(length & 0xff) + HexEncoder.intToHex(length >> 8) + tlv;
        Logger.debug(this, taskName + " >> " + cmd + payload);
        bleManager.send(cmd, payload, new BleManager.ResponseListener() {
            @Override
            public void onResponse(String content) {
                // Eight hex characters cover the status and the three header bytes before the TLV.
                // A shorter reply, or one whose status is not 00, fails.
                if (!content.startsWith("00") || content.length() < 8) {
                    callback.onResult(-1, null, taskName + "失败：" + content);
                    return;
                }
                List<String> responses = decodeTlv(content.substring(8));
                if (responses.isEmpty()) {
                    callback.onResult(-1, null, taskName + "失败：无应答数据");
                    return;
                }
                CardParams params = new CardParams(responses);
                params.put("JL_KEY_WORK_DATA", responses.get(0));
                callback.onResult(0, params, taskName + "成功");
            }

            @Override
            public void onError(String message) {
                callback.onResult(-1, null, taskName + "失败：" + message);
            }
        });
    }

    /**
     * Each APDU becomes an index counted from 1, its byte length, then the APDU itself. For
     * example, one select of 0015 (7 bytes) gives 01 07 00A40000020015, which is 9 bytes, so the
     * result is 8009 followed by that entry.
     */
    static String encodeTlv(String[] apdus) {
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < apdus.length; i++) {
            entries.append(HexEncoder.intToHex(i + 1)).append(HexEncoder.intToHex(apdus[i].length() / 2)).append(apdus[i]);
        }
        int length = entries.length() / 2;
        // A short-form length of at most 0x50 is written where decodeTlv checks for 81 or 82, so
        // the two can never be confused. Lengths from 0x51 to 0xFF use 8081 plus one byte, and
        // larger lengths use 8082 plus two bytes.
        String head = length <= 0x50 ? "80" + HexEncoder.intToHex(length)
                : length <= 0xFF ? "8081" + HexEncoder.intToHex(length) : "8082" + HexEncoder.toHex(length, 4);
        return head + entries;
    }

    public static List<String> decodeTlv(String tlv) {
        List<String> list = new ArrayList<>();
        // Fewer than two bytes yields an empty list, which channel reports as having no reply
        // data.
        if (tlv.length() < 4) {
            return list;
        }
        String form = tlv.substring(2, 4);
        // offset skips the tag and length: 4 hex characters for the short form, 6 for 81, and 8
        // for 82.
        int offset = "82".equals(form) ? 8 : "81".equals(form) ? 6 : 4;
        int length = "82".equals(form) ? HexEncoder.hexToInt(tlv.substring(4, 8))
                : "81".equals(form) ? HexEncoder.hexToInt(tlv.substring(4, 6)) : HexEncoder.hexToInt(form);
        // end is capped at the string length, so a declared length larger than the data reads only
        // what is present.
        int end = Math.min(tlv.length(), offset + length * 2);
        while (offset + 4 <= end) {
            // Each item is an index byte, a length byte and the data. The index is skipped, so
            // replies come back in stored order, and a truncated last item is cut at end.
            int itemLength = HexEncoder.hexToInt(tlv.substring(offset + 2, offset + 4));
            int itemEnd = Math.min(end, offset + 4 + itemLength * 2);
            list.add(tlv.substring(offset + 4, itemEnd));
            offset = itemEnd;
        }
        return list;
    }
}
