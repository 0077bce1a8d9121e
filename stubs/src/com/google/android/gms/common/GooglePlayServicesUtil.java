// Stand-in for Google Play services and the Google Maps API (not served by any registry): only what VetMapa calls.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Checks for Google Play services. This stand-in always has them.
 */
public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	/**
	 * @param context any context
	 * @return always {@link ConnectionResult#SUCCESS}
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS in this stub; the real library checks whether the device has usable
		// Google Play services.
		return ConnectionResult.SUCCESS;
	}

	/**
	 * Builds a plain dialog saying that Google Play services are not available.
	 *
	 * @param errorCode the code returned by the check
	 * @param activity the activity that shows the dialog
	 * @param requestCode unused
	 * @return the dialog, not yet shown
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		// Always a plain OK dialog here, and requestCode is ignored; the real dialog offers to fix
		// the problem and starts that with requestCode.
		return new AlertDialog.Builder(activity)
				.setTitle("Služby Google Play")
				.setMessage("Služby Google Play nejsou k dispozici (kód " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
