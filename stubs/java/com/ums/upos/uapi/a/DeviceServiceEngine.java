// Stand-in for the POS vendor's device service interface (com.ums.upos.uapi, an AIDL binder API
// whose package names are obfuscated): card readers, CPU card handlers, the printer and login. The POS
// service binds it; Stub.asInterface(binder) hands back the service's implementation when it lives in this
// process.
package com.ums.upos.uapi.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface DeviceServiceEngine extends IInterface {
    String DESCRIPTOR = "com.ums.upos.uapi.DeviceService";

    /** The card reader of a type (1 contact IC, 7 contactless). */
    com.ums.upos.uapi.device.reader.a.CardReader getCardReader(int type) throws RemoteException;

    /** The CPU card handler working through a reader. */
    com.ums.upos.uapi.card.cpu.CpuCardHandler getCpuCardHandler(com.ums.upos.uapi.device.reader.a.CardReader reader) throws RemoteException;

    /** The printer. */
    com.ums.upos.uapi.device.e.Printer getPrinter() throws RemoteException;

    /** Logs in to the service; 0 on success. */
    int login(Bundle params, String operator) throws RemoteException;

    /** The binder side (AIDL stub): implementations extend it. */
    abstract class Stub extends Binder implements DeviceServiceEngine {
        protected Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's implementation behind binder, or null when it is not in this process. */
        public static DeviceServiceEngine asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof DeviceServiceEngine ? (DeviceServiceEngine) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
