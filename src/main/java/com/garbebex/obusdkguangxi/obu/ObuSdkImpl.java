/*
 * Sends hex APDU scripts to an OBU over a shared ObuManager connection and turns the replies back
 * into hex data. A command is wrapped by buildApdu, then by buildFrame, then framed by ObuCodec
 * inside transceive. transceive sends the framed bytes in one of three ways: as one push packet,
 * as 100-byte push packets, or directly, depending on hasFee7Service and the head byte. Replies go
 * through decodeFrames and extractPayload to a hex string, and extractData strips the length
 * headers. create must run before any other call, since every method uses the static connection it
 * sets.
 */
package com.garbebex.obusdkguangxi.obu;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.garbebex.obusdkguangxi.util.HexUtil;
import com.garbebex.obusdkguangxi.util.ShortUtil;
import com.garbebex.obusdkguangxi.airsync.PacketCodec;
import com.garbebex.obusdkguangxi.airsync.PushPacketBuilder;
import com.garbebex.obusdkguangxi.airsync.model.Packet;
import com.garbebex.obusdkguangxi.airsync.command.CommandIds;
import com.garbebex.obusdkguangxi.airsync.protobody.SendDataRequestFactory;
import com.garbebex.obusdkguangxi.protocol.ObuCodec;
import com.garbebex.obusdkguangxi.protocol.ObuManager;

import java.util.ArrayList;
import java.util.List;

public class ObuSdkImpl {


    /**
     * Static, so one ObuManager serves every instance; each create call replaces it for all of
     * them.
     */
    private static ObuManager connection;


    /**
     * Sets the shared connection from the context and returns a new wrapper; the instance itself
     * holds no state.
     */
    public static ObuSdkImpl create(Context context){
        connection = ObuManager.getInstance(context);
        return new ObuSdkImpl();

    }

    /**
     * 连接
     * @return 连接状态
     */
    public ServiceStatus connect() {

        // 当前运行所在线程
        if(Looper.getMainLooper() == Looper.myLooper()){

            // Code -1 means the call came from the main thread, and no connection is tried.
            return new ServiceStatus((byte) -0x01,"","方法不能在主线程中被调用");
        }
        //执行连接
        if(connection.connect()){
            return new ServiceStatus((byte) 0x00,"","");
        }else {
            // Code -2 means ObuManager.connect returned false; code 0 means it returned true.
            return new ServiceStatus((byte) -0x02,"","连接失败");
        }

    }

    /**
     * 数据拆发
     * @param arrCmd 传入指令
     * @return 解析之后的指令
     */
    private  String decodeFrames(byte arrCmd[]) {
        // Splits a buffer holding one or more frames back to back and joins the hex payload of
        // each in order; null input or fewer than 8 bytes returns null.
        if(null == arrCmd) {
            Log.e("ObuSdkGxImpl", "获取数据为null");
            return null;
        }
        if(arrCmd.length < 8) {
            Log.e("ObuSdkGxImpl", "获取的数据过短");
            return null;
        }
        int lenHi = (arrCmd[2] & 0x000000FF);
        // The frame length comes from bytes 2 and 3, high byte first. For example, bytes "00 14"
        // give length 20.
        int lenData = (lenHi << 8) | (arrCmd[3] & 0x000000FF);

        if(lenData == arrCmd.length) {
            return extractPayload(arrCmd);
        } else {
            // Bytes beyond the declared length belong to the next frame, so only the first lenData
            // bytes are decoded here and the rest goes through this method again. For example, 50
            // bytes with length 20 give a 20-byte frame and a 30-byte rest.
            byte[] firstFrame = new byte[lenData];
            byte[] lastFrames = new byte[(arrCmd.length - lenData)];

            System.arraycopy(arrCmd, 0, firstFrame, 0, firstFrame.length);
            System.arraycopy(arrCmd, lenData, lastFrames, 0, lastFrames.length);

            return extractPayload(firstFrame) + decodeFrames(lastFrames);
        }
    }


    /**
     * 获取微信包的数据
     */
    private  String extractPayload(byte arrCmd[]) {

        // Only a decoded packet whose command is SEND_DATA_REQUEST, carrying a SendDataRequest
        // with at least one data byte, yields a result; anything else is logged and returns null.
        if(null == arrCmd || arrCmd.length < 8) {
            Log.e("ObuSdkGxImpl", "获取的数据过短");
            return null;
        }

        Packet commandDecode = PacketCodec.decode(arrCmd);
        if(null == commandDecode) {
            Log.e("ObuSdkGxImpl", "解析微信包出错");
            return null;
        }

        String strSeqNo = commandDecode.getCmd();
        if(!CommandIds.SEND_DATA_REQUEST.equals(strSeqNo)
                || !(commandDecode.getMessage() instanceof SendDataRequestFactory.SendDataRequest)) {
            Log.e("ObuSdkGxImpl", "这个包不是设备返回数据的包！");
            return null;
        }

        SendDataRequestFactory.SendDataRequest reqProto = (SendDataRequestFactory.SendDataRequest)commandDecode.getMessage();
        if(null == reqProto || reqProto.getData().toByteArray().length < 1) {
            Log.e("ObuSdkGxImpl", "微信包解析Protol出错！");
            return null;
        }

        byte byBleData[] = reqProto.getData().toByteArray();
        // The hex covers only the request's data field, not the packet header.
        return HexUtil.toHex(byBleData);
    }

    /**
     * 该方法用户发送和解析OBU返回的指令
     * @param script 需要传入的APDU指令
     * @return 返回从OBU收到的原始指令
     */

    private  byte[] transceive(String script) {

        // Holds the raw reply bytes from ObuManager; which exchange method fills it depends on
        // hasFee7Service and on the head byte of the framed command.
        byte[] strCmd = null;

        // 组包
        byte[] byCmd = ObuCodec.encodeFrames(HexUtil.hexToBytes(script));
        String strCmdEncode = HexUtil.toHex(byCmd);
        if(connection.hasFee7Service()){

           // Hex chars 4-6 are the third byte of the framed command. Its low hex digit, parsed as
           // a decimal digit, gives the number of extra packages; for example, head 81 gives digit
           // 1 and two packages.
           String apduHead = strCmdEncode.substring(4,6);
           String apduhead2 = apduHead.substring(1,2);
           //判断pakage
            if(apduHead.equals("80")) {

                // Head 80 means the whole frame goes out as one push packet through exchangeRaw.
                String push =  PushPacketBuilder.buildDevicePush(HexUtil.hexToBytes(strCmdEncode));
                byte byPushCmd[] = HexUtil.hexToBytes(push);
                strCmd = connection.exchangeRaw(byPushCmd);

            }else{

                //分包
                int packageNum  = Integer.parseInt(apduhead2) + 1;
                List<String> list = new ArrayList<>();
                String pushCmd = null;
                // Chunks are 200 hex chars (100 bytes). The last chunk takes the rest. For
                // example, 350 chars gives 0-200 and 200-350.
                for (int i = 1; i <= packageNum; i++){

                    if(i == packageNum){
                        String chunk = strCmdEncode.substring((i - 1) * 200);
                        pushCmd = PushPacketBuilder.buildDevicePush(HexUtil.hexToBytes(chunk));
                    }else{
                        String chunk = strCmdEncode.substring((i - 1) * 200, i * 200);
                        pushCmd = PushPacketBuilder.buildDevicePush(HexUtil.hexToBytes(chunk));
                    }
                    list.add(pushCmd);
                }
                // The first push packet goes to exchangeWithVerify and the others follow it in
                // order, each from a fresh write, so the head byte must announce at least two.
                String pushCmd1 = list.get(0);
                byte obuCmd1[] = HexUtil.hexToBytes(pushCmd1);
                // obuCmds holds packages 2 to n in order; it is empty when only one package was
                // built.
                byte obuCmds[][] = new byte[list.size() - 1][];
                for (int i = 1; i < list.size(); i++) {
                    obuCmds[i - 1] = HexUtil.hexToBytes(list.get(i));
                }

                strCmd = connection.exchangeWithVerify(obuCmd1,obuCmds);

           }


        }else{
            // Without that service the framed bytes go out unwrapped through exchangeData.
            strCmd = connection.exchangeData(byCmd);
        }
        return strCmd;
    }

    /**
     * 查看连接状态
     * @return true = 已连接，false = 断开
     */
    public boolean isConnected() {
            // Delegates to isReady on the shared connection.
            return connection.isReady();
    }

    /**
     * 断开连接
     * @return SDK 调用状态
     */
    public ServiceStatus disconnect() {
        connection.disconnect();
        // Always returns code 0 after asking the connection to disconnect.
        return new ServiceStatus((byte) 0x00,"","");
    }

    /**
     * 发送指令
     * @param script 脚本命令
     * @return SDK执行状态
     */
    public ServiceStatus sendCommand(String script) {
        // Type 2 frames the APDU with tag A8.
        return sendCommandWithType(script, 2);
    }




    /**
     * 发送原始指令
     * @param script 脚本命令
     * @return SDK执行状态
     */
    public ServiceStatus sendRawCommand(String script) {
        // Type 1 frames the APDU with tag A3.
        return sendCommandWithType(script, 1);
    }

    /**
     * Type 1 frames with tag A3, type 2 with A8, and any other type with no tag. The reply's head
     * byte at hex chars 4-6 picks how it is unwrapped. Head 80 means one frame, read with
     * extractData type 0. Otherwise the reply is cut into 200-char chunks: the first chunk is read
     * with type 1, the rest with type 2, and their data is joined. Any exception returns code -1
     * with message fail; this includes an empty script, because buildApdu's null makes buildFrame
     * throw.
     */
    public  ServiceStatus sendCommandWithType(String script, int type) {
        try {
            /** 封装APDU指令*/
            String tmpApdu = buildApdu(script);

            String tmp;

            if (type == 1) {
               tmp = buildFrame("A3", tmpApdu);

            } else if (type == 2) {
               tmp = buildFrame("A8", tmpApdu);

            } else {
                 tmp = buildFrame("", tmpApdu);

            }
            /** 发送指令并返回数据*/
            byte[] by = transceive(tmp);


            int lents = by.length;
            String byt = HexUtil.toHex(by);
            String returnData = decodeFrames(by);
            // 判断OBU的类型
            String apduhead = returnData.substring(4, 6);
            String apduhead2 = apduhead.substring(1, 2);

            if(apduhead.equals("80")){
                String reCommand1 = extractData(returnData, 0);

                return new ServiceStatus((byte) 0x00,reCommand1, "success");

            }else{
                int length = Integer.parseInt(apduhead2) + 1;
                String reCommand = "";

                // With head 82 the digit 2 gives three chunks: chars 0-200, 200-400, and 400 to
                // the end.
                for (int i = 1; i <= length; i++) {
                    String chunk;

                    if (i == length) {

                        chunk = returnData.substring((i - 1) * 200);

                    }else {
                        chunk = returnData.substring((i - 1) * 200, i * 200);
                    }

                    String chunkData = null;
                    if (i == 1) {
                        chunkData = extractData(chunk, 1);
                    }   else {
                        chunkData = extractData(chunk, 2);
                    }
                    reCommand += chunkData;

                }

                return new ServiceStatus((byte) 0x00, reCommand, "success");
            }
        }catch (Exception e){
            e.printStackTrace();
            return new ServiceStatus((byte) -0x01, "", "fail");

        }
    }

    /**
     * 处理APDU返回指令
     *
     * @type = 0：处理原生指令
     * @type = 1：处理不定长数据转发指令
     * @type = 2：处理定长数据转发指令
     */
    private String extractData(String data_str, int type) {

        // The byte at hex chars 6-8 gives the data length in bytes, doubled to hex chars; for
        // example, 05 selects the 10 chars after char 8.
        int dataLength2 = Integer.parseInt(data_str.substring(6, 8),16) * 2;
        String commamdData =  data_str.substring(8, 8 + dataLength2);
        String result;

        switch (type){
            // The result is everything after the 5-byte prefix and two further 2-byte headers, so
            // it runs to the end of the chunk.
            case 1:
                ShortUtil.toShort(HexUtil.hexToBytes(commamdData.substring(6, 10)));
                String commanddata = commamdData.substring(10, commamdData.length());
                Integer.parseInt(commanddata.substring(2,4),16);  // 数据一转发长度

                String data_str4 = commanddata.substring(4);
                Integer.parseInt(data_str4.substring(2,4),16);

                result = data_str4.substring(4);

                break;

            case 2:
                result = commamdData;
                break;

            default:
                // Reads three nested lengths in turn. A 2-byte count at chars 6-10 bounds the
                // module, then each of two following headers gives a 1-byte length at its chars
                // 2-4, and the innermost value is returned.
                int module_s1 = ShortUtil.toShort(HexUtil.hexToBytes(commamdData.substring(6, 10)))*2;
                String data_str3 = commamdData.substring(10, 10 + module_s1);

                int data1_Length = Integer.parseInt(data_str3.substring(2,4),16) * 2;
                String data_str5 = data_str3.substring(4,4 + data1_Length);

                int data_Length1 = Integer.parseInt(data_str5.substring(2,4),16) * 2;
                result = data_str5.substring(4,4 + data_Length1);

                break;


        }

     return result;
    }

    /**
     *  封装CPU卡指令
     */
    private String buildApdu(String cmd) {

        if (cmd == null || cmd.length() < 1) {
            Log.e("ObuSdkGxImpl", "cmd is null");
            return null;
        }

        // Prefixes 80, the byte count plus 2, then 01 and the byte count. For example, cmd
        // 00A40000 (4 bytes) becomes 80060104 followed by 00A40000. Only one-digit hex lengths get
        // a leading zero.
        String strLengthApdu = Integer.toHexString(cmd.length() / 2);
        String strLengTemp = Integer.toHexString(cmd.length() / 2 + 2);

        if (strLengthApdu.length() == 1) {
            strLengthApdu = "0" + strLengthApdu;
        }
        if (strLengTemp.length() == 1) {
            strLengTemp = "0" + strLengTemp;
        }
        strLengTemp = "80" + strLengTemp + "01" + strLengthApdu;

        cmd = strLengTemp + cmd;
        return cmd;
    }

    /**
     * 封装微信包
     * @param cmd 需要封装的指令
     * @return 封装后的指令
     */
    private String buildFrame(String tag, String cmd){


        // For tags other than A5 the result is the tag, then 00, then the byte count right-padded
        // with zeros to four hex chars. For example, a 12-byte cmd with A8 gives A8000c00 followed
        // by cmd. With A5 the 00 is left out and the count stays two chars.
        String strLength = Integer.toHexString(cmd.length() / 2);
        String strTempData = "00";

        if(strLength.length() == 1){
            strLength = "0" + strLength;
        }

        if("A5".equals(tag)) {
            strTempData = "";
        } else {
            while(strLength.length() < 4) {
                strLength = strLength + "0";
            }
        }

        cmd = tag + strTempData + strLength + cmd ;

        return cmd;
    }

    /**
     * 获取OBU序列号
     */
    public String getSerialNumber(){

        // Sends the fixed frame A501C0 straight to transceive, skipping buildApdu and buildFrame.
        byte[] tempCmd = transceive("A501C0");

        String obuSerial = decodeFrames(tempCmd);
        // Hex chars 16-48, which are bytes 8 to 23 of the decoded payload, are returned as the
        // serial number; a shorter reply throws.
        String obuSerial2 = obuSerial.substring(16,48);

        return obuSerial2;
    }


}
