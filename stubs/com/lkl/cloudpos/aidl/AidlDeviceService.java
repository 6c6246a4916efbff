/*
 * Stand-in for the Lakala cloud-POS device service AIDL interface (com.lkl.cloudpos.aidl,
 * a device's interface with no published artifact), written by hand in the shape the AIDL tool
 * gives: the interface, and a Stub that is a Binder. Only in-process binders are served here: the
 * device is the stand-in DeviceService beside this file.
 */
package com.lkl.cloudpos.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlDeviceService extends IInterface {

    /** The binder of the device's printer (an AidlPrinter). */
    IBinder getPrinter() throws RemoteException;

    abstract class Stub extends Binder implements AidlDeviceService {

        private static final String DESCRIPTOR = "com.lkl.cloudpos.aidl.AidlDeviceService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind the binder, or null when it is no device service. */
        public static AidlDeviceService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof AidlDeviceService ? (AidlDeviceService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
