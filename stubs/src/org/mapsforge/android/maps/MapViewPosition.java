// Stand-in for the mapsforge 0.3 map library (not served by any registry): only what VetMapa calls.
package org.mapsforge.android.maps;

import java.util.Objects;

import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.core.model.MapPosition;

/**
 * The centre and zoom level of a {@link MapView}. The zoom level never goes below the minimum of
 * the view's {@link MapZoomControls}.
 */
public class MapViewPosition {
	private final MapZoomControls mapZoomControls;
	private GeoPoint center = new GeoPoint(50.0, 15.0);
	private byte zoomLevel = 8;

	MapViewPosition(MapZoomControls mapZoomControls) {
		this.mapZoomControls = mapZoomControls;
	}

	/**
	 * Sets centre and zoom level.
	 *
	 * @param mapPosition the new position
	 */
	public synchronized void setMapPosition(MapPosition mapPosition) {
		center = Objects.requireNonNull(mapPosition.geoPoint, "geoPoint");
		zoomLevel = mapPosition.zoomLevel;
	}

	/**
	 * Moves the centre, keeping the zoom level.
	 *
	 * @param geoPoint the new centre
	 */
	public synchronized void setCenter(GeoPoint geoPoint) {
		center = Objects.requireNonNull(geoPoint, "geoPoint");
	}

	/**
	 * @return the centre of the map
	 */
	public synchronized GeoPoint getCenter() {
		return center;
	}

	/**
	 * @return the zoom level, at least the minimum zoom level
	 */
	public synchronized byte getZoomLevel() {
		return (byte) Math.max(zoomLevel, mapZoomControls.getZoomLevelMin());
	}
}
