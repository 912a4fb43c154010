/*
 * Builds the hex-string frames the SDK writes to the device. Each method picks a command flag byte
 * and a hex-text payload and passes both to GVFrame.buildFrame. Payloads join sub-command prefixes
 * such as C0 with caller data or with numbers formatted by String.format. The 0xF1, 0xF2 and 0xF3
 * builders supply the control frames that sendF1, sendF2 and sendF3 in GVGBNotificationStrategy
 * write during their acknowledge exchange.
 */
package com.lannovio.android_gvbledevicesdk.manage.manager;

import android.util.Log;

import com.lannovio.android_gvbledevicesdk.manage.bean.GVFrame;
import com.lannovio.android_gvbledevicesdk.manage.utils.NomalUtils;

/**
 * 用于将命令装入数据帧
 *
 */
public class GVProcols {
    private static final String TAG = "GVProcols";

    /**
     * The 0x80 frame carries no command, so null is passed as the payload.
     */
    public static String get0x80Frames(){
        String command = null;
        byte command_flag = (byte) 0x80;
        return GVFrame.buildFrame(command_flag,command);
    }

    /**
     *
     * @param flag 控制类型 0~7
     * @param opt  flag 为 6 时附加的参数
     * @return 数据帧
     */
    public static String get0x81Frames(int flag,int opt){
        String command = null;
        byte command_flag = (byte) 0x81;
        if((flag >7)&&(flag<0)){
            return null;
        }
        // Flags 0 to 5 map to C0..C5 and flag 7 maps to CC. Flag 6 maps to C6 followed by opt as
        // two lowercase hex digits, so opt 10 gives "C60a". Any other flag yields an empty
        // payload.
        switch(flag) {
            case 0:
                command = "C0";
                break;
            case 1:
                command = "C1";
                break;
            case 2:
                command = "C2";
                break;
            case 3:
                command = "C3";
                break;
            case 4:
                command = "C4";
                break;
            case 5:
                command = "C5";
                break;
            case 6:
                command = String.format("C6%02x",opt);
                break;
            case 7:
                command = "CC";
                break;
            default:
                command = "";
                break;
        }
        return GVFrame.buildFrame(command_flag,command);
    }

    public static String get0x82Frames(int cmd_type, int event_status, String event_data) {

        byte command_flag = (byte) 0x82;
        // The first byte packs event_status into the high nibble and cmd_type into the low one, so
        // status 1 and type 2 give "12". Next comes the payload's byte count from
        // NomalUtils.littleIntToHexString, which is the hex length halved ("A1B2" counts 2), then
        // the payload itself. event_data must not be null.
        return GVFrame.buildFrame(command_flag, String.format("%02x%s%s", (byte) (((byte) event_status << 4) | (byte) cmd_type), NomalUtils.littleIntToHexString(event_data.length()/2), event_data));

    }

    public static String get0x83Frames(int event) {

        // The event is formatted as two hex digits after C0, so event 3 gives "C003".
        String command = String.format("C0%02x", event);
        byte command_flag = (byte) 0x83;
        return GVFrame.buildFrame(command_flag, command);

    }

    public static String get0x84Frames(int type, String data) {

        String command = "";
        // Types 0, 1 and 4 append data after the prefix, types 2 and 3 send the prefix alone, and
        // other types return null without building a frame.
        switch (type) {
            case 0:
                command = String.format("C0%s", data);
                break;
            case 1:
                command = String.format("C1%s", data);
                break;
            case 2:
                command = String.format("C2");
                break;
            case 3:
                command = String.format("C3");
                break;
            case 4:
                command = String.format("C4%s", data);
                break;
            default:
                return null;
        }

        byte command_flag = (byte) 0x84;
        return GVFrame.buildFrame(command_flag, command);

    }

    public static String get0x85Frames(int cmd_type, int event_status, String event_data) {
        byte command_flag = (byte) 0x85;
        return GVFrame.buildFrame(command_flag,  String.format("%02x%s%s", (byte) (((byte) event_status << 4) | (byte) cmd_type), NomalUtils.littleIntToHexString(event_data.length()/2), event_data));

    }

    public static String get0x86Frames(int decode_version) {

        String command = String.format("%02x", decode_version);
        byte command_flag = (byte) 0x86;
        return GVFrame.buildFrame(command_flag, command);

    }

    public static String get0x8FFrames(int mode, String data) {
        String command = "";
        switch(mode) {
            case 0:
                // Mode 0 passes data through NomalUtils.stringToHexString, and mode 1 strips
                // colons, so "AA:BB:CC" becomes "C1AABBCC". Modes 2 to 4 append data as given, and
                // other modes return null.
                command = String.format("C0%s", NomalUtils.stringToHexString(data));
                break;
            case 1:
                command = String.format("C1%s", data.replace(":",""));
                break;
            case 2:
                command = String.format("C2%s", data);
                break;
            case 3:
                command = String.format("C3%s", data);
                break;
            case 4:
                command = String.format("C4%s", data);
                break;
            default:
                return null;
        }

        byte command_flag = (byte) 0x8F;
        return GVFrame.buildFrame(command_flag, command);
    }

    public static String get0x8FFrames(int submode, byte value) {

        String command = "";
        // Only submode 4 gets a payload; other submodes build a 0x8F frame with an empty command.
        if(submode == 4) {
            command = String.format("C4%s", value);
        }

        Log.e(TAG, "get0x8FFrames-command:" + command);

        byte command_flag = (byte) 0x8F;
        return GVFrame.buildFrame(command_flag, command);

    }


    //发送重传帧
    public static String get0xF1Frames(int no){
        byte command_flag = (byte) 0xF1;
        // The number is written as four hex digits, so 3 becomes "0003".
        return GVFrame.buildFrame(command_flag, String.format("%04x", no));
    }

    //发送重传帧列表
    public static String get0xF2Frames(int no){
        byte command_flag = (byte) 0xF2;
        return GVFrame.buildFrame(command_flag, String.format("%04x", no));
    }

    //数据通过
    public static String get0xF3Frames(String no){
        byte command_flag = (byte) 0xF3;
        // The payload is passed through unchanged; GVGBNotificationStrategy.sendF3 supplies "00".
        return GVFrame.buildFrame(command_flag, no);
    }
}
