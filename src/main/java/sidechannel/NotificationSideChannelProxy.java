/*
 * Client side of NotificationSideChannel. postNotification flattens its arguments into a Parcel in
 * a fixed order: token, package, id, tag, a presence flag and then the notification. It sends them
 * to the remote binder as transaction 1 without waiting for a reply.
 */
package sidechannel;

import android.app.Notification;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class NotificationSideChannelProxy implements NotificationSideChannel {
    private IBinder remote;

    @Override
    public final void postNotification(String pack, int id, String tag, Notification notification) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(NotificationSideChannel.DESCRIPTOR);
            _data.writeString(pack);
            _data.writeInt(id);
            _data.writeString(tag);
            // A leading 1 or 0 tells the reader whether a notification follows, which lets a null
            // notification cross the binder.
            if (notification != null) {
                _data.writeInt(1);
                notification.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // one-way transaction, no reply parcel
            this.remote.transact(1, _data, null, 1);
        } finally {
            // Recycled in finally so that the pooled Parcel is returned even when transact throws
            // RemoteException.
            _data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    NotificationSideChannelProxy(IBinder remote) {
        this.remote = remote;
    }
}
