/*
 * Server side of NotificationSideChannel: subclasses implement postNotification, and onTransact
 * unpacks transaction 1 in the order the proxy writes it. asInterface gives callers a
 * NotificationSideChannel for a binder: the local object itself when it is registered in this
 * process, and a proxy otherwise.
 */
package sidechannel;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class NotificationSideChannelStub extends Binder implements NotificationSideChannel {
    public NotificationSideChannelStub() {
        // Registers this object under DESCRIPTOR so that queryLocalInterface in the same process
        // returns it directly.
        attachInterface(this, DESCRIPTOR);
    }

    public static NotificationSideChannel asInterface(IBinder obj) {
        // A null binder yields null rather than a proxy.
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(NotificationSideChannel.DESCRIPTOR);
        // Without a local implementation under the descriptor, calls go through a proxy that
        // marshals them into Parcels.
        if (iin == null || !(iin instanceof NotificationSideChannel)) {
            return new NotificationSideChannelProxy(obj);
        }
        return (NotificationSideChannel) iin;
    }

    /**
     * Reads the one-way call as NotificationSideChannelProxy writes it; no reply.
     */
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == 1) {
            // Throws SecurityException when the incoming interface token differs from DESCRIPTOR,
            // before any field is read.
            data.enforceInterface(DESCRIPTOR);
            String pack = data.readString();
            int id = data.readInt();
            String tag = data.readString();
            // A 0 flag means the proxy sent no notification, so null is passed on.
            Notification notification = data.readInt() != 0 ? Notification.CREATOR.createFromParcel(data) : null;
            postNotification(pack, id, tag, notification);
            return true;
        }
        // Other codes, including the framework's standard interface queries, are left to Binder.
        return super.onTransact(code, data, reply, flags);
    }
}
