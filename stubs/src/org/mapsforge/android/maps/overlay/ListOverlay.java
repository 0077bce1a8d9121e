// Stand-in for the mapsforge 0.3 map library (not served by any registry): only what VetMapa calls.
package org.mapsforge.android.maps.overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay made of a modifiable list of items.
 */
public class ListOverlay implements Overlay {
	private final List<OverlayItem> overlayItems = new ArrayList<>();

	/**
	 * @return the modifiable list of items
	 */
	public List<OverlayItem> getOverlayItems() {
		return overlayItems;
	}
}
