/*
 * Application class that runs the base setup, then starts the PushPole SDK, and holds one shared
 * static AppConfig.
 */
package com.zalteren;

import push.messaging.AppConfig;

import com.pushpole.sdk.PushPole;

public final class App extends base.BaseApplication {

    public static final AppConfig registry = new AppConfig();

    @Override
    public final void onCreate() {
        super.onCreate();
        PushPole.initialize(this, true);
    }

}
