// Stand-in for the mapsforge 0.3 map library (not served by any registry): only what VetMapa calls.
package org.mapsforge.core.model;

/**
 * An immutable map position: a centre point and a zoom level.
 */
public class MapPosition {
	/** The centre of the map. */
	public final GeoPoint geoPoint;

	/** The zoom level. */
	public final byte zoomLevel;

	/**
	 * @param geoPoint the centre of the map
	 * @param zoomLevel the zoom level
	 */
	public MapPosition(GeoPoint geoPoint, byte zoomLevel) {
		this.geoPoint = geoPoint;
		this.zoomLevel = zoomLevel;
	}
}
