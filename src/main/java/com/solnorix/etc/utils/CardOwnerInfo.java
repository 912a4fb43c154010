/*
 * Wraps the card owner file and chooses its parser by the current channel: CardFile0016 for the
 * six listed channels and File_0016 otherwise. Getters look up the channel again on every call, so
 * it must not change after construction. Names and id numbers are cleaned of stray characters
 * before being returned.
 */
package com.solnorix.etc.utils;

import android.text.TextUtils;

import com.elvelin.card.gz.File_0016;
import com.solnorix.etc.shanxi.CardFile0016;
import com.solnorix.etc.card.CardHandleClient;

public class CardOwnerInfo {
    public File_0016 guiZhouOwner;

    public CardFile0016 shanXiOwner;

    public CardOwnerInfo(byte[] stream) {
        switch (CardHandleClient.getCurrentChannel()) {
            case GUANG_XI:
            case GAN_SU:
            case SHAN_XI:
            case JIANG_SU:
            case SHAN_DONG_02:
            case SHAN_DONG:
                shanXiOwner = new CardFile0016(stream);
                break;

            case GUI_ZHOU:
            default:
                guiZhouOwner = new File_0016(stream);
        }
    }

    public String getOwnerName() {
        String ownerName = null;

        switch (CardHandleClient.getCurrentChannel()) {
            case GUANG_XI:
            case GAN_SU:
            case SHAN_XI:
            case JIANG_SU:
            case SHAN_DONG_02:
            case SHAN_DONG:
                ownerName = shanXiOwner.getOwnerName();
                break;

            case GUI_ZHOU:
            default:
                ownerName = guiZhouOwner.getOwnerName();
        }

        // Null passes through unchanged. Otherwise every U+F8F5 character is removed, and a name
        // left empty becomes "未知".
        if (ownerName != null) {
            ownerName = ownerName.replaceAll("\uF8F5", "");
            if (TextUtils.isEmpty(ownerName)) {
                ownerName = "未知";
            }
        }
        return ownerName;
    }

    public String getIdNumber() {
        String idNumber = null;
        switch (CardHandleClient.getCurrentChannel()) {
            case GUANG_XI:
            case GAN_SU:
            case SHAN_XI:
            case JIANG_SU:
            case SHAN_DONG_02:
            case SHAN_DONG:
                idNumber = shanXiOwner.getIdNumber();
                break;

            case GUI_ZHOU:
            default:
                idNumber = guiZhouOwner.getIdNumber();
        }

        if (idNumber != null) {
            // Removes U+FFFD replacement characters; null stays null.
            idNumber = idNumber.replaceAll("\uFFFD", "");
        }
        return idNumber;
    }

    public int getIdType() {
        switch (CardHandleClient.getCurrentChannel()) {
            case GUANG_XI:
            case GAN_SU:
            case SHAN_XI:
            case JIANG_SU:
            case SHAN_DONG_02:
            case SHAN_DONG:
                return shanXiOwner.getIdType();

            case GUI_ZHOU:
            default:
                return guiZhouOwner.getIdTYpe();
        }
    }

    /**
     * Leaves both parsers null, so a getter throws unless a public field is assigned first.
     */
    public CardOwnerInfo() {

    }
}
