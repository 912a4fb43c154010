/*
 * Parses a card's raw file bytes with the parser chosen by the current card-handling channel and
 * exposes its fields through one set of getters. The constructor uses CardInfoParser for GUANG_XI,
 * GAN_SU, SHAN_XI, JIANG_SU, SHAN_DONG_02 and SHAN_DONG, and File_0015 for GUI_ZHOU and any other
 * channel; only that one field is set. Every getter reads CardHandleClient.getCurrentChannel()
 * again, so the channel must stay the same between construction and the getter calls. Otherwise
 * the getter reaches the unset field and throws a NullPointerException.
 */
package com.solnorix.etc.utils;

import com.elvelin.card.gz.File_0015;
import com.synevik.util.SimpleUtils;
import com.solnorix.etc.shanxi.CardInfoParser;
import com.solnorix.etc.card.CardHandleClient;

public class CardInfoWrapper {
    /**
     * Non-null only when the constructor took the GUI_ZHOU/default branch.
     */
    public File_0015 guiZhouCard;

    /**
     * Non-null only for the six channels that the constructor routes to CardInfoParser.
     */
    public CardInfoParser shanXiCard;

    /**
     * Declared to throw Exception, so every caller must handle a failure while building the
     * parser.
     */
    public CardInfoWrapper(byte[] cardInfo) throws Exception {
        switch (CardHandleClient.getCurrentChannel()) {
            case GUANG_XI:
            case GAN_SU:
            case SHAN_XI:
            case JIANG_SU:
            case SHAN_DONG_02:
            case SHAN_DONG:
                shanXiCard = new CardInfoParser(cardInfo);
                break;

            case GUI_ZHOU:
            default:
                guiZhouCard = new File_0015(cardInfo);
        }
    }

    /**
     * This and each getter below repeat the constructor's channel split and forward to the parser
     * that branch created.
     */
    public byte[] getIssueId() {
        switch (CardHandleClient.getCurrentChannel()) {
            case GUANG_XI:
            case GAN_SU:
            case SHAN_XI:
            case JIANG_SU:
            case SHAN_DONG_02:
            case SHAN_DONG:
                return shanXiCard.getIssueId();
            case GUI_ZHOU:
            default:
                return guiZhouCard.getIssueID();
        }
    }

    public byte getCardType(){
        switch (CardHandleClient.getCurrentChannel()) {
            case GUANG_XI:
            case GAN_SU:
            case SHAN_XI:
            case JIANG_SU:
            case SHAN_DONG_02:
            case SHAN_DONG:
                return shanXiCard.getCardType();
            case GUI_ZHOU:
            default:
                return guiZhouCard.getCardType();
        }
    }

    public byte getVersion() {
        switch (CardHandleClient.getCurrentChannel()) {
            case GUANG_XI:
            case GAN_SU:
            case JIANG_SU:
            case SHAN_XI:
            case SHAN_DONG_02:
            case SHAN_DONG:
                return shanXiCard.getVersion();
            case GUI_ZHOU:
            default:
                return guiZhouCard.getVersion();
        }
    }

    public byte[] getNetNo() {
        switch (CardHandleClient.getCurrentChannel()) {
            case GUANG_XI:
            case GAN_SU:
            case JIANG_SU:
            case SHAN_XI:
            case SHAN_DONG_02:
            case SHAN_DONG:
                return  shanXiCard.getNetNo();
            case GUI_ZHOU:
            default:
                return guiZhouCard.getNetNo();
        }
    }

    public String getCardNo() {
        switch (CardHandleClient.getCurrentChannel()) {
            case GUANG_XI:
            case GAN_SU:
            case JIANG_SU:
            case SHAN_XI:
            case SHAN_DONG_02:
            case SHAN_DONG:
                return shanXiCard.getCardNo();
            case GUI_ZHOU:
            default:
                return guiZhouCard.getCardNo();
        }
    }

    public String getEffDate() {
        switch (CardHandleClient.getCurrentChannel()) {
            case GUANG_XI:
            case GAN_SU:
            case JIANG_SU:
            case SHAN_XI:
            case SHAN_DONG_02:
            case SHAN_DONG:
                return shanXiCard.getEffDate();
            case GUI_ZHOU:
            default:
                return guiZhouCard.getEffDate();
        }
    }

    public String getExpDate() {
        switch (CardHandleClient.getCurrentChannel()) {
            case GUANG_XI:
            case GAN_SU:
            case JIANG_SU:
            case SHAN_XI:
            case SHAN_DONG_02:
            case SHAN_DONG:
                return shanXiCard.getExpDate();
            case GUI_ZHOU:
            default:
                return guiZhouCard.getExpDate();
        }
    }

    public String getLicenseNo() {
        switch (CardHandleClient.getCurrentChannel()) {
            case GUANG_XI:
            case GAN_SU:
            case JIANG_SU:
            case SHAN_XI:
            case SHAN_DONG_02:
            case SHAN_DONG:
                return shanXiCard.getLicenseNo();
            case GUI_ZHOU:
            default:
                return guiZhouCard.getLicenseNo();
        }
    }

    public byte getUserType() {
        switch (CardHandleClient.getCurrentChannel()) {
            case GUANG_XI:
            case GAN_SU:
            case JIANG_SU:
            case SHAN_XI:
            case SHAN_DONG_02:
            case SHAN_DONG:
                return shanXiCard.getUserType();
            case GUI_ZHOU:
            default:
                return guiZhouCard.getUserType();
        }
    }

    public String getLiColor() {
        switch (CardHandleClient.getCurrentChannel()) {
            case GUANG_XI:
            case GAN_SU:
            case JIANG_SU:
            case SHAN_XI:
            case SHAN_DONG_02:
            case SHAN_DONG:
                return shanXiCard.getLiColor();
            case GUI_ZHOU:
            default:
                // File_0015's colour value is turned into text so that both branches return a
                // String.
                return String.valueOf(guiZhouCard.getLiColor());
        }
    }

    public String getVeType() {
        switch (CardHandleClient.getCurrentChannel()) {
            case GUANG_XI:
            case GAN_SU:
            case JIANG_SU:
            case SHAN_XI:
            case SHAN_DONG_02:
            case SHAN_DONG:
                try {
                    // Decodes the stored value with hex2bytes and returns the first byte as signed
                    // decimal text, so a byte above 0x7F comes out negative.
                    byte b[] = SimpleUtils.hex2bytes(shanXiCard.getVeType());
                    if (b.length > 0) {
                        return String.valueOf(b[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // falls back to the raw value when the hex value is empty or invalid
                return shanXiCard.getVeType();
            case GUI_ZHOU:
            default:
                // For this branch, File_0015's value is returned without any decoding.
                return guiZhouCard.getVeType();
        }
    }
}
