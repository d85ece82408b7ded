package customtabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomTabsServiceTest {

    /** The browser's side: reads each call as the proxy writes it, answers true except for newSession. */
    private static final class RemoteApp extends Binder {
        final List<Object> received = new ArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface("android.support.customtabs.ICustomTabsService");
            received.add(code);
            received.add(code == 2 ? data.readLong() : data.readStrongBinder());
            if (code == 4) {
                received.add(data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null);
                received.add(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data).getString("e") : null);
                received.add(data.createTypedArrayList(Bundle.CREATOR));
            }
            reply.writeNoException();
            reply.writeInt(code == 3 ? 0 : 1);
            return true;
        }
    }

    @Test
    public void callsReachRemoteServiceInOrder() throws Exception {
        RemoteApp remote = new RemoteApp();
        Binder callbackBinder = new Binder();
        ICustomTabsCallback callback = () -> callbackBinder;
        ICustomTabsService service = ServiceStub.asInterface(remote);
        Bundle extras = new Bundle();
        extras.putString("e", "x");

        assertTrue(service.warmup());
        assertFalse(service.newSession(callback));
        assertTrue(service.mayLaunchUrl(callback, Uri.parse("https://a.test/p"), extras));
        assertEquals(Arrays.asList(2, 0L, 3, callbackBinder, 4, callbackBinder, Uri.parse("https://a.test/p"), "x", null),
                remote.received);
    }

    @Test
    public void localServiceIsUsedDirectly() {
        ServiceStub local = new ServiceStub() {
            @Override public boolean mayLaunchUrl(ICustomTabsCallback c, Uri u, Bundle e) { return false; }
            @Override public boolean newSession(ICustomTabsCallback c) { return false; }
            @Override public boolean warmup() { return true; }
            @Override public IBinder asBinder() { return this; }
        };
        assertSame(local, ServiceStub.asInterface(local));
    }
}
