/*
 * Sends the token on the running thread and stores whether it must be resent.
 */
package push.messaging

class TokenSaveRunnable(
    private val token: String,
    private val preferences: PreferenceStore
) : Runnable {
    override fun run() {
        val needToResendToken = PushApiClient().sendToken(token)
        preferences.putBoolean("need_to_resend_token", needToResendToken)
    }
}
