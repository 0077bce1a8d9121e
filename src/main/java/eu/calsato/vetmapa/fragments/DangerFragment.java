/*
 * Lets the user pick a validity interval for map layers and switch layer groups on or off, passing
 * each change to the host activity through LayerSource. A "current data" checkbox disables both
 * date fields and sends an interval from today with no end. Unchecking it fills both dates with
 * today. The checkbox state is written to shared preferences on pause and read back on a fresh
 * start, while a recreated view takes it and the dates from the saved Bundle. The group rows are
 * rebuilt from the source's groups in onResume and refreshData.
 */
package eu.calsato.vetmapa.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.calsato.vetmapa.R;
import eu.calsato.vetmapa.components.interfaces.LayerSource;
import eu.calsato.vetmapa.entity.Layer;
import eu.calsato.vetmapa.entity.LayerGroup;

import java.util.List;

import org.joda.time.DateMidnight;

public class DangerFragment extends Fragment {

	private static final String CURRENT_DATA_CHECK_TAG = "current";
    private static final String FROM_FILTER_TAG = "filter-from";
    private static final String TO_FILTER_TAG = "filter-to";
    
	private TextView textFrom;
	private TextView textTo;
	private CheckBox checkCurrentData;
	private LinearLayout linearDangerList;
	
	private LayerSource layersSource;
	
	private DateMidnight fromDate;
	private DateMidnight toDate;
	
	/**
	 * Fixed at midnight of the day the fragment is created, in the default time zone, so it does
	 * not advance if the fragment outlives that day.
	 */
	private final DateMidnight today = new DateMidnight();
	
	private static final String CHECK_SHARED = "check shared";
	private SharedPreferences shared;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragment_danger, null, false);
		
		textFrom = (TextView) view.findViewById(R.id.danger_textOd);
		textTo = (TextView) view.findViewById(R.id.danger_textDo);
		checkCurrentData = (CheckBox) view.findViewById(R.id.danger_checkCurrent);
		linearDangerList = (LinearLayout) view.findViewById(R.id.danger_linearList);
		
		// The host activity must implement LayerSource, otherwise this cast throws
		// ClassCastException.
		layersSource = (LayerSource) getActivity();
		shared = getActivity().getSharedPreferences(CHECK_SHARED, Context.MODE_PRIVATE);
		
		return view;
	}
    @Override
    public void onViewCreated(View view , Bundle savedInstanceState)
    {   
		checkCurrentData.setChecked(true);
    	
    	// A recreated view takes its state from the Bundle, and either date may come back null. A
    	// fresh view instead reads the preference, which defaults to checked.
    	if (savedInstanceState != null)
    	{
    		checkCurrentData.setChecked(savedInstanceState.getBoolean(CURRENT_DATA_CHECK_TAG));
    		textFrom.setEnabled(!checkCurrentData.isChecked());
    		textTo.setEnabled(!checkCurrentData.isChecked());
    		if (!checkCurrentData.isChecked())
    		{
    			fromDate = (DateMidnight) savedInstanceState.getSerializable(FROM_FILTER_TAG);
    			toDate = (DateMidnight) savedInstanceState.getSerializable(TO_FILTER_TAG);
    			// Dates are shown as day.month.year with no zero padding, e.g. 5.3.2014.
    			if(fromDate != null) textFrom.setText(fromDate.getDayOfMonth() + "." +  fromDate.getMonthOfYear() + "." + fromDate.getYear());
    			if(toDate != null) textTo.setText(toDate.getDayOfMonth() + "." +  
    											  toDate.getMonthOfYear() + "." + 
    											  toDate.getYear());
    		}
    	}else
    	{
    		checkCurrentData.setChecked(shared.getBoolean(CURRENT_DATA_CHECK_TAG, true));
    		textFrom.setEnabled(!checkCurrentData.isChecked());
    		textTo.setEnabled(!checkCurrentData.isChecked());
    		if (!checkCurrentData.isChecked())
    		{
    			// With the check off on a fresh start, the fields show the interval the source
    			// already holds instead of resetting to today.
    			fromDate = layersSource.getValidityStart();
    			toDate = layersSource.getValidityEnd();
    			if(fromDate != null) textFrom.setText(fromDate.getDayOfMonth() + "." +  fromDate.getMonthOfYear() + "." + fromDate.getYear());
    			if(toDate != null) textTo.setText(toDate.getDayOfMonth() + "." +  
    											  toDate.getMonthOfYear() + "." + 
    											  toDate.getYear());
			}
    	}
    	
    	// The listener is attached only after the initial state is applied, so restoring the
    	// checkbox does not push an interval to the source.
    	checkCurrentData.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
				{
					textFrom.setEnabled(false);
					textTo.setEnabled(false);
					// Clearing nulls both dates, so a later onSaveInstanceState stores nulls for a
					// checked box.
					clearStartField();
					clearEndField();
					layersSource.setIntervalOfValidity(today, null, false);
				}
				else
				{
					textFrom.setEnabled(true);
					textTo.setEnabled(true);
					textFrom.setText(today.getDayOfMonth()+"."+today.getMonthOfYear()+"."+today.getYear());
					textTo.setText(today.getDayOfMonth()+"."+today.getMonthOfYear()+"."+today.getYear());
	 				// Both ends are set to today, so the interval covers a single day until the
	 				// user picks other dates.
	 				fromDate = today;
					toDate = today;
	 				layersSource.setIntervalOfValidity(fromDate, toDate, false);
				}
			}
		});
    	
    	textFrom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog always opens on today, not on the currently chosen start. The Joda
				// month is shifted to the picker's 0-based month.
				DatePickerDialog dialog = new DatePickerDialog(getActivity(), startPickerListener, 
						today.getYear(), 
						convertMonthJoda2Java(today.getMonthOfYear()), 
						today.getDayOfMonth());
				dialog.show();
			}
		});
    	
    	textTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog dialog = new DatePickerDialog(getActivity(), konecPickerListener, 
						today.getYear(), 
						convertMonthJoda2Java(today.getMonthOfYear()), 
						today.getDayOfMonth());
				dialog.show();
			}
		});
    	
        super.onViewCreated(view,savedInstanceState);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	List<LayerGroup> groups = layersSource.getGroups();
    	// The old rows are removed before the early return, so no stale rows remain when the
    	// source has no groups.
    	linearDangerList.removeAllViews();
    	if(groups == null || groups.isEmpty()) return;
    	populateLayerList();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
 		outState.putBoolean(CURRENT_DATA_CHECK_TAG , checkCurrentData.isChecked());
 		// Either date may be null here. DateMidnight is Serializable, so it fits in the Bundle.
 		outState.putSerializable(FROM_FILTER_TAG, fromDate);
 		outState.putSerializable(TO_FILTER_TAG, toDate);
    	super.onSaveInstanceState(outState);
	}
    
    DatePickerDialog.OnDateSetListener startPickerListener = new DatePickerDialog.OnDateSetListener() 
    {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) 
		{
			
			// The picker's month is 0-based, so January arrives as 0 and becomes Joda month 1.
			fromDate = new DateMidnight(year, convertMonthJava2Joda(month), day);
			textFrom.setText(fromDate.getDayOfMonth()+"."+fromDate.getMonthOfYear()+"."+fromDate.getYear());
			// Setting the start passes true as the last argument, while setting the end and
			// toggling the checkbox pass false.
			layersSource.setIntervalOfValidity(fromDate, toDate, true);
		}
	};
	
	DatePickerDialog.OnDateSetListener konecPickerListener = new DatePickerDialog.OnDateSetListener() 
	{
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) 
		{
			toDate = new DateMidnight(year, convertMonthJava2Joda(month), day);
			textTo.setText(toDate.getDayOfMonth()+"."+toDate.getMonthOfYear()+"."+toDate.getYear());
			layersSource.setIntervalOfValidity(fromDate, toDate, false);
		}
	};

	private void populateLayerList() {
		LayoutInflater inf = getActivity().getLayoutInflater();
		for (final LayerGroup group: layersSource.getGroups()) {
			View row = inf.inflate(R.layout.item_danger_group, null, false);
			TextView textTitle = (TextView) row.findViewById(R.id.group_item_textTitle);
			CheckBox checkGroup = (CheckBox) row.findViewById(R.id.group_item_check);
			LinearLayout linearColors = (LinearLayout) row.findViewById(R.id.group_item_colors);
			
			// The checkbox state is set before its listener is attached, so building a row does
			// not call showGroup or hideGroup.
			checkGroup.setChecked(group.isShowing());
			textTitle.setText(group.getTitle());
			
			// Only layers that are currently showing get a colour swatch in the group row.
			for (Layer layer: group.getLayers()) {
				if (layer.isShowing()) {
					View colorRow = inf.inflate(R.layout.item_color, null, false);
					View viewColor = colorRow.findViewById(R.id.item_color_view);
					viewColor.setBackgroundColor(layer.getColor());
					linearColors.addView(colorRow);
				}
			}
			
			checkGroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						showGroup(group);
					}else{
						hideGroup(group);
					}
					
				}
			});
			linearDangerList.addView(row);
		}
	}
	
	/**
	 * Repeats the rebuild from onResume, so callers can refresh the rows after the source's groups
	 * change.
	 */
	public void refreshData(){
		linearDangerList.removeAllViews();
		if (layersSource.getGroups() == null || layersSource.getGroups().isEmpty())return;
		populateLayerList();
	}
	
	protected void hideGroup(LayerGroup g){
		layersSource.hideGroup(g);
	}
	protected void showGroup(LayerGroup g){
		layersSource.showGroup(g);
	}
	// DatePicker months are 0-based, Joda months are 1-based
	private int convertMonthJava2Joda(int month) {
		return month+1;
	}
	private  int convertMonthJoda2Java(int month) {
		return month-1;
		
	}

	@Deprecated
	public void clearDateFields() {
		// Unlike clearStartField and clearEndField, this blanks the text but resets the dates to
		// today, not null.
		textFrom.setText("");
		textTo.setText("");
		fromDate = toDate = today;
	}
	
	public void clearStartField() {
		textFrom.setText("");
		fromDate = null;
	}
	public void clearEndField() {
		textTo.setText("");
		toDate = null;
	}

	public void saveCheckedtoShare()
	{
		SharedPreferences.Editor editor = shared.edit();
		editor.putBoolean(CURRENT_DATA_CHECK_TAG, checkCurrentData.isChecked());
		// commit writes synchronously, so the value is stored before onPause returns.
		editor.commit();
	}
	
	@Override
	public void onPause() {
		// The check state is saved on every pause, so the next fresh view creation can restore it
		// from preferences.
		saveCheckedtoShare();
		super.onPause();
	}

	
}
