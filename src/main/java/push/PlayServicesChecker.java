/*
 * Decides whether Google Play services can be used by combining the availability result code with
 * the installed package's enabled flag. On failure it logs the code, stores it in shared
 * preferences and can offer an install dialog. The version lookups keep the last value read in
 * static fields and log a timestamped breadcrumb instead of throwing when the package is missing.
 * Every method is static and needs only a Context.
 */
package push;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pushpole.sdk.Constants;
import com.pushpole.sdk.R;

import java.util.Date;

import log.LogData;
import log.LogEntry;
import log.Logger;

import prefs.SharedPrefs;

public final class PlayServicesChecker
{
	/**
	 * Cached PlayServices version code
	 */
	private static int cachedVersionCode;

	/**
	 * Cached PlayServices version name
	 */
	private static String cachedVersionName = null;

	/**
	 * Check for the presence of required play services components and service completeness
	 */
	public static boolean isPlayServicesAvailable(Context aContext, boolean aShowDialog)
	{
		// Any exception from the availability check, the preference write or the dialog is caught
		// below, so callers only ever see true or false.
		try
		{
			GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
			int resultCode = availability.isGooglePlayServicesAvailable(aContext);

			//Get the google playservice package info from the client
			ApplicationInfo gmsApp = null;
			// A missing package falls through with gmsApp null, so the test below fails and the
			// failure path runs.
			try
			{
				gmsApp = aContext.getPackageManager().getApplicationInfo("com.google.android.gms", 0);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				//Not installed: gmsApp stays null
			}
			// Both halves must hold: the package must exist and be enabled, and the result code
			// must be success or one of the two update states, so an update-required code still
			// counts as usable.
			if (gmsApp != null && gmsApp.enabled && (resultCode == ConnectionResult.SUCCESS || resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || resultCode == ConnectionResult.SERVICE_UPDATING))
			{
				//Google Play services is available
				return true;
			}
			else
			{
				// The raw result code is logged and also saved as a string in preferences, whether
				// or not a dialog is shown.
				Logger.warn("Checking google play service availability returned false or encountered an exception", new LogData("Connection Result Status Code", String.valueOf(resultCode)));

				//Store the google play services error state
				SharedPrefs.getInstance(aContext)
						.putString(Constants.a(""), String.valueOf(resultCode));

				// With aShowDialog true, the dialog appears only for the result codes listed
				// below, and other codes return false silently. If aContext cannot host a window,
				// show() throws and the catch below turns that into false.
				if (aShowDialog)
				{
					//Show the dialog only for errors the user can resolve
					if (resultCode == 1 || resultCode == 2 ||
							resultCode == 3 || resultCode == 9)
					{
						// The negative button only closes the dialog, and the positive button
						// hands the context to InstallListener.
						AlertDialog.Builder builder = new AlertDialog.Builder(aContext);
						builder.setTitle(R.string.pushpole_missing_google_play_services_title).setMessage(R
								.string.pushpole_missing_google_play_services_text).setCancelable(true)
								.setNegativeButton(R.string.pushpole_missing_google_play_services_dismiss,
										new DismissListener()).setPositiveButton(R
								.string.pushpole_missing_google_play_services_install, new InstallListener(aContext))
								.create().show();
					}
				}


			}
		}
		catch (Exception e)
		{
			// Errors end in the same false result as unavailable services.
			Logger.error("Error occurred while checking for google play services", e);
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Return Play services version code.
	 */
	public static int getVersionCode(Context aContext)
	{
		// The code is read again from the package manager on every call unless the cached value is
		// -1, and the field starts at 0.
		if (cachedVersionCode != -1)
		{
			try
			{
				cachedVersionCode = aContext.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				// When the package is missing, the failure is logged as a timestamped breadcrumb
				// and the previous cached value is returned unchanged.
				LogEntry tBreadcrumb = new LogEntry();
				tBreadcrumb.message = e.getMessage();
				tBreadcrumb.throwable = e;
				tBreadcrumb.timestamp = new Date().getTime();
				Logger.getInstance().log(tBreadcrumb);
			}
		}
		return cachedVersionCode;
	}

	/**
	 * Return Play services version name.
	 */
	public static String getVersionName(Context aContext)
	{
		// Once a name has been read it is kept, and a null value leaves the lookup to be tried
		// again on the next call.
		if (cachedVersionName == null)
		{
			try
			{
				cachedVersionName = aContext.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionName;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				LogEntry tBreadcrumb = new LogEntry();
				tBreadcrumb.message = e.getMessage();
				tBreadcrumb.throwable = e;
				tBreadcrumb.timestamp = new Date().getTime();
				Logger.getInstance().log(tBreadcrumb);
			}
		}
		return cachedVersionName;
	}
}
