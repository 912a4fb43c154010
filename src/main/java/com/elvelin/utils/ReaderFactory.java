/*
 * Returns one lazily created PcscReader, shared across calls, when port equals "PCSC"; a null or
 * any other port gets null.
 */
package com.elvelin.utils;

import com.elvelin.gz.hcb.CardReaderDevice;

public class ReaderFactory {

    private static CardReaderDevice pcscReader;

    public static CardReaderDevice getCardReaderInstance(String port,String readerName) throws Exception {
        if (port != null && port.equals("PCSC")) {
            if(pcscReader==null){pcscReader=new PcscReader();}
            return pcscReader;
        }
        return null;
    }
}
