// Stand-in for the POS vendor's CPU card handler (com.ums.upos.uapi, AIDL interface):
// resets the card and exchanges APDUs.
package com.ums.upos.uapi.card.cpu;

import android.os.IInterface;
import android.os.RemoteException;

public interface CpuCardHandler extends IInterface {
    /** Resets (powers) the card, writing its ATR into atr; the ATR length, or -1. */
    int reset(byte[] atr) throws RemoteException;

    /** Sends the command and fills its response fields; 0 on success, -1 when the card must be reset. */
    int exchangeApdu(APDUCmd cmd) throws RemoteException;
}
