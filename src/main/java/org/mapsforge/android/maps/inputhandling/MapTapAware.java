package org.mapsforge.android.maps.inputhandling;

import org.mapsforge.core.model.GeoPoint;

/**
 * Callback for map taps; each tap delivers its position as a GeoPoint.
 */
public interface MapTapAware {
    /**
     * Will be called if the user taps on the map.
     *
     * @param geoPoint
     *            holds the coordinates of the tap.
     */
    void onTap(GeoPoint geoPoint) ;
}
