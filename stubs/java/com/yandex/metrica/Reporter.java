// Stand-in for the AppMetrica SDK's reporter of one API key (IReporter, not served by any registry): keeps what it is given.
package com.yandex.metrica;

import android.util.Log;

import com.yandex.metrica.ecommerce.ECommerceEvent;
import com.yandex.metrica.plugins.PluginErrorDetails;
import com.yandex.metrica.profile.UserProfile;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps each report as "method[arguments]", in order, and logs it under the tag AppMetrica. */
public final class Reporter {
    /** The plugin's error reports, kept by the reporter they belong to. */
    public final class PluginReporter {
        /**
         * Plugin errors go to the owning Reporter's list, not to AppMetrica.
         */
        public void reportError(PluginErrorDetails error, String message) {
            keep("pluginExtension.reportError", error, message);
        }

        public void reportError(String identifier, String message, PluginErrorDetails error) {
            keep("pluginExtension.reportError", identifier, message, error);
        }

        public void reportUnhandledException(PluginErrorDetails error) {
            keep("pluginExtension.reportUnhandledException", error);
        }
    }

    public final String apiKey;
    public final List<String> reports = new CopyOnWriteArrayList<>();
    private final PluginReporter pluginExtension = new PluginReporter();

    Reporter(String apiKey) {
        this.apiKey = apiKey;
    }

    public PluginReporter getPluginExtension() {
        return pluginExtension;
    }

    public void reportEvent(String eventName) {
        keep("reportEvent", eventName);
    }

    public void reportEvent(String eventName, String value) {
        keep("reportEvent", eventName, value);
    }

    public void reportRevenue(Revenue revenue) {
        keep("reportRevenue", revenue);
    }

    public void reportAdRevenue(AdRevenue adRevenue) {
        keep("reportAdRevenue", adRevenue);
    }

    public void reportUserProfile(UserProfile profile) {
        keep("reportUserProfile", profile);
    }

    public void setUserProfileID(String profileID) {
        keep("setUserProfileID", profileID);
    }

    public void reportECommerce(ECommerceEvent event) {
        keep("reportECommerce", event);
    }

    public void setStatisticsSending(boolean enabled) {
        keep("setStatisticsSending", enabled);
    }

    public void resumeSession() {
        keep("resumeSession");
    }

    public void pauseSession() {
        keep("pauseSession");
    }

    public void sendEventsBuffer() {
        keep("sendEventsBuffer");
    }

    /**
     * Reports are only listed and logged; unlike AppMetrica's IReporter, nothing is sent, so
     * sendEventsBuffer and the session and statistics switches change nothing.
     */
    private void keep(String method, Object... arguments) {
        String report = method + Arrays.asList(arguments);
        reports.add(report);
        Log.i("AppMetrica", apiKey + " " + report);
    }
}
