// Stand-in for Google Play services and the Google Maps API (not served by any registry): only what VetMapa calls.
package com.google.android.gms.common;

/**
 * Result codes of Google Play services checks.
 */
public final class ConnectionResult {
	/** The services are available. */
	public static final int SUCCESS = 0;

	private ConnectionResult() {
	}
}
