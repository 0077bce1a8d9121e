// Stand-in for the mapsforge 0.3 map library (not served by any registry): only what VetMapa calls.
package org.mapsforge.android.maps.overlay;

import android.graphics.drawable.Drawable;

import org.mapsforge.core.model.GeoPoint;

/**
 * A drawable placed at a point; the drawable's bounds are relative to that point.
 */
public class Marker implements OverlayItem {
	private final GeoPoint geoPoint;
	private final Drawable drawable;

	/**
	 * @param geoPoint the position of the marker
	 * @param drawable the image, with bounds relative to the position
	 */
	public Marker(GeoPoint geoPoint, Drawable drawable) {
		this.geoPoint = geoPoint;
		this.drawable = drawable;
	}

	/**
	 * Sets the bounds of a drawable so that its centre is at 0,0.
	 *
	 * @param drawable the drawable
	 * @return the same drawable
	 */
	public static Drawable boundCenter(Drawable drawable) {
		int width = Math.max(0, drawable.getIntrinsicWidth());
		int height = Math.max(0, drawable.getIntrinsicHeight());
		drawable.setBounds(-width / 2, -height / 2, width - width / 2, height - height / 2);
		return drawable;
	}

	/**
	 * Sets the bounds of a drawable so that the centre of its bottom edge is at 0,0.
	 *
	 * @param drawable the drawable
	 * @return the same drawable
	 */
	public static Drawable boundCenterBottom(Drawable drawable) {
		int width = Math.max(0, drawable.getIntrinsicWidth());
		int height = Math.max(0, drawable.getIntrinsicHeight());
		drawable.setBounds(-width / 2, -height, width - width / 2, 0);
		return drawable;
	}
}
