// Stand-in for Google Play services and the Google Maps API (not served by any registry): only what VetMapa calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move: a new target and optionally a new zoom. Made by {@link CameraUpdateFactory}.
 */
public final class CameraUpdate {
	private final LatLng target;
	/** NaN keeps the current zoom. */
	private final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition applyTo(CameraPosition current) {
		return new CameraPosition(target, Float.isNaN(zoom) ? current.zoom : zoom);
	}
}
