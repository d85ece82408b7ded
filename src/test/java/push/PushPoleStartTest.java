/*
 * Robolectric tests of what the app does at start when Google Play services is absent or disabled,
 * of the buttons on its install dialog, and of how push settings read the sender id and log level
 * from manifest meta-data. Each test uses the application Robolectric builds. The
 * disabled-services helper installs a package, runs onCreate again and idles the main looper
 * before it reads the latest dialog. Meta-data is changed in place through the shadow package
 * manager before the settings methods under test are called.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.zalteren.App;

import common.InvalidConfigException;
import log.LogLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushPoleStartTest {

    /**
     * Robolectric creates this application and runs its onCreate before each test body, so start
     * has already run once when a test begins.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Installs a Google Play services package whose application info is disabled, with version
     * code 231 and name 23.1 that a later test reads back. It then runs the app's onCreate a
     * second time and idles the main looper, and returns the latest AlertDialog, which is null if
     * none was shown.
     */
    private AlertDialog startWithDisabledPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionCode = 231;
        gms.versionName = "23.1";
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        // The package is present but disabled, which is a different case from the first test,
        // where no services package is installed at all.
        gms.applicationInfo.enabled = false;
        shadowOf(app.getPackageManager()).installPackage(gms);
        app.onCreate();
        // Runs whatever start posted to the main looper, so a dialog shown from a posted task is
        // also caught.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The package manager's own copy of the app's meta-data, so any code that reads the meta-data
     * afterwards sees writes made here.
     */
    private Bundle metaData() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    @Test
    public void startWithoutPlayServicesShowsInstallDialog() {
        assertTrue(app instanceof App);
        // With no services package installed, idling lets the start's dialog appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // A showing dialog is not enough on its own: start must also reach it without logging
        // anything at ERROR level under this tag.
        assertTrue(ShadowLog.getLogsForTag("PushPole").stream().noneMatch(l -> l.type == Log.ERROR));
    }

    @Test
    public void startWithDisabledPlayServicesShowsInstallDialog() {
        AlertDialog dialog = startWithDisabledPlayServices();
        assertTrue(dialog.isShowing());
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals("Google Play services", shadow.getTitle().toString());
        // The message is compared with the resolved string resource rather than with a literal.
        assertEquals(app.getString(com.pushpole.sdk.R.string.pushpole_missing_google_play_services_text), shadow.getMessage().toString());
        assertEquals("Install", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Not now", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The version is read back from the installed package info, here the helper's 231 and
        // 23.1, even though the package is disabled.
        assertEquals(231, PlayServicesChecker.getVersionCode(app));
        assertEquals("23.1", PlayServicesChecker.getVersionName(app));
    }

    @Test
    public void installButtonOpensStorePageAndClosesDialog() {
        AlertDialog dialog = startWithDisabledPlayServices();
        // performClick runs the button's listener, and idling lets the activity start and the
        // dismissal settle before they are read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.google.android.gms", intent.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dismissButtonClosesDialog() {
        AlertDialog dialog = startWithDisabledPlayServices();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Dismissing must start nothing, so the next started activity is null.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void senderIdIsTheNumberAfterTheTokensUnderscore() throws Exception {
        // The instance is fetched once and read again after refreshSenderId, so the refresh must
        // change what this same instance returns. For example, the token abc_12345 gives 12345.
        PushSettings settings = PushSettings.getInstance(app);
        assertEquals("123456789012", settings.getSenderId());
        metaData().putString("com.pushpole.sdk.token", "abc_12345");
        PushSettings.refreshSenderId();
        assertEquals("12345", settings.getSenderId());
        // Each bad token has its own message: with no underscore the sender id is null, a
        // non-digit after the underscore gives an invalid integer, and a null token reports a null
        // token.
        assertRejected("abc12345", "provided senderId is null");
        assertRejected("abc_12x45", "provided senderId is not a valid integer");
        assertRejected(null, "provided token is null");
        // Removing the whole bundle must give the same message as a null token, as an
        // InvalidConfigException.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertEquals("provided token is null", assertThrows(InvalidConfigException.class, PushSettings::refreshSenderId).getMessage());
    }

    /**
     * Puts the token into the meta-data and requires refreshSenderId to throw
     * InvalidConfigException with exactly this message. fail() throws an AssertionError, which
     * this catch does not take, so a refresh that succeeds fails the test.
     */
    private void assertRejected(String token, String error) {
        metaData().putString("com.pushpole.sdk.token", token);
        try {
            PushSettings.refreshSenderId();
            fail();
        } catch (InvalidConfigException e) {
            assertEquals(error, e.getMessage());
        }
    }

    @Test
    public void logLevelIsReadFromManifest() {
        // The manifest value is the word Warning, not the enum name WARN, and getLogLevel must map
        // one to the other.
        metaData().putString("pushpole_log_level", "Warning");
        assertEquals(LogLevel.WARN, PushSettings.getInstance(app).getLogLevel());
    }
}
