/*
 * Server side of the binder calls: a subclass implements the three methods, and onTransact decodes
 * each incoming Parcel, calls the matching method and writes a status plus a 1 or 0 result.
 * asInterface gives callers the local object when they share its process, or a ServiceProxy when
 * they do not.
 */
package customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ServiceStub extends Binder implements ICustomTabsService {
    public ServiceStub() {
        // Registering this object under the token lets queryLocalInterface in asInterface find it
        // when caller and service share a process.
        attachInterface(this, "android.support.customtabs.ICustomTabsService");
    }

    /**
     * A null binder yields null, and any binder without a matching local interface is wrapped in a
     * ServiceProxy.
     */
    public static ICustomTabsService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("android.support.customtabs.ICustomTabsService");
        if (iin != null && iin instanceof ICustomTabsService) {
            return (ICustomTabsService) iin;
        }
        return new ServiceProxy(obj);
    }

    /**
     * Reads each call as ServiceProxy writes it and writes the reply it reads.
     */
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 2:
                data.enforceInterface("android.support.customtabs.ICustomTabsService");
                reply.writeNoException();
                reply.writeInt(warmup() ? 1 : 0);
                return true;
            case 3: {
                data.enforceInterface("android.support.customtabs.ICustomTabsService");
                IBinder callback = data.readStrongBinder();
                // The received binder is handed on through a lambda that stands for the callback.
                boolean result = newSession(() -> callback);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case 4: {
                data.enforceInterface("android.support.customtabs.ICustomTabsService");
                IBinder callback = data.readStrongBinder();
                // A leading int of 0 means null, and a nonzero int means the object follows.
                Uri url = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                Bundle extras = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                boolean result = mayLaunchUrl(() -> callback, url, extras);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
