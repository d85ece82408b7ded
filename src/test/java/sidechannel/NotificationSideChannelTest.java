/*
 * Tests how asInterface picks a path for the notification side channel. Sometimes it hands back
 * the object itself. When queryLocalInterface returns null, it gives a channel that reaches the
 * object only through its binder. In both cases the recording Channel must see the same package,
 * id, tag and ticker text.
 */
package sidechannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.app.Notification;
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
public class NotificationSideChannelTest {

    /** The other app's channel: records what it is posted. */
    private static class Channel extends NotificationSideChannelStub {
        /**
         * Flat record of each call, with the notification reduced to its ticker text so it can be
         * compared whatever Notification object arrives.
         */
        final List<Object> posted = new ArrayList<>();

        @Override
        public void postNotification(String pack, int id, String tag, Notification notification) {
            // A null notification is recorded as null, which the local test relies on.
            posted.addAll(Arrays.asList(pack, id, tag, notification == null ? null : notification.tickerText.toString()));
        }

        @Override
        public IBinder asBinder() {
            // The stub acts as its own binder, so the object given to asInterface is both the
            // binder and the implementation.
            return this;
        }
    }

    @Test
    public void proxyPostsNotificationToRemoteChannel() throws Exception {
        Channel remote = new Channel() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // Returning null makes asInterface treat the binder as belonging to another
                // process, so it cannot simply return this object.
                return null;
            }
        };
        NotificationSideChannel channel = NotificationSideChannelStub.asInterface(remote);
        Notification notification = new Notification();
        notification.tickerText = "ticker";

        channel.postNotification("com.other", 7, "tag", notification);

        assertEquals(Arrays.asList("com.other", 7, "tag", "ticker"), remote.posted);
    }

    @Test
    public void localChannelIsCalledDirectly() throws Exception {
        Channel local = new Channel();
        NotificationSideChannel channel = NotificationSideChannelStub.asInterface(local);
        channel.postNotification("com.other", 7, "tag", null);

        // queryLocalInterface is not overridden here, so asInterface returns the very same object
        // and the null notification arrives unchanged.
        assertSame(local, channel);
        assertEquals(Arrays.asList("com.other", 7, "tag", null), local.posted);
    }
}
