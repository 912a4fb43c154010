// Stand-in for the POS vendor's card search listener (com.ums.upos.uapi, AIDL
// callback): told when a card was found (retCode 0) or the search ended.
package com.ums.upos.uapi.device.reader.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface OnSearchCardListener extends IInterface {
    void onSearchResult(int retCode, Bundle data) throws RemoteException;

    /** The binder side (AIDL stub) that listeners extend. */
    abstract class Stub extends Binder implements OnSearchCardListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
