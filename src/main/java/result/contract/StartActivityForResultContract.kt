package result.contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult

/**
 * An [ActivityResultContract] that takes an [Intent] as an input and returns an
 * [androidx.activity.result.ActivityResult] as output.
 *
 * @see ActivityResultContract
 */
class StartActivityForResultContract : ActivityResultContract<Intent, ActivityResult>() {

    /**
     * The given intent is launched unchanged, and the context is not used.
     */
    override fun createIntent(context: Context, input: Intent): Intent = input

    /**
     * The code and data are passed through without interpretation.
     */
    override fun parseResult(resultCode: Int, intent: Intent?) =
        ActivityResult(resultCode, intent)
}
