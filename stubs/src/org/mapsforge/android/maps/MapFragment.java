// Stand-in for the mapsforge 0.3 map library (not served by any registry): only what VetMapa calls.
package org.mapsforge.android.maps;

import android.support.v4.app.Fragment;

/**
 * Base fragment for screens that show a {@link MapView}; it provides the {@link MapContext}.
 */
public class MapFragment extends Fragment {
	private MapContext mapContext;

	/**
	 * Returns the map context around this fragment's activity, creating it on the first call.
	 *
	 * @return the map context
	 */
	public MapContext getMapContext() {
		if (mapContext == null) {
			mapContext = new MapContext(getActivity());
		}
		return mapContext;
	}
}
