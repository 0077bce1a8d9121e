// Stand-in for Google Play services and the Google Maps API (not served by any registry): only what VetMapa calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import java.util.Objects;

/**
 * A marker on a map, built from {@link MarkerOptions}.
 */
public final class Marker {
	private final LatLng position;
	private final BitmapDescriptor icon;

	/**
	 * @param options the settings; a position is required
	 */
	public Marker(MarkerOptions options) {
		this.position = Objects.requireNonNull(options.getPosition(), "position");
		this.icon = options.getIcon();
	}

	/**
	 * @return where the marker is
	 */
	public LatLng getPosition() {
		return position;
	}

	/**
	 * Used by the map to find the marker under a tap.
	 *
	 * @return the icon image, or null when the marker has no icon
	 */
	public Bitmap getIconBitmap() {
		return icon == null ? null : icon.getBitmap();
	}
}
