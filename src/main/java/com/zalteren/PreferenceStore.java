/*
 * Opens the app's preference store, always under the name "FlutterSharedPreferences" with mode 0
 * (the value of Context.MODE_PRIVATE), and builds a new push.messaging.PreferenceStore from the
 * kept Context on each openPreferences call.
 */
package com.zalteren;

import android.content.Context;

final class PreferenceStore {

    private final Context context;
    private final String prefsName;
    private final int prefsMode;

    public PreferenceStore(Context context) {
        this.context = context;
        prefsName = "FlutterSharedPreferences";
        prefsMode = 0;
    }

    public final push.messaging.PreferenceStore openPreferences() {
        return new push.messaging.PreferenceStore(context, prefsName, prefsMode);
    }

}
