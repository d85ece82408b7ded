/*
 * Binder interface for handing a notification to another process through a single call. The proxy
 * writes DESCRIPTOR as the interface token and the stub enforces it, so both sides must use the
 * same string.
 */
package sidechannel;

import android.app.Notification;
import android.os.IInterface;
import android.os.RemoteException;

public interface NotificationSideChannel extends IInterface {
    final static String DESCRIPTOR = "android$support$v4$app$INotificationSideChannel".replace('$', '.');

    void postNotification(String packageName, int id, String tag, Notification notification)
            throws RemoteException;
}
