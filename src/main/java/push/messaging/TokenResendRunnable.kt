/*
 * Sends the token and stores the resend flag; a null store discards the result.
 */
package push.messaging

class TokenResendRunnable(
    private val token: String,
    private val preferences: PreferenceStore?
) : Runnable {
    override fun run() {
        val needToResendToken = PushApiClient().sendToken(token)
        preferences?.putBoolean("need_to_resend_token", needToResendToken)
    }
}
