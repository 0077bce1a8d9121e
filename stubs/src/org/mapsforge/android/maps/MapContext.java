// Stand-in for the mapsforge 0.3 map library (not served by any registry): only what VetMapa calls.
package org.mapsforge.android.maps;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The context map views are created with: wraps the hosting activity and keeps the registered map
 * views.
 */
public class MapContext extends ContextWrapper {
	private final List<MapView> mapViews = new ArrayList<>();

	MapContext(Context base) {
		super(base);
	}

	/**
	 * Registers a map view with this context.
	 *
	 * @param mapView the view to register
	 */
	public void registerMapView(MapView mapView) {
		if (mapView != null && !mapViews.contains(mapView)) {
			mapViews.add(mapView);
		}
	}
}
