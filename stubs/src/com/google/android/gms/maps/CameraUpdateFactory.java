// Stand-in for Google Play services and the Google Maps API (not served by any registry): only what VetMapa calls.
package com.google.android.gms.maps;

import java.util.Objects;

import com.google.android.gms.maps.model.LatLng;

/**
 * Makes {@link CameraUpdate}s.
 */
public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	/**
	 * @param latLng the new target
	 * @param zoom the new zoom
	 * @return an update moving to the target at that zoom
	 */
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(Objects.requireNonNull(latLng, "latLng"), zoom);
	}

	/**
	 * @param latLng the new target
	 * @return an update moving to the target and keeping the current zoom
	 */
	public static CameraUpdate newLatLng(LatLng latLng) {
		return new CameraUpdate(Objects.requireNonNull(latLng, "latLng"), Float.NaN);
	}
}
