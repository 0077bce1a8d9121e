// Stand-in for the mapsforge 0.3 map library (not served by any registry): only what VetMapa calls.
package org.mapsforge.android.maps.overlay;

import android.graphics.Paint;

import java.util.List;

/**
 * A filled polygon made of one or more closed chains.
 */
public class Polygon implements OverlayItem {
	/**
	 * These are only stored and never drawn here, unlike mapsforge, whose Polygon renders them on
	 * the map.
	 */
	private final List<PolygonalChain> polygonalChains;
	private final Paint paintFill;
	private final Paint paintStroke;

	/**
	 * @param polygonalChains the outlines
	 * @param paintFill the fill paint
	 * @param paintStroke the outline paint
	 */
	public Polygon(List<PolygonalChain> polygonalChains, Paint paintFill, Paint paintStroke) {
		this.polygonalChains = polygonalChains;
		this.paintFill = paintFill;
		this.paintStroke = paintStroke;
	}
}
