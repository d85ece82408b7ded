/*
 * Client side of the binder calls: each method packs its arguments into a fresh Parcel, sends it
 * with a numeric code, and reads a status followed by an int result. The interface token and the
 * codes 2, 3 and 4 must match what ServiceStub.onTransact checks and dispatches on.
 */
package customtabs;

import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class ServiceProxy implements ICustomTabsService {
    private IBinder binder;

    ServiceProxy(IBinder remote) {
        this.binder = remote;
    }

    @Override
    public final boolean mayLaunchUrl(ICustomTabsCallback callback, Uri url, Bundle extras) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
            _data.writeStrongInterface(callback);
            ParcelUtils.write(_data, url);
            ParcelUtils.write(_data, extras);
            _data.writeTypedList(null);
            // Code 4 selects the mayLaunchUrl case in ServiceStub, and flags 0 makes the call
            // synchronous, so _reply is filled by the time transact returns.
            binder.transact(4, _data, _reply, 0);
            // Rethrows any exception the remote side recorded, so the int below is read only after
            // a successful call.
            _reply.readException();
            return _reply.readInt() != 0;
        } finally {
            // Both parcels come from a shared pool and are returned to it even when transact or
            // readException throws.
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public final boolean newSession(ICustomTabsCallback callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
            _data.writeStrongInterface(callback);
            binder.transact(3, _data, _reply, 0);
            _reply.readException();
            return _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    @Override
    public final boolean warmup() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
            _data.writeLong(0);
            binder.transact(2, _data, _reply, 0);
            _reply.readException();
            return _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
