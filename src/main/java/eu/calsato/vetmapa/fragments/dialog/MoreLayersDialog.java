/*
 * Lists several placemark entries as tappable rows, each showing a title and colour swatch, and
 * hands the tapped entry to the hosting activity. The list arrives through the fragment arguments
 * set in newInstance. onCreateView reads it back, together with the row container and the activity
 * as a LayerSource. populateLayerList builds the rows each time the fragment resumes, and tapping
 * a row closes this dialog before the activity is asked to show that entry's detail.
 */
package eu.calsato.vetmapa.fragments.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.calsato.vetmapa.R;
import eu.calsato.vetmapa.components.interfaces.LayerSource;
import eu.calsato.vetmapa.entity.PlacemarkDetailData;

import java.util.ArrayList;

public class MoreLayersDialog extends DialogFragment {
    
	private LinearLayout linearList;
	private LayerSource parent;
	
    private  ArrayList<PlacemarkDetailData> layers;
    private static final String LAYERS_TAG = "layer_groups";

    public static final String TAG = "more_layers_dialog";

    /**
     * The list is stored as a Serializable argument so it survives fragment recreation, which
     * works only when its elements are Serializable.
     */
    public static MoreLayersDialog newInstance(ArrayList<PlacemarkDetailData> layers) {
        MoreLayersDialog dialog = new MoreLayersDialog();
        Bundle args = new Bundle();
        args.putSerializable(LAYERS_TAG, layers);
        dialog.setArguments(args);
        return dialog;
    }        

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
    	View dialog = inflater.inflate(R.layout.dialog_more_layers, container, true);
    	setCancelable(true);
    	getDialog().setCanceledOnTouchOutside(true);
    	getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        Bundle args = getArguments();

        if (args != null) {
            // Unchecked raw cast. layers stays null if no arguments were set.
            layers = (ArrayList) args.getSerializable(LAYERS_TAG);
        }
                
        // The activity must implement LayerSource or this cast throws; parent is used later by the
        // row click handlers.
        parent = (LayerSource) getActivity();
        
        linearList = (LinearLayout)dialog.findViewById(R.id.dialog_more_list);

        return dialog;
    }
    
    @Override
    public void onResume() {
        
    	// The list is rebuilt on every resume. layers must be non-null by now, because
    	// populateLayerList iterates it without a check.
    	populateLayerList();
    	
    	super.onResume();
    }


    private void populateLayerList() {

        LayoutInflater inf = getActivity().getLayoutInflater();

        // rows from an earlier resume would otherwise be duplicated
        linearList.removeAllViews();
                
        // One row is built per entry, in list order; an empty list leaves the container empty.
        for (final PlacemarkDetailData data :layers) {
                                    
            View row = inf.inflate(R.layout.item_danger_layer, null, false);
            
            TextView textTitle = (TextView) row.findViewById(R.id.layer_item_textTitle);
            CheckBox checkLayer = (CheckBox) row.findViewById(R.id.layer_item_check);            
            View viewColorLayer = row.findViewById(R.id.layer_item_viewColor);
            
            // The shared row layout carries a checkbox that this dialog does not use, so it is
            // hidden and takes no space.
            checkLayer.setVisibility(View.GONE);
                        
            textTitle.setText(data.getTitle());
            viewColorLayer.setBackgroundColor(data.getColor());
                      
            row.setOnClickListener(new OnClickListener()
            {
				@Override
				public void onClick(View v) {
					// Because data is final, each listener captures its own row's entry.
					dismiss();
					parent.showLayerDetail(data);
				}
			});
            
            linearList.addView(row);            
        }         
    } 
}
