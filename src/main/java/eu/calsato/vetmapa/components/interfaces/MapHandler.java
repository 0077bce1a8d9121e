/*
 * Contract for drawing on the map: showing and removing layers or whole groups, creating coloured
 * markers at a GeoPoint and placing them, and reading the current zoom. showMarker returns the
 * ListOverlay that removeMarker takes.
 */
package eu.calsato.vetmapa.components.interfaces;

import eu.calsato.vetmapa.entity.Layer;
import eu.calsato.vetmapa.entity.LayerGroup;

import java.util.List;

import org.mapsforge.android.maps.overlay.ListOverlay;
import org.mapsforge.android.maps.overlay.Marker;
import org.mapsforge.core.model.GeoPoint;

public interface MapHandler {
	
	void showLayerInMap(Layer layer);

	Marker createMarker(GeoPoint point, int color);

	ListOverlay showMarker(Marker marker);

	void removeMarker(ListOverlay overlay);

	void clearOverlays();

	void removeLayerFromMap(Layer layer, List<LayerGroup> groups);

	void removeGroupFromMap(LayerGroup group, List<LayerGroup> groups);

	void removeAllLayers(List<LayerGroup> groups);

	int getZoom();
}
