/*
 * Splits a hex command into framed chunks and reassembles received frames. buildFrames does the
 * framing for both transports. The indication path then wraps each frame through
 * ProtoBufProtocol.buildDataFrame, while the notification path returns the frames as built.
 */
package com.lannovio.android_gvbledevicesdk.manage.manager;

/**
 * 命令分帧与应答组包。
 * 帧格式：50 | 帧序号(2) | 数据长度 | 数据 | BCC（字节1..n-2 异或）；
 * 首帧序号为 0x8000 + 总帧数，后续帧序号为第几帧（从 1 开始）。
 */
public class BleDataManager {
    /**
     * indication 方式每帧数据上限，帧再装入微信 RecvDataPush 包
     */
    private static final int INDICATION_FRAME_DATA = 95;
    /**
     * notification 方式每帧 20 字节
     */
    private static final int NOTIFICATION_FRAME_DATA = 15;

    public static String[] buildIndicationFrames(String data) {
        String[] frames = buildFrames(data, INDICATION_FRAME_DATA);
        for (int i = 0; i < frames.length; i++) {
            frames[i] = ProtoBufProtocol.buildDataFrame(frames[i]);
        }
        return frames;
    }

    public static String[] buildNotificationFrame(String data) {
        return buildFrames(data, NOTIFICATION_FRAME_DATA);
    }

    /**
     * 组包：frames 为收到的各帧（不含 BCC）。全部收到时拼接各帧数据写入 response[0] 并返回 0，
     * 否则返回第一个缺少的帧号（从 1 开始）。
     */
    public static int parseNotificationFrame(String[] frames, String[] response) {
        if (frames == null || frames.length == 0) {
            // Empty input reports frame 1 as missing.
            return 1;
        }
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] == null || frames[i].length() < 8) {
                return i + 1;
            }
            // The length byte sits at hex 6..8, after 50 and the two sequence bytes. Data runs
            // from hex 8 for len bytes, clipped to the string's end.
            int len = Integer.parseInt(frames[i].substring(6, 8), 16);
            int end = Math.min(8 + len * 2, frames[i].length());
            data.append(frames[i], 8, end);
        }
        response[0] = data.toString();
        return 0;
    }

    private static String[] buildFrames(String data, int maxData) {
        int total = data.length() / 2;
        // Ceiling division with a minimum of one frame. E.g. 200 data bytes at 95 per frame give
        // (200+94)/95 = 3 frames, and empty data still gives one empty frame.
        int count = Math.max(1, (total + maxData - 1) / maxData);
        String[] frames = new String[count];
        for (int i = 0; i < count; i++) {
            String part = data.substring(i * maxData * 2, Math.min((i + 1) * maxData * 2, data.length()));
            // With 3 frames, the first carries sequence 0x8003 and the next two carry 2 and 3.
            int index = i == 0 ? 0x8000 + count : i + 1;
            String frame = String.format("50%04X%02X", index, part.length() / 2) + part.toUpperCase();
            int bcc = 0;
            // Starting at j = 2 skips the 50 header byte.
            for (int j = 2; j < frame.length(); j += 2) {
                bcc ^= Integer.parseInt(frame.substring(j, j + 2), 16);
            }
            frames[i] = frame + String.format("%02X", bcc);
        }
        return frames;
    }
}
