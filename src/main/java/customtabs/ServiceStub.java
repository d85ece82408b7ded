package customtabs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class ServiceStub extends Binder implements ICustomTabsService {
    public ServiceStub() {
        attachInterface(this, "android.support.customtabs.ICustomTabsService");
    }

    /**
     * A null binder gives null rather than a proxy.
     */
    public static ICustomTabsService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        // A binder in the same process returns its local object directly, so no parcels are used.
        IInterface iin = obj.queryLocalInterface("android.support.customtabs.ICustomTabsService");
        if (iin != null && iin instanceof ICustomTabsService) {
            return (ICustomTabsService) iin;
        }
        return new ServiceProxy(obj);
    }
}
