// Stand-in for the POS vendor's printer (com.ums.upos.uapi, AIDL interface).
package com.ums.upos.uapi.device.e;

import android.os.IInterface;
import android.os.RemoteException;

public interface Printer extends IInterface {
    /** Initialises the printer; 0 on success. */
    int init() throws RemoteException;
}
