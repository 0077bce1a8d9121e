// Stand-in for Google Play services and the Google Maps API (not served by any registry): only what VetMapa calls.
package com.google.android.gms.maps.model;

/**
 * The settings of a marker to add to a map.
 */
public final class MarkerOptions {
	private LatLng position;
	private BitmapDescriptor icon;

	/**
	 * @param position where the marker is
	 * @return these options
	 */
	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/**
	 * @param icon the marker image, drawn with its bottom centre at the position
	 * @return these options
	 */
	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	LatLng getPosition() {
		return position;
	}

	BitmapDescriptor getIcon() {
		return icon;
	}
}
