/*
 * Declares a Binder interface with two calls, getDeviceId and isLimited, together with the usual
 * Stub and Proxy pair. Stub unpacks incoming transactions on the service side. Proxy packs each
 * call into parcels for a remote binder and reads the reply back. Both sides must agree on
 * DESCRIPTOR, on the transaction codes and on the order of values in each parcel.
 */
package com.netease.htprotect.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The vendor's device-id service, in the form AIDL gives it.
 */
public interface DeviceIdService extends IInterface {
    String getDeviceId() throws RemoteException;

    boolean isLimited() throws RemoteException;

    abstract class Stub extends Binder implements DeviceIdService {
        /**
         * The descriptor is the interface's fully qualified name. A caller that writes a different
         * token is rejected by enforceInterface.
         */
        static final String DESCRIPTOR = DeviceIdService.class.getName();
        /**
         * The codes start at FIRST_CALL_TRANSACTION. Swapping them on one side only would make
         * each side read the wrong type of reply.
         */
        static final int TRANSACTION_GET_DEVICE_ID = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_IS_LIMITED = FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // attachInterface lets queryLocalInterface return this object within the same process,
            // so asInterface can skip the parcel round trip.
            attachInterface(this, DESCRIPTOR);
        }

        public static DeviceIdService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // The same process gets the Stub itself and another process gets a Proxy; a null
            // binder gives null.
            return local instanceof DeviceIdService ? (DeviceIdService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Any other code, including the system's interface query, goes to Binder.onTransact.
            if (code == TRANSACTION_GET_DEVICE_ID || code == TRANSACTION_IS_LIMITED) {
                data.enforceInterface(DESCRIPTOR);
                // The no-exception header is written before the result, because Proxy calls
                // readException before reading the value. A boolean travels as the int 1 or 0.
                reply.writeNoException();
                if (code == TRANSACTION_GET_DEVICE_ID) {
                    reply.writeString(getDeviceId());
                } else {
                    reply.writeInt(isLimited() ? 1 : 0);
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements DeviceIdService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private Parcel call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes a two-way call that blocks until the service writes its reply.
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    // The reply is returned without being recycled; the caller reads it and then
                    // recycles it, while data is recycled here in every case.
                    return reply;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public String getDeviceId() throws RemoteException {
                Parcel reply = call(TRANSACTION_GET_DEVICE_ID);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isLimited() throws RemoteException {
                Parcel reply = call(TRANSACTION_IS_LIMITED);
                try {
                    // Any non-zero value counts as true, matching the 1 or 0 that Stub writes.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
