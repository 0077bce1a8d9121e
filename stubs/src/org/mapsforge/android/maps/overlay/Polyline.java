// Stand-in for the mapsforge 0.3 map library (not served by any registry): only what VetMapa calls.
package org.mapsforge.android.maps.overlay;

import android.graphics.Paint;

/**
 * An open line along one chain of points.
 */
public class Polyline implements OverlayItem {
	/**
	 * These are only stored and never drawn here, unlike the mapsforge Polyline, which renders
	 * them.
	 */
	private final PolygonalChain polygonalChain;
	private final Paint paintStroke;

	/**
	 * @param polygonalChain the points of the line
	 * @param paintStroke the line paint
	 */
	public Polyline(PolygonalChain polygonalChain, Paint paintStroke) {
		this.polygonalChain = polygonalChain;
		this.paintStroke = paintStroke;
	}
}
