// Stand-in for Google Play services and the Google Maps API (not served by any registry): only what VetMapa calls.
package com.google.android.gms.common;

/**
 * Thrown when Google Play services are missing.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * @param errorCode the reason, a {@link ConnectionResult} code
	 */
	public GooglePlayServicesNotAvailableException(int errorCode) {
		super("Google Play services not available, code " + errorCode);
	}
}
