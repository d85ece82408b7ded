package result.contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult as ContractResult
import androidx.emoji2.text.J_2

/**
 * Each `ActivityResultContract` defines a protocol that maps from an arbitrary input to an output
 * in two stages:
 * - At the first stage, the implementation is responsible for converting the contract-specific
 * input into an [Intent] that is used to launch an activity.
 * - At the second stage, the implementation is responsible for converting the result code and
 * data from `Activity.onActivityResult` to a contract-specific output.
 *
 * @param I the type of the input needed to execute the contract.
 * @param O the output type returned by the contract.
 */
abstract class ActivityResultContract<I, O> : androidx.activity.result.contract.ActivityResultContract<I, O>() {
    /**
     * Create an intent that can be used to start an activity via
     * [android.app.Activity.startActivityForResult].
     *
     * @param context Context of the starting app.
     * @param input the input required to execute the contract.
     * @return Intent that can be launched.
     */
    abstract override fun createIntent(context: Context, input: I): Intent

    /**
     * Convert result obtained from
     * [android.app.Activity.onActivityResult] to the
     * domain specific output.
     *
     * @param resultCode resultCode delivered to onActivityResult.
     * @param intent intent delivered to onActivityResult.
     * @return parsed output
     */
    abstract override fun parseResult(
        resultCode: Int,
        intent: Intent?
    ): O

    /**
     * Not open, so subclasses cannot change it, and its empty body makes the call have no effect.
     */
    fun d(callback: J_2) {}

    /**
     * Also final with an empty body, so the throwable passed in is not used.
     */
    fun c(t: Throwable) {}

    /**
     * Called before [createIntent] to let the contract provide a synchronous result
     * and avoid launching any new Activity.
     *
     * @param context Context of the starting app.
     * @param input The input required for the contract. Use this to determine if there is a
     * synchronous result to be provided.
     * @return a ContractResult if the contract can fulfill the result synchronously or null
     * if the activity should be launched.
     */
    override fun getSynchronousResult(
        context: Context,
        input: I
    ): ContractResult<O>? = null

}
