package sidechannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.app.Notification;
import android.os.Binder;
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
public class NotificationSideChannelTest {

    /** The other app's side: reads what the proxy sends, in the order it is written. */
    private static final class RemoteApp extends Binder {
        final List<Object> received = new ArrayList<>();
        int code;
        int flags;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            this.code = code;
            this.flags = flags;
            data.enforceInterface(NotificationSideChannel.DESCRIPTOR);
            received.add(data.readString());
            received.add(data.readInt());
            received.add(data.readString());
            received.add(data.readInt() != 0 ? Notification.CREATOR.createFromParcel(data) : null);
            return true;
        }
    }

    @Test
    public void proxyPostsNotificationToRemoteBinder() throws Exception {
        RemoteApp remote = new RemoteApp();
        NotificationSideChannel channel = NotificationSideChannelStub.asInterface(remote);
        Notification notification = new Notification();
        notification.tickerText = "ticker";

        channel.postNotification("com.other", 7, "tag", notification);

        assertSame(remote, channel.asBinder());
        assertEquals(1, remote.code);
        assertEquals(1, remote.flags);
        assertEquals("com.other", remote.received.get(0));
        assertEquals(7, remote.received.get(1));
        assertEquals("tag", remote.received.get(2));
        assertNotNull(remote.received.get(3));
        assertEquals("ticker", ((Notification) remote.received.get(3)).tickerText.toString());
    }

    @Test
    public void localChannelIsCalledDirectly() throws Exception {
        List<Object> posted = new ArrayList<>();
        NotificationSideChannelStub local = new NotificationSideChannelStub() {
            @Override
            public void postNotification(String pack, int id, String tag, Notification notification) {
                posted.addAll(Arrays.asList(pack, id, tag));
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        };
        NotificationSideChannel channel = NotificationSideChannelStub.asInterface(local);
        channel.postNotification("com.other", 7, "tag", null);

        assertSame(local, channel);
        assertEquals(Arrays.asList("com.other", 7, "tag"), posted);
    }
}
