package eu.calsato.vetmapa.entity;

import java.util.ArrayList;

/**
 * A folder of the layer list: a titled group of layers.
 */
public class LayerGroup {

	private String title;

	private ArrayList<Layer> layers = new ArrayList<Layer>();

	public String getTitle() {
		return this.title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public ArrayList<Layer> getLayers() {
		return this.layers;
	}

	public void setLayers(final ArrayList<Layer> layers) {
		this.layers = layers;
	}

	/**
	 * True when any of the group's layers is showing on the map.
	 */
	public boolean isShowing() {
		for (final Layer layer : this.layers) {
			if (layer.isShowing()) {
				return true;
			}
		}
		return false;
	}
}
