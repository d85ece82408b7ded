// Stand-in for the PushPole SDK's entry class (not served by any registry): starts the SDK's checks and keeps the FCM events handed to it.
package com.pushpole.sdk;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import common.InvalidConfigException;
import log.Logger;
import prefs.SharedPrefs;
import push.PlayServicesChecker;
import push.PushSettings;

public final class PushPole {
    private static PushPole instance;

    private final Context context;
    public int deletedCount;
    public final List<RemoteMessage> messages = new ArrayList<>();
    public final List<String> sent = new ArrayList<>();
    public final Map<String, Exception> sendErrors = new LinkedHashMap<>();

    private PushPole(Context context) {
        this.context = context;
    }

    /** Reads the sender id from the manifest's token, then checks Google Play services. */
    public static void initialize(Context context, boolean showDialog) {
        try {
            Logger.debug("PushPole sender id: " + PushSettings.getInstance(context).getSenderId());
        } catch (InvalidConfigException e) {
            Logger.error("PushPole not initialized", e);
            return;
        }
        PlayServicesChecker.isPlayServicesAvailable(context, showDialog);
    }

    /** The SDK's receiver of FCM events for the application of context. */
    public static synchronized PushPole k(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new PushPole(app);
        }
        return instance;
    }

    public void a() {
        deletedCount++;
    }

    public void b(RemoteMessage message) {
        messages.add(message);
    }

    public void c(String messageId) {
        sent.add(messageId);
    }

    /** Keeps the new token where PushSettings.getToken reads it. */
    public void d(String token) {
        SharedPrefs.getInstance(context).putString("$token", token);
    }

    public void e(String messageId, Exception error) {
        sendErrors.put(messageId, error);
    }
}
