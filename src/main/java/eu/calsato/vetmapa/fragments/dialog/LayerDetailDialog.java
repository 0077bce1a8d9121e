/*
 * Shows one placemark's colour, title and detail text in a cancellable, untitled dialog, and asks
 * the hosting activity to remove its marker overlay when the dialog is dismissed. The entry
 * travels through the fragment arguments: newInstance stores it, onCreateView reads it back and
 * takes the activity as a LayerSource, and onViewCreated fills the views from it.
 */
package eu.calsato.vetmapa.fragments.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import eu.calsato.vetmapa.R;
import eu.calsato.vetmapa.components.interfaces.LayerSource;
import eu.calsato.vetmapa.entity.PlacemarkDetailData;

public class LayerDetailDialog extends DialogFragment {        

    private TextView textDetail, textTitle;

    private PlacemarkDetailData data;
    private LayerSource parent;
    private static final String LAYER_TAG = "layer_detail";

    public static final String TAG = "layer_detail_dialog";

    private View viewColor;

    /**
     * The entry is stored in the argument bundle rather than only in a field, so it can be read
     * again when the system recreates the fragment; PlacemarkDetailData must therefore be
     * Serializable.
     */
    public static LayerDetailDialog newInstance(PlacemarkDetailData data) {
        LayerDetailDialog dialog = new LayerDetailDialog();
        Bundle args = new Bundle();
        args.putSerializable(LAYER_TAG, data);
        dialog.setArguments(args);
	    return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
    	View dialog = inflater.inflate(R.layout.dialog_layer_detail, container, true);
    	setCancelable(true);
    	getDialog().setCanceledOnTouchOutside(true);
    	getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        Bundle args = getArguments();

        if (args != null) {
            data = (PlacemarkDetailData) args.getSerializable(LAYER_TAG);
        }

        // The hosting activity must implement LayerSource, otherwise this cast throws
        // ClassCastException.
        parent = (LayerSource) getActivity();
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        
        viewColor = view.findViewById(R.id.detail_layer_viewColor);
        textDetail = (TextView) view.findViewById(R.id.detail_layer_textDetail);
        textTitle = (TextView) view.findViewById(R.id.detail_layer_textTitle);

        // Without arguments, data stays null and the views keep whatever the layout defines.
        if (data != null) {
        	
        	viewColor.setBackgroundColor(data.getColor());
            textTitle.setText(data.getTitle());
            textDetail.setText(data.getDetail());
        }        
        super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
    	// Uses the parent set in onCreateView, and runs whichever way the dialog closes: touch
    	// outside, back, or dismiss().
    	parent.removeMarker(parent.getMarkerOverlay());    	
    	super.onDismiss(dialog);
    }
}
