// Stand-in for the mapsforge 0.3 map library (not served by any registry): only what VetMapa calls.
package org.mapsforge.android.maps.overlay;

/**
 * Marker interface for one item of a {@link ListOverlay}.
 */
public interface OverlayItem {
}
