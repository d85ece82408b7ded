/*
 * Serves as a dialog button listener that opens the store page of Google Play services and then
 * dismisses the dialog.
 */
package push;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** Opens the store page of Google Play services and closes the dialog. */
final class InstallListener implements DialogInterface.OnClickListener {
	private final Context context;

	InstallListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms"));
		// FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that is not an Activity.
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		dialog.dismiss();
	}
}
