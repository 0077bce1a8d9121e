package eu.calsato.vetmapa.components;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import eu.calsato.vetmapa.R;
import eu.calsato.vetmapa.components.interfaces.LayerSource;
import eu.calsato.vetmapa.entity.Layer;
import eu.calsato.vetmapa.entity.LayerGroup;

import java.util.List;

/**
 * Groups as headers and their layers as rows with colour and checkbox. Ticking a row shows its
 * layer through the LayerSource, unticking hides it.
 */
public class LayerGroupExpandableAdapter extends BaseExpandableListAdapter {

	private final List<LayerGroup> groups;
	private final LayoutInflater inflater;
	private final LayerSource source;

	public LayerGroupExpandableAdapter(final List<LayerGroup> groups, final LayoutInflater inflater, final LayerSource source) {
		this.groups = groups;
		this.inflater = inflater;
		this.source = source;
	}

	@Override
	public int getGroupCount() {
		return this.groups.size();
	}

	@Override
	public int getChildrenCount(final int groupPosition) {
		return this.groups.get(groupPosition).getLayers().size();
	}

	@Override
	public LayerGroup getGroup(final int groupPosition) {
		return this.groups.get(groupPosition);
	}

	@Override
	public Layer getChild(final int groupPosition, final int childPosition) {
		return this.groups.get(groupPosition).getLayers().get(childPosition);
	}

	@Override
	public long getGroupId(final int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(final int groupPosition, final int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView, final ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = this.inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) row.findViewById(android.R.id.text1)).setText(this.getGroup(groupPosition).getTitle());
		return row;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, final View convertView, final ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = this.inflater.inflate(R.layout.item_danger_layer, parent, false);
		}
		final Layer layer = this.getChild(groupPosition, childPosition);
		((TextView) row.findViewById(R.id.layer_item_textTitle)).setText(layer.getTitle());
		row.findViewById(R.id.layer_item_viewColor).setBackgroundColor(layer.getColor());
		final CheckBox check = (CheckBox) row.findViewById(R.id.layer_item_check);
		// A recycled row still has the listener of the layer it showed before: drop it before the
		// tick is set.
		check.setOnCheckedChangeListener(null);
		check.setChecked(layer.isShowing());
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				if (isChecked) {
					LayerGroupExpandableAdapter.this.source.showLayer(layer);
				} else {
					LayerGroupExpandableAdapter.this.source.hideLayer(layer);
				}
			}
		});
		return row;
	}

	@Override
	public boolean isChildSelectable(final int groupPosition, final int childPosition) {
		return true;
	}
}
