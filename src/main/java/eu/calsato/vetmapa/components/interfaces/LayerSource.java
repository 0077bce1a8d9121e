/*
 * Contract for the object that holds the list of layer groups and controls what the map shows. It
 * hides or shows whole groups or single layers, places markers, shows a placemark's detail, and
 * holds a validity interval of two DateMidnight bounds. showMarker returns the ListOverlay that
 * removeMarker later takes back.
 */
package eu.calsato.vetmapa.components.interfaces;

import eu.calsato.vetmapa.entity.Layer;
import eu.calsato.vetmapa.entity.LayerGroup;
import eu.calsato.vetmapa.entity.PlacemarkDetailData;

import java.util.List;

import org.joda.time.DateMidnight;
import org.mapsforge.android.maps.overlay.ListOverlay;
import org.mapsforge.android.maps.overlay.Marker;

public interface LayerSource {

	public List<LayerGroup> getGroups();

	public void setGroups(List<LayerGroup> groups);

	public void refreshLayersOnMap();

	public void removeMarker(ListOverlay overlay);

	public ListOverlay showMarker(Marker marker);

	public void showLayerDetail(PlacemarkDetailData data);

	public void setIntervalOfValidity(DateMidnight validFrom, DateMidnight validTo, boolean refresh);

	public void hideGroup(LayerGroup group);

	public void showGroup(LayerGroup group);

	public DateMidnight getValidityStart();

	public DateMidnight getValidityEnd();

	public void hideLayer(Layer layer);

	public void showLayer(Layer layer);

	public ListOverlay getMarkerOverlay();
}
