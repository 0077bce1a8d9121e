/*
 * Receiver of Layer entries to add, show in a list, or clear.
 */
package eu.calsato.vetmapa.components.interfaces;

import eu.calsato.vetmapa.entity.Layer;

public interface LayerCanvas {
	void addLayerToList(Layer layer);

	void showLayerInList(Layer layer);

	void removeAllLayers();
}
