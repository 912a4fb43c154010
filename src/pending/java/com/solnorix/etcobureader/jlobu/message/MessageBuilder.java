/*
 * Builds outgoing frames and parses incoming ones for the frame format held in MessageBean. create
 * joins title, an optional length byte and content, then splits the result into frames of at most
 * 13 data bytes with consecutive RSCTL numbers continuing from SendPack. disable parses one
 * received hex frame and handles handshake or reply frames (total 0). It accepts single-frame
 * results and assembles multi-frame results into the shared static pakBean over several calls.
 * Old-protocol and new-protocol branches are chosen by MainConnect.newProtocol, which disable
 * itself sets from the handshake reply. All state is static, so calls share one sequence counter
 * and one assembly buffer.
 */
package com.solnorix.etcobureader.jlobu.message;

import android.text.TextUtils;
import android.util.Log;

import com.solnorix.etcobureader.jlobu.connect.MainConnect;
import com.solnorix.etcobureader.jlobu.connect.SendPack;
import com.solnorix.etcobureader.jlobu.ex.ComException;
import com.solnorix.etcobureader.jlobu.service.OBUManager;
import com.solnorix.etcobureader.jlobu.util.EncodingUtil;
import com.solnorix.etcobureader.jlobu.util.Lg;

/**
 * Flaginfo:标志信息 1Byte <br>
 * Len:数据长度域 1Byte <br>
 * Data:数据单元域 nByte <br>
 *
 */
public class MessageBuilder {

    private static String STX = "24";
    /**
     * Maximum data bytes per frame, which is 26 hex characters.
     */
    private static int MAX_LEN = 13;

    /**
     * 保存业务流程的序号
     */
    private static int businessRsctl = 0;

    public static void addBusinessRsctl() {
        if(MainConnect.newProtocol) {
            businessRsctl++;
            if (businessRsctl > 7) {
                businessRsctl = 0;
            }
        }
    }


    /**
     * 业务流水号
     */
    private static int rsctl = 0;

    public static String RSCTL = "";
    /**
     * 桢计数
     */
    public static String FRAME_COUNT = "";

    /**
     * Next frame count expected in a new-protocol multi-frame reply. It is reset to "00" when
     * assembly completes.
     */
    public static String sCurPack = "00";
    /**
     * 桢总数
     */
    public static String FRAME_TOTAL = "";

    /**
     * 数据长度
     */
    public static String LEN = "";
    /**
     * 数据帧
     */
    public static String DATA = "";
    /**
     * 校验值
     */
    public static String BCC = "";

    /**
     * Collects received frames across disable calls until the package is complete.
     */
    private static PackageBean pakBean = new PackageBean();

    /**
     * RSCTL of the last accepted frame, used to drop duplicate frames.
     */
    public static String lastRsctl = "";

    private static String strDataLast = "";


    // 以下为自定义方法

    /**
     * 将标题和内容拆分成多个MessageBean，保存在PackageBean中
     *
     * @param Title   消息的标题（如付款，溯源，再次连线，等等）
     * @param Content 消息的内容
     * @return 桢的集合
     */
    public static PackageBean create(String Title, String Content) throws Exception {
        // Both strings must be even-length hex. A null value or an odd length throws ComException.
        if (Title == null || Content == null) {
            throw new ComException("title or content can't be null.");
        }
        if (Title.length() % 2 != 0 || Content.length() % 2 != 0) {
            throw new ComException("Invalid length of title or content.");
        }
        // Continues numbering after SendPack's last sent frame and wraps after 7, so a last "A7"
        // gives 0.
        int rs=SendPack.getInstance().getLastRsctl();
        rsctl=rs+1;
        if (rsctl > 7) {
            rsctl = 0;
        }
        PackageBean mPak = new PackageBean();
        StringBuilder sbData = new StringBuilder();
        if (Title.equals("0000"))
        {
            // A title of "0000" is used as is, without the business sequence byte.
            sbData.append(Title);
        } else {


            if (!MainConnect.newProtocol) {
                sbData.append(Title);
            } else {
                //新协议
                sbData.append(Title.substring(0, 2));//执行流程
                // Inserts "F" plus businessRsctl after the first title byte. Title "AA12" with
                // businessRsctl 3 becomes "AAF312".
                sbData.append("F" + businessRsctl);
                if (Title.length() > 2) {
                    sbData.append(Title.substring(2));//命令字
                }
            }

        }

        if (!TextUtils.isEmpty(Content)) {

            // The length byte counts content bytes, so "0102" adds "02" then "0102". Above 255
            // bytes the length takes more than two hex characters, because addzero only pads.
            sbData.append(addzero(Integer.toHexString(Content.length() / 2), 1));//长度
            sbData.append(Content);//内容
        }
        if (sbData.length() / 2 > MAX_LEN) {
            // Rounds up. For 30 bytes this gives 2 + 1 = 3 frames carrying 13, 13 and 4 bytes.
            int frTotal = sbData.length() / 2 / MAX_LEN
                    + (sbData.length() / 2 % MAX_LEN > 0 ? 1 : 0);
            for (int i = 0; i < frTotal; i++) {
                MessageBean mb = new MessageBean();
                mb.setSTX(STX);
                mb.setRSCTL("A" + rsctl);
                mb.setFRAME_COUNT(addzero(Integer.toHexString(i), 1));
                mb.setFRAME_TOTAL(addzero(Integer.toHexString(frTotal), 1));
                if (i + 1 == frTotal) {
                    // The last frame takes whatever remains.
                    mb.setDATA(sbData.substring(i * MAX_LEN * 2));
                } else {
                    mb.setDATA(sbData.substring(i * MAX_LEN * 2, i * MAX_LEN
                            * 2 + MAX_LEN * 2));
                }
                mb.setLEN(addzero(Integer.toHexString(mb.getDATA().length() / 2), 1));
                // BCC is the XOR over RSCTL through DATA, padded to two digits, so 5 becomes "05".
                mb.setBCC(addzero(yihuo(mb.getBccContent()), 1));
                mPak.add(mb);
                // Each frame takes the next number, so frames in one package carry consecutive
                // RSCTL values.
                rsctl++;
                if (rsctl > 7) {
                    rsctl = 0;
                }
            }
        } else {
            MessageBean mb = new MessageBean();
            mb.setSTX(STX);
            mb.setRSCTL("A" + rsctl);

            mb.setFRAME_COUNT("00");
            // Under the new protocol, a title starting with "AA" sends a frame total of "00"
            // instead of "01".
            if(MainConnect.newProtocol && Title.startsWith("AA")){//新的协议，先不知道有多少帧数
                mb.setFRAME_TOTAL("00");
            } else{

                mb.setFRAME_TOTAL("01");
            }

            mb.setLEN(addzero(Integer.toHexString(sbData.length() / 2), 1));
            mb.setDATA(sbData.toString());
            mb.setBCC(addzero(yihuo(mb.getBccContent()), 1));
            mPak.add(mb);
            rsctl++;
            if (rsctl > 7) {
                rsctl = 0;
            }
        }
        return mPak;
    }

    /**
     * 将接收到的数据解析成MessageBean对象, 如果有多帧数据的话就会在多次收到数据后再返回结果
     * 如果数据有误则返回0
     *
     * @return 0:异常 1:继续发送命令 2:密钥协商 3:握手完成，或者收到的MessageBean/PackageBean
     */


    public static Object disable(String recv) throws Exception {
        // Needs a leading "24" and at least 12 characters, otherwise it returns 0. If LEN claims
        // more data than recv holds, substring throws out of the method.
        MessageBean mb = new MessageBean();
        if (recv.startsWith("24") && recv.length() >= 12) {
            mb.setSTX(recv.substring(0, 2));
            mb.setRSCTL(recv.substring(2, 4));
            mb.setFRAME_COUNT(recv.substring(4, 6));
            mb.setFRAME_TOTAL(recv.substring(6, 8));
            mb.setLEN(recv.substring(8, 10));
            mb.setDATA(recv.substring(10, mb.getLEN_INT() * 2 + 10));

            // BCC is taken from the last two characters of recv, not from the position right after
            // DATA.
            mb.setBCC(recv.substring(recv.length() - 2));

            // A frame total of 0 marks a reply or handshake frame. It skips the BCC check, and
            // onReply lets SendPack advance or stop. The protocol flag becomes true when this
            // frame carries data.
            if (mb.getFRAME_TOTAL_INT() == 0) {
                SendPack.getInstance().onReply(mb.getRSCTLBak());

                MainConnect.newProtocol = (mb.getLEN_INT() != 0) ;
                lastRsctl = mb.getRSCTL();

                Log.e("MessageBuilder", "LEN_INT=" + mb.getLEN_INT() + ", newProtocol=" + MainConnect.newProtocol);

                // A pending handshake (nIsShakehand non-zero) is completed here: the flag is
                // cleared, the connection is marked usable, and the method returns 3.
                if (MainConnect.nIsShakehand != 0) {
                    MainConnect.nIsShakehand = 0;
                    OBUManager.connectStatus = 1;//连接成功,插件与obu已经建立连接
                    MainConnect.getInstance().canUse = true;
                    Lg.e("MessageBuilder","收到握手应答了:");
                    if (MainConnect.newProtocol) {

                        try {
                            //获得版本信息
                            String strTemp = mb.getDATA().substring(2, 4);

                            int nSoftLen = Integer.parseInt(strTemp.substring(0, 1), 16);//版本号长度
                            int nHardLen = Integer.parseInt(strTemp.substring(1), 16);//版本长度

                            String sContent = recv.substring(10, recv.length() - 2);//收到的数据

                            int nOffset = (2 + nSoftLen) * 2;
                            MainConnect.deviceSoftVersion = EncodingUtil.asciiToString2(sContent.substring(4, nOffset));
                            MainConnect.deviceHardVersion = EncodingUtil.asciiToString2(recv.substring(10, recv.length() - 2).substring(nOffset,
                                    (2 + nSoftLen + nHardLen) * 2));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }


                    // When isConnectTy is set, BleConnectFlow(1, 9) is started before returning 3.
                    if(MainConnect.getInstance().isConnectTy) {//连表
                        Lg.e("MessageBuilder","进到连接的流程了:");
                        MainConnect.getInstance().BleConnectFlow(1, 9);//连表
                    }

                    return 3;
                }

                //成功的话 需要发送密钥协商
                MainConnect.getInstance().BleCmdFlow(0, 2);
                return 2;
            }

            // Only data frames are checked. A mismatch is logged and returns 0.
            boolean bRight = mb.isRightBCC();//校验
            if (bRight == false) {
                Lg.e("校验不正确:" + mb.toString());
                return 0;
            } else {
                if (!MainConnect.newProtocol) {//老版本
                    try {
                        // Sends an acknowledgement built as STX, swapped RSCTL, "000000" and
                        // swapped RSCTL again. That final byte is a valid BCC, because XOR with
                        // three zero bytes leaves it unchanged: RSCTL "3A" gives "24A3000000A3".
                        // Send failures are only printed.
                        MainConnect.getInstance().sendQpp(
                                hex2byte2(STX + mb.getRSCTLBak() + "000000" + mb.getRSCTLBak()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mb.getFRAME_TOTAL_INT() == 1) {//加密 仅一帧的返回值 操作收到的校验完成
                        // A repeated RSCTL returns 0. Otherwise the RSCTL is recorded, pakBean is
                        // emptied, and the frame itself is returned.
                        if (lastRsctl.equals(mb.getRSCTL()))//收到重复的 不处理
                        {
                            return 0;
                        } else {
                            lastRsctl = mb.getRSCTL();//重复校验
                        }
                        pakBean.clear(); //清除校验序号
                        return mb;
                    } else if (mb.getFRAME_TOTAL_INT() > 1) {//业务数据桢 返回多帧的 将每帧拼接起来 溯源 缴费
                        // Frame count 0 starts a new assembly and forgets lastRsctl, so the first
                        // frame is not mistaken for a duplicate.
                        if (mb.getFRAME_COUNT_INT() == 0) {//初始化
                            pakBean.clear();
                            lastRsctl = "";
                        }
                        if (lastRsctl.equals(mb.getRSCTL()))//收到重复的 不处理
                        {
                            return 0;
                        } else {
                            lastRsctl = mb.getRSCTL();
                        }
                        pakBean.add(mb);

                        // Returns the whole PackageBean once it reports completion. Otherwise it
                        // requests more with BleCmdFlow(0, 2) and returns 1.
                        if (pakBean.isRevDone()) {
                            return pakBean;
                        } else {//再次发送业务数据包
                            MainConnect.getInstance().BleCmdFlow(0, 2); //继续发送
                            return 1;
                        }
                    }
                } else {//新版本
                    if (mb.getFRAME_TOTAL_INT() == 1) {//加密 仅一帧的返回值 操作收到的校验完成
                        if (lastRsctl.equals(mb.getRSCTL())) {//收到重复的 不处理
                            return 0;
                        } else {
                            lastRsctl = mb.getRSCTL();//重复校验
                        }
                        pakBean.clear(); //清除校验序号
                        return mb;
                    } else if (mb.getFRAME_TOTAL_INT() > 1) {//业务数据桢 返回多帧的 将每帧拼接起来 溯源 缴费

                        // Accepts only the expected frame count. After "00" is accepted sCurPack
                        // becomes "01", so a resent "00" is discarded.
                        if (!sCurPack.equals(mb.getFRAME_COUNT())) {//取数不正确
                            Lg.e("test", "取数不正确->丢弃:" + mb.toString());
                            return 0;
                        }

                        if (mb.getFRAME_COUNT_INT() == 0) {//初始化
                            pakBean.clear();
                            lastRsctl = "";
                        }

                        if (lastRsctl.equals(mb.getRSCTL())) {//收到重复的 不处理
                            return 0;
                        } else {
                            lastRsctl = mb.getRSCTL();
                        }
                        pakBean.add(mb);

                        // On completion it calls BleCmdFlow(1, 5) and resets sCurPack. Otherwise
                        // it expects the next count, so 1 becomes "02", and calls BleCmdFlow(0,
                        // 4).
                        if (pakBean.isRevDone()) {
                            MainConnect.getInstance().BleCmdFlow(1, 5); //结束成功
                            sCurPack = "00";
                            return pakBean;
                        } else {//再次发送业务数据包
                            sCurPack = addzero(Integer.toHexString(mb.getFRAME_COUNT_INT() + 1), 1);
                            MainConnect.getInstance().BleCmdFlow(0, 4);
                            return 1;
                        }
                    }

                }
            }
        }

        // Reached only when the header check fails, because every frame total of 0, 1 or more
        // returns earlier.
        return 0;
    }

    /**
     * 重置pakBean 一般用取数操作的时候记得执行一下此操作
     */
    public static void resetPakBean() {
        // Clears the assembled frames only. lastRsctl and sCurPack keep their values.
        pakBean.clear();
    }

    /**
     * 用于添加頭指定的零
     */
    private static String addzero(String str, int n) {
        // Left-pads with zeros to n*2 characters. With n = 1, "5" becomes "05", "1a3" stays
        // unchanged, and null returns null. Digits stay lowercase, and MessageBean setters
        // upper-case them.
        if (str != null) {
            for (int i = 0; i < n * 2 && str.length() < n * 2; i++) {
                str = "0" + str;
            }
        }
        return str;

    }

    /**
     * Hex字符串进行异或
     */
    private static String yihuo(String hex) {
        String[] hex_array = hexStr2(hex);
        int result = 0;
        for (int i = 0; i < hex_array.length; i++) {
            result = result ^ Integer.parseInt(hex_array[i], 16);

        }
        // Returns unpadded lowercase hex, so 5 becomes "5". Callers pad it with addzero.
        return Integer.toHexString(result);
    }

    /**
     * Hex字符串转byte
     *
     * @throws NumberFormatException
     */
    private static byte[] hex2byte2(String hex) throws NumberFormatException {
        // A trailing odd character is ignored. Values above 7F wrap through the byte cast, so "A3"
        // becomes -93, and non-hex input throws NumberFormatException.
        int len = (hex.length() / 2);
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            result[i] = (byte) Integer.parseInt(hex.substring(pos, pos + 2), 16);
        }
        return result;
    }

    /**
     * Hex字符串按两位拆分成数组
     */
    private static String[] hexStr2(String hexStr) {
        // Uses integer division, so an odd-length string loses its last character. The substring
        // bounds always stay inside the string.
        int len = hexStr.length() / 2;

        String strRet[] = new String[len];
        for (int i = 0; i < len; i++) {
            try {
                strRet[i] = hexStr.substring(i * 2, i * 2 + 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strRet;
    }
}
