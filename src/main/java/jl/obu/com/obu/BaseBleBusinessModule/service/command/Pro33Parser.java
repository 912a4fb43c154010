/*
 * Encodes and decodes the framed command data of the BLE exchange and turns device replies into
 * ServiceStatus objects. encodeTlv numbers each hex command and adds a length header, and
 * decodeTlv reads that layout back into a list. The parse methods treat a leading 00 byte as
 * success. The singleton keeps the last decoded list and last parsed status in fields that each
 * call replaces, so all callers share them.
 */
package jl.obu.com.obu.BaseBleBusinessModule.service.command;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import jl.obu.com.obu.BaseBleBusinessModule.service.ServiceStatus;
import jl.obu.com.obu.BaseTool.common.basetool.HexCodec;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log.CzLog;

/**
 * 用于IOT蓝牙流程交互能力的工具类</br>
 *
 */

public class Pro33Parser {

    private static String tag = "Pro33Analysis";
    private static Pro33Parser instance = new Pro33Parser();
    private ServiceStatus serviceStatus;
    private ArrayList<String> commandList;
    public static Pro33Parser getInstance() {
        return instance;
    }

    /**
     * 计算指令数据的字节长度（两字节十六进制）</br>
     * @param is2Byte 为false时高低字节互换
     * @param tlvData 指令数据
     * @return 长度的十六进制字符串，数据为空时返回null
     */
    public String encodeLength(boolean is2Byte,String tlvData) {
        Log.e(tag,"tlvData = " + tlvData);
        if(TextUtils.isEmpty(tlvData)){
            return null;
        }
        if(is2Byte) {
            return HexCodec.intToHex(tlvData.length()/2,2);
        }else {
            // With is2Byte false the two length bytes are swapped. For 6 hex characters the length
            // is 3, and if intToHex gives "0003" the result is "0300".
            String len = HexCodec.intToHex((tlvData.length()/2),2);
            String tmp = len.substring(2,4);
            String tmp1 = len.substring(0,2);
            len = tmp+tmp1;
            Log.e(tag,"len = " + len);
            return len;
        }
    }

    /**
     * TLV数据构造</br>
     * 每条指令编码为 序号(1字节) + 长度(1字节) + 指令，
     * 再按总长度加上80、8081或8082开头的头部
     * @param commamds 需要执行的指令集合
     * @return 构造后的TLV数据，集合为空时返回空字符串
    */
    public String encodeTlv(ArrayList<String> commamds) {
        // An empty list returns an empty string; a null list is not checked and throws on size().
        if(commamds.size() == 0) {
            return "";
        }
        String commamdData = "";
        for(int i = 0;i < commamds.size(); i++) {
            // Each entry is an index byte, a length byte, then the command. For example, "AABB" as
            // the first command becomes "01" + "02" + "AABB", given two-digit intToHex output.
            String snLen = HexCodec.intToHex((commamds.get(i).length()/2),1);
            String index =  HexCodec.intToHex((i+1),1);
            commamdData += index + snLen + commamds.get(i);
        }
        String tlvData = null;
        int length = commamdData.length()/2;
        // The length counts only the entry bytes. Up to 0x50 the header is 80 plus one length
        // byte, up to 0xFF it is 8081 plus one byte, and larger totals use 8082 plus two bytes.
        // For example, the single entry above gives "80040102AABB".
        if(length <= 0x50) {
            tlvData = "80" + HexCodec.intToHex(length, 1) + commamdData;
        } else if(length <= 0xFF) {
            tlvData = "8081" + HexCodec.intToHex(length, 1) + commamdData;
        } else {
            tlvData = "8082"  + HexCodec.intToHex(length, 2) + commamdData;
        }
        return tlvData;
    }

    /**
     * TLV格式数据解析</br>
     * @param tlvData:需要解析的指令数据源
     * @return 返回分包的指令列表
     */
    public ArrayList<String> decodeTlv(String tlvData) {
        // The list is replaced before the empty check, so null or empty input returns null and
        // leaves an empty list in the field.
        commandList = new ArrayList<>();
        if(TextUtils.isEmpty(tlvData)) {
            return null;
        }
        try {
            // The second byte picks the header form: 82 means a two-byte length follows, 81 a
            // one-byte length, and any other value is itself the length.
            String value = tlvData.substring(2, 4);
            if("82".equals(value)) {
                int length = HexCodec.parseHexInt(tlvData.substring(4, 8));
                tlvData = tlvData.substring(8);
                int offset = 0;
                while(offset < length) {
                    // Each entry costs its value length plus two bytes for index and length. Only
                    // the value is kept, and the loop stops once the consumed bytes reach the
                    // declared length.
                    int tempOffset = HexCodec.parseHexInt(tlvData.substring(2, 4)) + 2;
                    commandList.add(tlvData.substring(4, tempOffset * 2));
                    offset += tempOffset;
                    tlvData = tlvData.substring(tempOffset * 2);
                }
            } else if("81".equals(value)) {
                int length = HexCodec.parseHexInt(tlvData.substring(4, 6));
                tlvData = tlvData.substring(6);
                int offset = 0;
                while(offset < length) {
                    int tempOffset = HexCodec.parseHexInt(tlvData.substring(2, 4)) + 2;
                    commandList.add(tlvData.substring(4, tempOffset * 2));
                    offset += tempOffset;
                    tlvData = tlvData.substring(tempOffset * 2);
                }
            } else {
                // Tracing "80040102AABB": the length is 4, and the entry length byte 02 gives
                // tempOffset 4. "AABB" is then added and the offset reaches 4.
                int length = HexCodec.parseHexInt(tlvData.substring(2, 4));
                tlvData = tlvData.substring(4);
                int offset = 0;
                while(offset < length) {
                    int tempOffset = HexCodec.parseHexInt(tlvData.substring(2, 4)) + 2;
                    commandList.add(tlvData.substring(4, tempOffset * 2));
                    offset += tempOffset;
                    tlvData = tlvData.substring(tempOffset * 2);
                }
            }

        } catch (Exception e) {
           CzLog.fileLogWithTag(tag,"analysisCommandDataTLV = "+e.getMessage());
        }
        return commandList;
    }

    /**
     * 解析Device状态，并返回ServiceStatus对象，主要为了获取code是0x00的数据
     * @param driverStatus 底层设备返回的数据状态码
     * @return 特殊格式的ServiceStatus数据
     */
    public ServiceStatus parseStatusPrefix(String driverStatus) {
        serviceStatus = new ServiceStatus();
        try {
            String value = driverStatus.substring(0,2);
            // Only a leading 00 sets code 0 and keeps the text after that byte; any other prefix
            // leaves the object as ServiceStatus builds it. Null or input shorter than two
            // characters hits the catch, which sets -1 and the raw input.
            if("00".equals(value)) {
                serviceStatus.setServiceCode(0);
                serviceStatus.setServiceInfo(driverStatus.substring(2));
            }
        } catch (Exception e) {
            serviceStatus.setServiceCode(-1);
            serviceStatus.setServiceInfo(driverStatus);
        }  finally {
            return serviceStatus;
        }
    }

    /**
     * 解析状态数据：首字节为00时成功，信息取第8位之后的数据，否则返回失败及原始数据
     * @param serviceStatus 指令返回的状态数据
     * @return 返回解析后的serviceStatus实体对象，便于在执行指令时候参考是否执行成功
     */
    public ServiceStatus parseStatusResponse(String serviceStatus) {
        this.serviceStatus = new ServiceStatus();
        try {
            String firstByte = serviceStatus.substring(0,2);
            // For a leading 00 the info skips the first four bytes, so "00000000ABCD" gives code 0
            // and "ABCD". Any other prefix, or a 00 string shorter than eight characters, gives -1
            // with the raw string.
            if("00".equals(firstByte)) {
                this.serviceStatus.setServiceCode(0);
                this.serviceStatus.setServiceInfo(serviceStatus.substring(8));
            }else {
                this.serviceStatus.setServiceCode(-1);
                this.serviceStatus.setServiceInfo(serviceStatus);
            }
        } catch (Exception e) {
            this.serviceStatus.setServiceCode(-1);
            this.serviceStatus.setServiceInfo(serviceStatus);
        } finally {
            return this.serviceStatus;
        }
    }

    /**
     * 编码状态成功标识位
     * @param isSuccess 是否成功
     * @return 返回十六进制位的成功或者失败状态
     */
    public String encodeStatusFlag(boolean isSuccess) {
        // true maps to "00" and false to "01", matching the 00-means-success rule of the parse
        // methods.
        String flag = "00";
        if(isSuccess) {
            return flag;
        } else {
            return "01";
        }
    }

}
