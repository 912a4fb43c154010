// Stand-in for the POS vendor's card reader (com.ums.upos.uapi, AIDL interface):
// searches for a card, reporting to a listener, and stops the search.
package com.ums.upos.uapi.device.reader.a;

import android.os.IInterface;
import android.os.RemoteException;

public interface CardReader extends IInterface {
    /** Starts searching for up to timeoutSeconds; 0 when the search started. */
    int searchCard(OnSearchCardListener listener, int timeoutSeconds, String[] options) throws RemoteException;

    /** Stops searching. */
    void stopSearch() throws RemoteException;
}
