/*
 * Checks android.os.Build.MODEL to tell whether the app runs on a supported POS terminal and picks
 * the card reader for it. isVefPos reads a model list from configuration and matches it against
 * the device model; getPosReader returns a VEFICCReader on a match and a PiccReader otherwise.
 */
package com.solnorix.etcobureader.reader;

import android.os.Build;
import android.text.TextUtils;

import com.elvelin.gz.hcb.CardReaderDevice;
import com.solnorix.etcobureader.utils.EtcObuConfiguration;

public class POSReaderManager {

    //是否为支持的POS机型
    public static boolean isPos() {
        return isUbxPos() || isVefPos();
    }

    public static boolean isUbxPos() {
        return (android.os.Build.MODEL.equals("") || android.os.Build.MODEL.equals("") || android.os.Build.MODEL.equals(""));
    }

    /**
     * An empty configured value is replaced by a built-in default; the list is then split, and the
     * device matches if any entry equals MODEL.
     */
    public static boolean isVefPos() {
        String VEX_POS_MODEL = EtcObuConfiguration.getObuConfigInstance().getParamValue("");
        if(TextUtils.isEmpty(VEX_POS_MODEL)){
            VEX_POS_MODEL = "";
        }

        boolean isVend = false;
        if (VEX_POS_MODEL != null) {
            String[] posArray = VEX_POS_MODEL.split("");
            for (String posModel : posArray) {
                isVend = isVend || android.os.Build.MODEL.equals(posModel);
            }
        }
        return isVend;
    }

    /**
     * Constructing VEFICCReader with 1 already starts a card search through the bound device
     * service, so this throws if that service is not bound yet.
     */
    public static CardReaderDevice getPosReader() throws Exception {
        if (isVefPos()) {
            return new VEFICCReader(1);
        } else {
            return new PiccReader();
        }

    }
}
