/*
 * Gives process-wide access to push configuration kept in shared preferences and the app manifest.
 * The sender id, token, token state and instance id come from preferences, the sender id falls
 * back to parsing the manifest token entry, and the log level is read from manifest meta-data.
 * getInstance must run before the static refreshSenderId, which reads the singleton's context.
 */
package push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import common.InvalidConfigException;

import log.LogData;
import log.LogLevel;
import log.Logger;

import prefs.SharedPrefs;

public final class PushSettings {

    /**
     * Singleton instance of this class
     */
    private static volatile PushSettings instance = null;

    /**
     * App context
     */
    public Context context;

    /**
     * Log level read from the manifest
     */
    private static LogLevel logLevel = null;

    private PushSettings(Context aContext) throws NullPointerException {
        this.context = aContext;
    }

    public static PushSettings getInstance(Context aContext) {
        // Double-checked locking on the volatile field means at most one instance is created, even
        // across threads.
        if (instance == null) {
            synchronized (PushSettings.class) {
                if (instance == null) {
                    // The first caller's context is stored here and then replaced straight away
                    // below by its application context.
                    instance = new PushSettings(aContext);
                }
            }
        }
        // This runs on every call and outside the lock, so the latest caller's application context
        // wins; a null aContext throws here.
        instance.context = aContext.getApplicationContext();
        return instance;
    }

    public final void setTokenState(int token_state) {
        PushSettings.saveTokenState(this.context, token_state);
    }

    /**
     * Save the token state in shared preference.
     *
     * @param state The token state
     */
    public static void saveTokenState(final Context context, final int state) {
        SharedPrefs.getInstance(context)
                .putInt(PushSettings.PREF_TOKEN_STATE, state);
    }

    /**
     * Saved senderId in shared preference
     */
    private static final String PREF_SENDER_ID = "$sender_id";

    /**
     * Saved token in shared preference
     */
    private static final String PREF_TOKEN = "$token";

    /**
     * Saved token current state
     */
    private static final String PREF_TOKEN_STATE = "$token_state";

    /**
     * Saved instance id in shared preference
     */
    private static final String PREF_INSTANCE_ID = "$instance_id";

    public final String getSenderId() throws InvalidConfigException {
        String senderId = SharedPrefs.getInstance(this.context)
                .getString(PREF_SENDER_ID, null);
        // An empty stored value counts as missing, just like null, and triggers parsing from the
        // manifest.
        if (senderId == null || senderId.isEmpty()) {
            String senderIdFromManifest = parseSenderIdFromToken(this.context);
            // The parsed id is written and then read back rather than returned directly, so
            // callers normally get the stored preference value.
            SharedPrefs.getInstance(this.context)
                    .putString(PREF_SENDER_ID,
                            senderIdFromManifest);
            senderId = SharedPrefs.getInstance(this.context)
                    .getString(PREF_SENDER_ID,
                            null);
            // If the read-back is still empty, the parsed value is returned anyway and the
            // mismatch is logged.
            if (senderId == null || senderId.isEmpty()) {
                Logger.warn("Check format of senderId from sharedPref failed - senderId is: " + senderId + " - set senderId with senderIdFromManifest", new LogData("senderIdFromManifest", senderIdFromManifest));
                return senderIdFromManifest;
            } else {
                Logger.debug("senderId successfully retrieved from manifest and sharedPref");
            }
        }
        return senderId;
    }

    /**
     * Reads the manifest token entry, takes the piece between the first and second '_', and
     * requires that piece to parse as a long; every failure becomes InvalidConfigException. For
     * example, 'abc_12345_x' yields '12345'; 'abc' has no '_' and fails as null; 'a__b' gives an
     * empty piece; 'abc_' splits into one element, so index 1 throws and is reported as a bad
     * token.
     */
    private static String parseSenderIdFromToken(Context context) throws InvalidConfigException {
        PackageManager packageManager = context.getPackageManager();
        String senderIdFromManifest;
        try {
            ApplicationInfo applicationInfo = packageManager
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle and a missing key both end as null and fail the check
            // below.
            senderIdFromManifest = applicationInfo.metaData == null ? null : applicationInfo.metaData.getString("com.pushpole.sdk.token");
        } catch (PackageManager.NameNotFoundException e) {
            throw new InvalidConfigException("packageName " + context.getPackageName() + " can not be found");
        }

        if (senderIdFromManifest == null) {
            throw new InvalidConfigException("provided token is null");
        } else if (senderIdFromManifest.isEmpty()) {
            throw new InvalidConfigException("provided token is empty");
        }
        String senderId;
        try{
           // the sender id is the part after the first '_' of the token
           senderId = senderIdFromManifest.contains("_")? senderIdFromManifest.split("_")[1]:null;
        }catch (Exception e){
            throw new InvalidConfigException("provided token problem - bad token - " + e.getLocalizedMessage());
        }

        if (senderId == null) {
            throw new InvalidConfigException("provided senderId is null");
        } else if (senderId.isEmpty()) {
            throw new InvalidConfigException("provided senderId is empty");
        } else {
            senderId = senderId.replaceAll("", "");
            try {
                // The parsed number is discarded, because only the check matters and the id is
                // returned as a string. A value beyond the long range, such as twenty digits, also
                // fails here.
                Long.parseLong(senderId);
            } catch (NumberFormatException e) {
                throw new InvalidConfigException("provided senderId is not a valid integer");
            }
            return senderId;
        }
    }

    /**
     * 从 manifest 中的 token 重新解析 senderId 并保存
     * @throws InvalidConfigException 没有读到或者失败抛出该错误
     */
    public static void refreshSenderId() throws InvalidConfigException {
        // This uses the static instance, so getInstance must have been called first or it throws
        // NullPointerException. Unlike getSenderId, it always parses again and overwrites the
        // stored id.
        String senderIdFromToken = parseSenderIdFromToken(instance.context);
        SharedPrefs.getInstance(instance.context).putString("$sender_id", senderIdFromToken);
    }

    public final String getToken() {
        return SharedPrefs.getInstance(this.context)
                .getString(PREF_TOKEN, null);
    }

    public final int getTokenState() {
        // A state that was never saved reads as 0.
        return SharedPrefs.getInstance(this.context).getInt(PushSettings.PREF_TOKEN_STATE, 0);
    }

    public final String getInstanceId() {
        return SharedPrefs.getInstance(this.context).getString(PREF_INSTANCE_ID, null);
    }

    /**
     * Retrieve the defined log level specified in the manifest file
     */
    public final LogLevel getLogLevel() {
        ApplicationInfo appInfo;
        try {
            // If the app's own package cannot be found, the stack trace is printed and null is
            // returned without touching the cached level.
            appInfo = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        // Missing meta-data or a missing key gives an empty string, which matches none of the
        // names below; lowercasing lets 'DEBUG' and 'Debug' match as well.
        String logLevelValue = appInfo.metaData == null ? "" : appInfo.metaData.getString("pushpole_log_level", "").toLowerCase();

        // Only the five names below change the static level, and 'warning' maps to WARN. Any other
        // value returns the level an earlier call set, or null if none did.
        if ("debug".equals(logLevelValue)) {
            PushSettings.logLevel = LogLevel.DEBUG;
        } else if ("info".equals(logLevelValue)) {
            PushSettings.logLevel = LogLevel.INFO;
        } else if ("warning".equals(logLevelValue)) {
            PushSettings.logLevel = LogLevel.WARN;
        } else if ("error".equals(logLevelValue)) {
            PushSettings.logLevel = LogLevel.ERROR;
        } else if ("fatal".equals(logLevelValue)) {
            PushSettings.logLevel = LogLevel.FATAL;
        }
        return PushSettings.logLevel;
    }
}
