/*
 * Tests ServiceStub.asInterface in two cases. When queryLocalInterface yields nothing, calls go
 * through the proxy, and each transaction reaches the stub's method in order with its arguments
 * and return value intact. When the binder is a local stub, asInterface returns that same object.
 * Robolectric supplies Binder and the in-process transactions.
 */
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
import android.os.IInterface;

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

    /** The browser's service, seen from another process: no local interface, so calls go through the proxy. */
    private static final class RemoteService extends ServiceStub {
        /**
         * Records each call in order: the name "warmup", the callback's binder, the URI and the
         * extra.
         */
        final List<Object> received = new ArrayList<>();

        @Override public boolean warmup() { received.add("warmup"); return true; }
        /**
         * Returns false so the test sees that a false reply, not only true, crosses the proxy.
         */
        @Override public boolean newSession(ICustomTabsCallback c) { received.add(c.asBinder()); return false; }
        @Override public boolean mayLaunchUrl(ICustomTabsCallback c, Uri u, Bundle e) {
            received.addAll(Arrays.asList(c.asBinder(), u, e.getString("e")));
            return true;
        }
        @Override public IBinder asBinder() { return this; }
        /**
         * Returning null here makes asInterface wrap the binder in a proxy.
         */
        @Override public IInterface queryLocalInterface(String descriptor) { return null; }
    }

    @Test
    public void callsReachRemoteServiceInOrder() throws Exception {
        RemoteService remote = new RemoteService();
        Binder callbackBinder = new Binder();
        // The callback implements only asBinder. The remote side must receive this same Binder, so
        // the binder passes through unchanged.
        ICustomTabsCallback callback = () -> callbackBinder;
        ICustomTabsService service = ServiceStub.asInterface(remote);
        Bundle extras = new Bundle();
        extras.putString("e", "x");

        assertTrue(service.warmup());
        assertFalse(service.newSession(callback));
        assertTrue(service.mayLaunchUrl(callback, Uri.parse("https://a.test/p"), extras));
        // The order must be warmup, the binder from newSession, then the binder, URI and extra
        // from mayLaunchUrl.
        assertEquals(Arrays.asList("warmup", callbackBinder, callbackBinder, Uri.parse("https://a.test/p"), "x"),
                remote.received);
    }

    @Test
    public void localServiceIsUsedDirectly() {
        // This stub does not override queryLocalInterface, and asInterface returns it as is.
        ServiceStub local = new ServiceStub() {
            @Override public boolean mayLaunchUrl(ICustomTabsCallback c, Uri u, Bundle e) { return false; }
            @Override public boolean newSession(ICustomTabsCallback c) { return false; }
            @Override public boolean warmup() { return true; }
            @Override public IBinder asBinder() { return this; }
        };
        assertSame(local, ServiceStub.asInterface(local));
    }
}
