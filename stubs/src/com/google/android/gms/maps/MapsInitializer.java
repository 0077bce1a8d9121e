// Stand-in for Google Play services and the Google Maps API (not served by any registry): only what VetMapa calls.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

/**
 * Prepares the maps API. Nothing needs preparing in this stand-in.
 */
public final class MapsInitializer {
	private MapsInitializer() {
	}

	/**
	 * Does nothing.
	 *
	 * @param context any context
	 * @throws GooglePlayServicesNotAvailableException never thrown by this stand-in
	 */
	public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
	}
}
