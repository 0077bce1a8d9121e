// Stand-in for the mapsforge 0.3 map library (not served by any registry): only what VetMapa calls.
package org.mapsforge.android.maps;

/**
 * Zoom settings of a {@link MapView}; only the minimum zoom level is kept.
 */
public class MapZoomControls {
	private byte zoomLevelMin;

	MapZoomControls() {
	}

	/**
	 * Sets the lowest zoom level the map may show.
	 *
	 * @param zoomLevelMin the minimum zoom level
	 */
	public void setZoomLevelMin(byte zoomLevelMin) {
		this.zoomLevelMin = zoomLevelMin;
	}

	byte getZoomLevelMin() {
		return zoomLevelMin;
	}
}
