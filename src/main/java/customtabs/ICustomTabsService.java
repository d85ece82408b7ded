/*
 * Declares three boolean remote calls; ServiceProxy sends them over a binder and ServiceStub
 * receives them, each able to throw RemoteException.
 */
package customtabs;

import android.net.Uri;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICustomTabsService extends IInterface {
    boolean mayLaunchUrl(ICustomTabsCallback callback, Uri uri, Bundle extras) throws RemoteException;
    boolean newSession(ICustomTabsCallback callback) throws RemoteException;
    boolean warmup() throws RemoteException;
}
