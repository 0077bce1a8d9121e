// Stand-in for Google Play services and the Google Maps API (not served by any registry): only what VetMapa calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A polygon on a map, built from {@link PolygonOptions}; it keeps a copy of the points and the
 * colours.
 */
public final class Polygon {
	private final List<LatLng> points;
	private final int fillColor;
	private final int strokeColor;

	/**
	 * @param options the settings
	 */
	public Polygon(PolygonOptions options) {
		this.points = new ArrayList<>(options.getPoints());
		this.fillColor = options.getFillColor();
		this.strokeColor = options.getStrokeColor();
	}
}
