package sidechannel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class NotificationSideChannelStub extends Binder implements NotificationSideChannel {
    public NotificationSideChannelStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static NotificationSideChannel asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(NotificationSideChannel.DESCRIPTOR);
        if (iin == null || !(iin instanceof NotificationSideChannel)) {
            return new NotificationSideChannelProxy(obj);
        }
        return (NotificationSideChannel) iin;
    }
}
