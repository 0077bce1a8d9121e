/*
 * Shows the layer groups as an expandable list and lets the user switch to the offline map. The
 * switch is available only once the expansion file is on the device; otherwise a download button
 * is shown instead. The toggle state is stored in private preferences and passed to MainActivity,
 * and the layer list is rebuilt on each resume from the activity's LayerSource. The hosting
 * activity must be a MainActivity that also implements LayerSource.
 */
package eu.calsato.vetmapa.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ToggleButton;

import com.google.android.vending.expansion.downloader.Helpers;

import eu.calsato.vetmapa.MainActivity;
import eu.calsato.vetmapa.R;
import eu.calsato.vetmapa.components.LayerGroupExpandableAdapter;
import eu.calsato.vetmapa.components.interfaces.LayerSource;
import eu.calsato.vetmapa.entity.LayerGroup;

import java.util.List;

public class SettingsFrag extends Fragment {
    public static final String KEY_USE_OFFLINE_MAPS = "use_offline_maps";
    public static final String KEY_SETTINGS_PREFS = "settings_preferences";
    private ExpandableListView expandableDangers;
    private LayerGroupExpandableAdapter adapter;
    private LayerSource source;
    private ToggleButton mMapToggle;
    private Button mDownloadButton;
    private View mMapToggleLabel;
    private View mInsideWrapper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, null, false);
        expandableDangers = (ExpandableListView) view.findViewById(R.id.settings_expandableDangers);
        // The indicator spans 12 to 28 dp.
        expandableDangers.setIndicatorBounds(getPixelsFromDips(12), getPixelsFromDips(28));
        mMapToggle = (ToggleButton) view.findViewById(R.id.settings_toggleOfflineMap);
        mDownloadButton = (Button) view.findViewById(R.id.settings_downloadOfflineMap);
        mMapToggleLabel = view.findViewById(R.id.settings_label);
        mInsideWrapper = view.findViewById(R.id.settings_inside_wrapper);
        // Either the toggle area or the download button is visible, never both, depending on
        // whether the expansion file is present.
        if (expansionFilesDelivered()) {
            mInsideWrapper.setVisibility(View.VISIBLE);
            mDownloadButton.setVisibility(View.GONE);
        } else {
            mInsideWrapper.setVisibility(View.GONE);
            mDownloadButton.setVisibility(View.VISIBLE);
        }

        SharedPreferences preferences = getActivity().getSharedPreferences(KEY_SETTINGS_PREFS, Context.MODE_PRIVATE);
        boolean useOfflineMaps = preferences.getBoolean(KEY_USE_OFFLINE_MAPS, false);

        mMapToggle.setChecked(useOfflineMaps);

        mMapToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences settingsPref = getActivity().getSharedPreferences(KEY_SETTINGS_PREFS, Context.MODE_PRIVATE);
                // commit writes the choice synchronously before MainActivity switches map mode, so
                // the stored value matches the switch.
                settingsPref.edit().putBoolean(KEY_USE_OFFLINE_MAPS, isChecked).commit();
                ((MainActivity) getActivity()).switchToOffline(isChecked);
            }
        });

        mDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showDownloadMapDialog();
            }
        });
        // source is assigned last in onCreateView, and onResume relies on it being set to fill the
        // list.
        source = (LayerSource) getActivity();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i("SettingsFrag", "onResume called");
        // The list is rebuilt on every resume, so group changes made elsewhere show up when
        // returning here.
        if (source != null)
            populateLayerList();

        // The check is repeated on resume so that a finished download swaps the button for the
        // toggle without recreating the view.
        if (expansionFilesDelivered()) {
            mInsideWrapper.setVisibility(View.VISIBLE);
            mDownloadButton.setVisibility(View.GONE);
        } else {
            mInsideWrapper.setVisibility(View.GONE);
            mDownloadButton.setVisibility(View.VISIBLE);
        }

        this.getView().invalidate();
    }

    private boolean expansionFilesDelivered() {
        String fileName = Helpers.getExpansionAPKFileName(getActivity(), false, 11);
        Log.i("main activity", "Looking for expansion file " + fileName);
        // The file counts as delivered only if the helper finds it with the given byte size. A
        // mismatched file is not deleted.
        return Helpers.doesFileExist(getActivity(), fileName, 39141277L, false);
    }

    private void populateLayerList() {
        List<LayerGroup> groups = source.getGroups();
        // A null or empty group list keeps whatever adapter was set before. Otherwise a new
        // adapter replaces it and every group is expanded.
        if (groups != null && !groups.isEmpty()) {
            adapter = new LayerGroupExpandableAdapter(groups, getActivity().getLayoutInflater(), source);
            expandableDangers.setAdapter(adapter);
            for(int i = 0; i < adapter.getGroupCount(); i++)
                expandableDangers.expandGroup(i);
        }
    }


    /**
     * Rounds to the nearest pixel for positive input. At density 2.0, 12 dp gives 24.5, which
     * becomes 24, and 28 dp gives 56.
     */
    public int getPixelsFromDips(float dips) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }

    /**
     * notifies the adapter that the layer data has changed
     */
    public void refreshData() {
        // Before the first populateLayerList the adapter is null and nothing happens.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
