package com.zalteren;

import android.content.Context;

import settings.PreferenceFile;

final class PreferenceStore {

    private final Context context;
    private final String prefsName;
    private final int prefsMode;

    public PreferenceStore(Context context) {
        this.context = context;
        prefsName = "FlutterSharedPreferences";
        prefsMode = 0;
    }

    public final PreferenceFile openPreferences() {
        return new PreferenceFile(context, prefsName, prefsMode);
    }

}
