package com.zalteren

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.pushpole.sdk.PushPole
import org.json.JSONObject
import push.messaging.PreferenceStore
import com.zalteren.PreferenceStore as PreferenceStoreFactory
import push.messaging.PushDataHandler
import push.messaging.TokenResendRunnable
import push.messaging.TokenSaveRunnable

/**
 * Handles incoming Firebase Cloud Messaging (FCM) messages, registration token
 * changes, and message delivery events, passing each of them on to [PushPole].
 */
class CustomFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Called when a new remote FCM message is received.
     *
     * @param remoteMessage The [RemoteMessage] that has been received.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // PushPole is notified before anything else, so it sees the message even if a later step
        // throws.
        PushPole.k(this).b(remoteMessage)

        // The store is created here if missing, so the payload below can be saved.
        if (PreferenceStore.instance == null) {
            val context = applicationContext
            if (PreferenceStore.instance == null) {
                PreferenceStore.instance = PreferenceStoreFactory(context).openPreferences()
            }
        }

        val data = remoteMessage.data
        // Builds the JSON from the message's string key/value data.
        val dataStr = JSONObject(data)

        val preferencesManager = PreferenceStore.instance
        // Saved so MainActivity can replay it when "push_notification_check_data_again" is true.
        preferencesManager?.putString("push_notification_data", dataStr.toString())

        val pushDataHandler = PushDataHandler()
        pushDataHandler.handlePushData(dataStr, applicationContext)
    }

    /**
     * Called when the FCM registration token changes.
     *
     * @param token The new registration token provided by FCM.
     */
    override fun onNewToken(token: String) {
        // PushPole receives every new token, even one equal to the stored token.
        PushPole.k(this).d(token)
        var preferenceStore: PreferenceStore? = null
        var tokenFirebaseFromPreferences: String? = null

        // This method never creates the store. Without one, the stored token reads as null and the
        // else branch runs with a null store.
        if(PreferenceStore.instance != null){
            preferenceStore =  PreferenceStore.instance
        }

        if(preferenceStore != null) {
            tokenFirebaseFromPreferences = preferenceStore.getString(
                "token_firebase"
            )
        }

        // An unchanged token returns early and nothing is resent.
        if (!tokenFirebaseFromPreferences.isNullOrEmpty()) {
            if (tokenFirebaseFromPreferences == token){
                return
            } else {
                // A changed token is stored, flagged for resending and handed to a background thread.
                preferenceStore?.putString("token_firebase", token)
                preferenceStore?.putBoolean("need_to_resend_token", true)
                val tokenSaver = TokenSaveRunnable(token, preferenceStore!!)
                val thread = Thread(tokenSaver)
                thread.start()
            }
        } else {
            // The first token is stored and flagged before the resend thread starts.
            preferenceStore?.putString("token_firebase", token)
            preferenceStore?.putBoolean("need_to_resend_token", true)

            val tokenResender = TokenResendRunnable(
                token,
                preferenceStore
            )
            val thread = Thread(tokenResender)
            // Started on its own thread, so this callback returns without waiting for it.
            thread.start()
        }
    }

    /**
     * Called when pending FCM messages have been deleted. Notifies [PushPole].
     */
    override fun onDeletedMessages() {
        PushPole.k(this).a()
    }

    /**
     * Called when an upstream message has been sent. Notifies [PushPole].
     *
     * @param s The identifier of the sent message.
     */
    override fun onMessageSent(s: String) {
        PushPole.k(this).c(s)
    }

    /**
     * Called when sending an upstream message failed. Notifies [PushPole].
     *
     * @param s The identifier of the message that failed to send.
     * @param e The exception describing the send error.
     */
    override fun onSendError(s: String, e: Exception) {
        PushPole.k(this).e(s, e)
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
