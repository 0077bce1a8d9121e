/*
 * Receiver of a loaded list of layer groups, plus a history-item-loaded notification.
 */
package eu.calsato.vetmapa.components.interfaces;

import eu.calsato.vetmapa.entity.LayerGroup;

import java.util.ArrayList;

public interface LayerLoader {
	void setGroupArrayList(ArrayList<LayerGroup> items);

	void onHistoryItemLoaded();
}
