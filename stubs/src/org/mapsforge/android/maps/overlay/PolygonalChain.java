// Stand-in for the mapsforge 0.3 map library (not served by any registry): only what VetMapa calls.
package org.mapsforge.android.maps.overlay;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.mapsforge.core.model.GeoPoint;

/**
 * An ordered chain of points, copied when the chain is created.
 */
public class PolygonalChain {
	private final List<GeoPoint> geoPoints;

	/**
	 * @param geoPoints the points; they are copied
	 */
	public PolygonalChain(Collection<GeoPoint> geoPoints) {
		this.geoPoints = new ArrayList<>(geoPoints);
	}
}
