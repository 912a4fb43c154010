/*
 * Holds one 23-byte card transaction record, parsed either as File_0018 or as ShanxiFile0018
 * depending on the channel reported by CardHandleClient.getCurrentChannel(). The constructor fills
 * exactly one of the two fields, and every accessor reads the channel again to pick which field to
 * delegate to. The channel must therefore not change between building a container and reading it,
 * or the accessor reaches the null field. getFile0018List cuts a byte array into consecutive
 * 23-byte records and wraps each one.
 */
package com.solnorix.etc.utils;

import com.elvelin.card.gz.File_0018;
import com.synevik.util.BytesBuffer;
import com.solnorix.etc.shanxi.ShanxiFile0018;
import com.solnorix.etc.card.CardHandleClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class F0018Container implements Serializable {

    /**
     * Set for GUI_ZHOU and for any channel not listed in the switches; null otherwise.
     */
    public File_0018 file_0018;
    /**
     * Set only for the six channels SHAN_XI, JIANG_SU, SHAN_DONG, SHAN_DONG_02, GUANG_XI and
     * GAN_SU; null otherwise.
     */
    public ShanxiFile0018 shanxiFile0018;

    /**
     * Any exception from the chosen parser propagates, so after a normal return one of the two
     * fields is always set.
     */
    public F0018Container(byte[] transInfo) throws Exception {
        switch (CardHandleClient.getCurrentChannel()) {
            case GUI_ZHOU:
                file_0018 = new File_0018(transInfo);
                break;
            case SHAN_XI:
            case JIANG_SU:
            case SHAN_DONG:
            case SHAN_DONG_02:
            case GUANG_XI:
            case GAN_SU:
                shanxiFile0018 = new ShanxiFile0018(transInfo);
                break;
            default:
                file_0018 = new File_0018(transInfo);
                break;
        }
    }

    /**
     * Serializes back through whichever parser the current channel selects, matching the
     * constructor's choice.
     */
    public byte[] toBytes() {
        switch (CardHandleClient.getCurrentChannel()) {
            case GUI_ZHOU:
                return file_0018.toBytes();
            case SHAN_XI:
            case JIANG_SU:
            case SHAN_DONG:
            case SHAN_DONG_02:
            case GUANG_XI:
            case GAN_SU:
                return shanxiFile0018.toBytes();
            default:
                return file_0018.toBytes();
        }
    }

    /**
     * Starts at offset 0 and steps 23 bytes per record, so a 46-byte input gives records at 0 and
     * 23 and stops when i reaches 46. Trailing bytes shorter than a full record are still passed
     * to getValueN. Any exception there or in parsing ends the scan, and the records read so far
     * are returned.
     */
    public  static List<F0018Container> getFile0018List(byte[] bytes) {
        BytesBuffer buffer = new BytesBuffer(bytes);
        List<F0018Container> list =  new ArrayList<>();
        int i = 0;
        while (i < bytes.length) {
            try {
                byte[] f0018_23Bytes = buffer.getValueN(i, 23);
                F0018Container tradeDetailInfo = new F0018Container(f0018_23Bytes);
                // i moves on only after a successful parse; the break below is what ends the loop
                // on failure, since i would otherwise stay put.
                i += 23;
                list.add(tradeDetailInfo);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        return list;
    }

    /**
     * This accessor and the ones below follow the constructor's channel cases and delegate to the
     * field it filled.
     */
    public  String getTransactionTrack() {
        switch (CardHandleClient.getCurrentChannel()) {
            case GUI_ZHOU:
                return file_0018.getTransactionTrack();
            case SHAN_XI:
            case JIANG_SU:
            case SHAN_DONG:
            case SHAN_DONG_02:
            case GUANG_XI:
            case GAN_SU:
                return shanxiFile0018.getTransactionTrack();
            default:
                return file_0018.getTransactionTrack();
        }
    }

    public void setTransactionTrack(String transactionTrack) {
        switch (CardHandleClient.getCurrentChannel()) {
            case GUI_ZHOU:
                file_0018.setTransactionTrack(transactionTrack);
                break;
            case SHAN_XI:
            case JIANG_SU:
            case SHAN_DONG:
            case SHAN_DONG_02:
            case GUANG_XI:
            case GAN_SU:
                shanxiFile0018.setTransactionTrack(transactionTrack);
                break;
            default:
                file_0018.setTransactionTrack(transactionTrack);
                break;
        }
    }

    public  String getOverdraftLimit() {
        switch (CardHandleClient.getCurrentChannel()) {
            case GUI_ZHOU:
                return file_0018.getOverdraftLimit();
            case SHAN_XI:
            case JIANG_SU:
            case SHAN_DONG:
            case SHAN_DONG_02:
            case GUANG_XI:
            case GAN_SU:
                return shanxiFile0018.getOverdraftLimit();
            default:
                return file_0018.getOverdraftLimit();
        }
    }

    public int getAmount() {
        switch (CardHandleClient.getCurrentChannel()) {
            case GUI_ZHOU:
                return file_0018.getAmount();
            case SHAN_XI:
            case JIANG_SU:
            case SHAN_DONG:
            case SHAN_DONG_02:
            case GUANG_XI:
            case GAN_SU:
                return shanxiFile0018.getAmount();
            default:
                return file_0018.getAmount();
        }
    }

    public  byte getTransactionType() {
        switch (CardHandleClient.getCurrentChannel()) {
            case GUI_ZHOU:
                return file_0018.getTransactionType();
            case SHAN_XI:
            case JIANG_SU:
            case SHAN_DONG:
            case SHAN_DONG_02:
            case GUANG_XI:
            case GAN_SU:
                return shanxiFile0018.getTransactionType();
            default:
                return file_0018.getTransactionType();
        }
    }

    public String getTerminalNumber() {
        switch (CardHandleClient.getCurrentChannel()) {
            case GUI_ZHOU:
                return file_0018.getTerminalNumber();
            case SHAN_XI:
            case JIANG_SU:
            case SHAN_DONG:
            case SHAN_DONG_02:
            case GUANG_XI:
            case GAN_SU:
                return shanxiFile0018.getTerminalNumber();
            default:
                return file_0018.getTerminalNumber();
        }
    }

    public String getTransactionDate() {
        switch (CardHandleClient.getCurrentChannel()) {
            case GUI_ZHOU:
                return file_0018.getTransactionDate();
            case SHAN_XI:
            case JIANG_SU:
            case SHAN_DONG:
            case SHAN_DONG_02:
            case GUANG_XI:
            case GAN_SU:
                return shanxiFile0018.getTransactionDate();
            default:
                return file_0018.getTransactionDate();
        }
    }

    public String getTransactionTime() {
        switch (CardHandleClient.getCurrentChannel()) {
            case GUI_ZHOU:
                return file_0018.getTransactionTime();
            case SHAN_XI:
            case JIANG_SU:
            case SHAN_DONG:
            case SHAN_DONG_02:
            case GUANG_XI:
            case GAN_SU:
                return shanxiFile0018.getTransactionTime();
            default:
                return file_0018.getTransactionTime();
        }
    }

    /**
     * Checks only the field the current channel selects, so the result is true for any container
     * built under that same channel.
     */
    public boolean isNotNUll() {
        switch (CardHandleClient.getCurrentChannel()) {
            case GUI_ZHOU:
                return file_0018 != null;
            case SHAN_XI:
            case JIANG_SU:
            case SHAN_DONG:
            case SHAN_DONG_02:
            case GUANG_XI:
            case GAN_SU:
                return shanxiFile0018 != null;
            default:
                return file_0018 != null;
        }
    }
}
