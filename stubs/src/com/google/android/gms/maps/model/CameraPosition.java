// Stand-in for Google Play services and the Google Maps API (not served by any registry): only what VetMapa calls.
package com.google.android.gms.maps.model;

/**
 * An immutable camera position: the point at the centre of the map and the zoom.
 */
public final class CameraPosition {
	/** The point at the centre of the map. */
	public final LatLng target;

	/** The zoom; the world is 256 * 2^zoom pixels wide. */
	public final float zoom;

	/**
	 * @param target the point at the centre of the map
	 * @param zoom the zoom
	 */
	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
