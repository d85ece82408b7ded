/*
 * Requests several permissions. It answers without a launch when the request is empty or every
 * permission is already granted. Otherwise it turns the returned permission and grant-result
 * arrays into a map from permission name to granted. The intent and the parser use the same
 * permissions extra key.
 */
package result.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult as ContractResult
import androidx.core.content.ContextCompat

/**
 * A contract for requesting a set of permissions. Returns a map of permissions names
 * to their grant states.
 */
class RequestMultiplePermissionsContract : ActivityResultContract<Array<String>, Map<String, Boolean>>() {

    override fun createIntent(context: Context, input: Array<String>): Intent {
        return Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
            .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input)
    }
    override fun getSynchronousResult(
        context: Context,
        input: Array<String>
    ): ContractResult<Map<String, Boolean>>? {
        // An empty request completes at once with an empty map.
        if (input.isEmpty()) return ContractResult(emptyMap())

        // Compared with PackageManager.PERMISSION_GRANTED. Only when every entry
        // equals it is the result returned without launching.
        val granted = input.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        return if (granted) {
            ContractResult(input.associate {
                Pair(
                    it,
                    true
                )
            })
        } else {
            // Null means at least one permission is missing, so the request activity must be
            // launched.
            null
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Boolean> {
        // A cancelled or failed result gives an empty map rather than a map of false values.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return emptyMap()
        }
        val permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")
        val grantResults =
            intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")
        if (grantResults == null || permissions == null) return emptyMap()
        val resultsSize = grantResults.size
        val booleanResults = ArrayList<Boolean>(resultsSize)


        for (i in grantResults) {
            // Any code other than PERMISSION_GRANTED, such as PERMISSION_DENIED, becomes false.
            booleanResults.add(i == PackageManager.PERMISSION_GRANTED)
        }

        // Pairing is positional and stops at the shorter list: three names with two results give a
        // two-entry map, and a repeated name keeps its last result.
        val nonNullPermissions = permissions.filterNotNull()

        val permIterator = nonNullPermissions.iterator()
        val resultIterator = booleanResults.iterator()

        val result = ArrayList<Pair<String, Boolean>>(kotlin.math.min(nonNullPermissions.size, resultsSize))

        while (permIterator.hasNext() && resultIterator.hasNext()) {
            val perm = permIterator.next()
            val res = resultIterator.next()
            result.add(Pair(perm, res))
        }
        return result.toMap()
    }
}
