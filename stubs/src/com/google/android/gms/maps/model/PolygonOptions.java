// Stand-in for Google Play services and the Google Maps API (not served by any registry): only what VetMapa calls.
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of a polygon to add to a map.
 */
public final class PolygonOptions {
	private final List<LatLng> points = new ArrayList<>();
	private int fillColor = Color.TRANSPARENT;
	private int strokeColor = Color.BLACK;
	private boolean geodesic;

	/**
	 * @param color the fill colour, ARGB
	 * @return these options
	 */
	public PolygonOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}

	/**
	 * @param color the outline colour, ARGB
	 * @return these options
	 */
	public PolygonOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	/**
	 * @param geodesic whether edges follow great circles
	 * @return these options
	 */
	public PolygonOptions geodesic(boolean geodesic) {
		this.geodesic = geodesic;
		return this;
	}

	/**
	 * @param point the next vertex of the outline
	 * @return these options
	 */
	public PolygonOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	List<LatLng> getPoints() {
		return points;
	}

	int getFillColor() {
		return fillColor;
	}

	int getStrokeColor() {
		return strokeColor;
	}
}
