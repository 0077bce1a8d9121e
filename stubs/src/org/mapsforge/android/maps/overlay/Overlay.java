// Stand-in for the mapsforge 0.3 map library (not served by any registry): only what VetMapa calls.
package org.mapsforge.android.maps.overlay;

/**
 * Marker interface for a layer drawn above the map. This stand-in draws no overlays.
 */
public interface Overlay {
}
