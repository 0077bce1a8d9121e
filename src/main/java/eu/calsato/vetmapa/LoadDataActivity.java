/*
 * Downloads the layer list into app storage, lets the user tick which groups to fetch, then loads
 * their layers and hands the result to GroupsDataHolder before closing. Control runs as a chain of
 * callbacks: loadLayerList starts FileDownloader, afterFileDownload counts History entries and
 * starts GroupsReader, and setGroupArrayList opens the selection dialog. That dialog's OK button
 * starts LoadLayersTask, which reports back through onHistoryItemLoaded and afterLoadLayers. If
 * the download fails but an earlier list file exists, that stored copy is read instead, and
 * saveDataAndFinish sets RESULT_OK whichever way loading ends.
 */
package eu.calsato.vetmapa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.calsato.vetmapa.components.interfaces.FileDownloaderParent;
import eu.calsato.vetmapa.components.interfaces.LayerLoader;
import eu.calsato.vetmapa.entity.LayerGroup;
import eu.calsato.vetmapa.readers.FileDownloader;
import eu.calsato.vetmapa.readers.GroupsReader;
import eu.calsato.vetmapa.readers.LoadLayersTask;
import eu.calsato.vetmapa.utils.GroupsDataHolder;
import eu.calsato.vetmapa.utils.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class LoadDataActivity extends Activity implements LayerLoader, FileDownloaderParent {

	//this is the server with list of layer history
	public static final String LAYER_LIST_FILE = "/seznam.xml";
	/**
	 * Source of the layer list, which is saved to appStorageFolder plus LAYER_LIST_FILE.
	 */
	public static final String LIST_URL = "http://gis-server.example/mapy/foldersapp.ashx";
	public static final String BASE_URL = "http://gis-server.example/mapy/kmlapp.ashx?key=";

	
	/**
	 * Counts onHistoryItemLoaded calls since initDeterminateProgress reset it, and drives the
	 * progress bar.
	 */
	private int mItemsLoaded;
	/**
	 * Number of lines in the list file containing "<History validfrom"; it becomes the progress
	 * bar's maximum.
	 */
	private int mItemsToLoad;

	private String appStorageFolder;
	/**
	 * Set only when openWarningDialog really shows its dialog; onResume treats a non-null value as
	 * "result already shown" and does not restart loading.
	 */
	private AlertDialog dialog = null;
	/**
	 * Groups chosen in the selection dialog; saveDataAndFinish passes them to GroupsDataHolder on
	 * success.
	 */
	private ArrayList<LayerGroup> groups = new ArrayList<LayerGroup>();
	private ProgressBar progress;
	private LoadLayersTask backgroundTask;
	private TextView textHeading;
	private TextView mTextProgress;
	private Button buttonDone;
	/**
	 * Titles ticked at the last confirmation of the selection dialog.
	 */
	private ArrayList<String> oznacene = new ArrayList<String>();

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loaddata);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//zabraneni vypnuti obrazovky
		// The orientation ignores the sensor, so turning the device does not rotate the screen
		// while the tasks run.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	    
		// All downloaded files are written to this folder, and cleanDownloadedFiles empties it.
		appStorageFolder = getExternalFilesDir(null).getPath();
		Log.i("storage", this.appStorageFolder);
		//initiate text and progress
		textHeading = (TextView)findViewById(R.id.load_textHeading); 
		mTextProgress = (TextView)findViewById(R.id.load_textProgress);
		progress = (ProgressBar) findViewById(R.id.load_progress);
		// Stays indeterminate until afterFileDownload knows how many history items to expect.
		progress.setIndeterminate(true);
		progress.setVisibility(View.VISIBLE);
		buttonDone = (Button)findViewById(R.id.load_buttonDone);
		buttonDone.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				// The Done button reports success with whatever groups holds at that moment, which
				// is the empty starting list if no selection was confirmed yet.
				LoadDataActivity.this.saveDataAndFinish(true);
			}
		});
		loadLayerList();
	}

	/**
	 * True stores the chosen groups; false deletes the stored files and stores an empty list. In
	 * both cases the activity finishes only when the result dialog's OK calls finallyfinish.
	 */
	protected void saveDataAndFinish(boolean result) {
		Intent returnIntent = new Intent();
		setResult(RESULT_OK,returnIntent);
	
		textHeading.setText(this.getString(R.string.loading_done));
		progress.setVisibility(View.INVISIBLE);
		if(result){
			GroupsDataHolder.getInstance().setData(groups);
			openWarningDialog(this.getString(R.string.loading_done), null);
		}
		else{
			cleanDownloadedFiles();
			GroupsDataHolder.getInstance().setData(new ArrayList<LayerGroup>());
			openWarningDialog("Pozor", this.getString(R.string.warning_error_during_loading));
		}
	}
	
	/**
	 * Deletes each entry directly inside the storage folder, including the list file, so a later
	 * failed download has no stored copy to fall back on.
	 */
	private void cleanDownloadedFiles(){
		if(TextUtils.isNullOrTrimEmpty(appStorageFolder))
			return;
		File dir = new File(appStorageFolder);
		if(dir.isDirectory()){
			for(File f : dir.listFiles())
			{
				f.delete();
			}
		}
	}
	
	/**
	 * A showing dialog is dismissed before finish so its window is not left attached to a finished
	 * activity.
	 */
	private void finallyfinish(){

//jeste mrknout, co když uzivatel je mimo aplikaci z activity 
		if(dialog != null){
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		}
		this.finish();
	}
	
	@Override 
	protected void onResume(){
		super.onResume();
		// onSaveInstanceState cancels the layer task; unless its result is already shown, the loading
		// starts again here, and the files loaded so far are read from storage.
		if(backgroundTask != null && backgroundTask.isCancelled() && dialog == null){
			loadLayerList();
		}
	}

	@Override 
	protected void onSaveInstanceState (Bundle outState) {
		// Cancelling here makes onResume restart the whole chain from the download.
		if(backgroundTask != null)
			backgroundTask.cancel(true);
		super.onSaveInstanceState(outState);
	}
	
	private void loadLayerList() {
		Log.i("data loader","loading layer list");
		//init  list of layers to be updated
		String[] params = {
			LIST_URL,
			this.appStorageFolder + LAYER_LIST_FILE
		};

		// FileDownloader gets the source URL first and the destination path second, and calls
		// afterFileDownload when done.
		new FileDownloader(this).execute(params);
	}

	/**
	 * GroupsReader callback; on a null list nothing happens, and the screen stays on its progress
	 * state.
	 */
	@Override
	public void setGroupArrayList(ArrayList<LayerGroup> groups) {
		if(groups != null){
			// The copy keeps the full list, because onClickBgTask clears groups and refills it
			// from this copy.
			ArrayList<LayerGroup> groupsZaloha = new ArrayList<LayerGroup>();
			groupsZaloha.addAll(groups);
			showGroupSelectionDialog(groups, groupsZaloha); 
		}
	}

	/**
	 * A group is kept when its title contains any ticked title. For example, ticked "Vrstva 1"
	 * also keeps "Vrstva 10". A group matching two ticked titles is added once.
	 */
	private void onClickBgTask(ArrayList<LayerGroup> groups, ArrayList<LayerGroup> groupsZaloha) {
		groups.clear();
		for (int i = 0; i <= groupsZaloha.size()-1; i++) {
			for(String txt:oznacene){
				if(groupsZaloha.get(i).getTitle().indexOf(txt) >=0){
					Log.i("vrstvy ","vrstva pro stahovani: " +groupsZaloha.get(i).getTitle());
					groups.add(groupsZaloha.get(i));
					break;
				}
			}
		}
		
		// With nothing ticked, every group is loaded: unticking all three of three groups still
		// loads all three.
		if (groups.size() == 0){
			groups.clear();
			groups.addAll(groupsZaloha);
		}
		Log.i("groups", "groups loaded " + groups.size());
		this.groups  = groups;
		//load layer data
		backgroundTask = new LoadLayersTask(this, groups, appStorageFolder);
		backgroundTask.execute();
	}

	private void showGroupSelectionDialog(ArrayList<LayerGroup> groups, ArrayList<LayerGroup> groupsZaloha) {
		ArrayList<String> listItems=new ArrayList<String>();
		for (LayerGroup layerGroup : groups) {
			listItems.add(layerGroup.getTitle());
		}
		// items and selected share indexes, so selected[i] is the tick state of items[i]; all
		// start ticked.
		final CharSequence[] items=listItems.toArray(new CharSequence[listItems.size()]);
		final boolean[] selected=new boolean[listItems.size()];
		Arrays.fill(selected, true);

		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("Stáhnout vrstvy").setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				// Only this confirmation's ticks count.
				oznacene.clear();
				for (int i=0;i<items.length;i++) {
					if (selected[i]) {
						oznacene.add(items[i].toString());
					}
				}
				Log.i("vrstvy ", "pocet oznacenych: " + String.valueOf(oznacene.size()));
				LoadDataActivity.this.onClickBgTask(groups, groupsZaloha);
			}
		});

		builder.setMultiChoiceItems(items, selected, new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int whichButton,boolean isChecked) {
				// Keeps the array in step with the checkboxes, since the OK handler reads only
				// this array.
				selected[whichButton] = isChecked;
			}
		});

		builder.create().show();
	}

	/*
	 * zde se načítají stahovaná data do kterých se pak ukládají vrstvy / historie
	 */
	@Override
	public void afterFileDownload(boolean result) {
		Log.i("download", "groups downloaded");
		File file = new File(appStorageFolder + LAYER_LIST_FILE);
		if(result){
			// Counted before GroupsReader runs so the bar's maximum is known before items are
			// reported.
			mItemsToLoad = countItemsToLoad(file);
			initDeterminateProgress(mItemsToLoad);
			GroupsReader gr = new GroupsReader(this, "Nahrávám seznam vrstev", this);
			gr.execute(file);
		}
		else {	
			if(file.exists()){
				textHeading.setText(R.string.warning_loading_from_memory);
				mItemsToLoad = countItemsToLoad(file);
				initDeterminateProgress(mItemsToLoad);
				GroupsReader gr = new GroupsReader(this, "Nahrávám seznam vrstev", this);
				gr.execute(file);
			}
			else{
				textHeading.setText(R.string.warning_loading_failed);
				progress.setVisibility(View.INVISIBLE);
			}
		}
	}

	// Loads the layer list (seznam.xml) and counts the layer histories to show
	// in determinate progress bar
	private int countItemsToLoad( File listFile) {
		int countHistories = 0;
		try {
	        BufferedReader reader = new BufferedReader(new FileReader(listFile));
	        String lineFromFile;
	        while((lineFromFile = reader.readLine()) != null) {
	            if(lineFromFile.contains("<History validfrom")) countHistories++;
	        }
	        reader.close();
	    }
	    catch (IOException ex) {
		    Log.e("LoadDataActivity", "Err while counting history items", ex);
	    }
		return countHistories;
	}
	
	/**
	 * Starts a fresh 0/range bar and counter; for example, a range of 5 shows progress out of 5.
	 */
	private void initDeterminateProgress(int range) {
		progress.setIndeterminate(false);
		progress.setMax(range);
		progress.setProgress(0);
		mTextProgress.setVisibility(View.VISIBLE);
		
		mItemsLoaded = 0;
	}
	
	//call from sub task
	public void afterLoadLayers(int downloadedFiles, int fileFromStorage, boolean submitDownloadedFiles) {
		Log.i("download", "Downloaded files: " + downloadedFiles);
		Log.i("download", "From storage files: " + fileFromStorage);
		saveDataAndFinish(submitDownloadedFiles);
	}

	/**
	 * Not cancelable, so only OK closes it and finishes the activity. Without window focus no
	 * dialog is created, dialog stays null and the activity stays open.
	 */
	public void openWarningDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setCancelable(false);
		if(message!=null)
			builder.setMessage(message);
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				LoadDataActivity.this.finallyfinish();
			}
		});
		if (hasWindowFocus()) {
			dialog = builder.create();
			dialog.show();
		}
	}

	@Override
	public void onHistoryItemLoaded() {
		// Each reported item advances the bar by one, giving text like "Načteno: 2/5".
		mItemsLoaded++;
		progress.setProgress(mItemsLoaded);
		mTextProgress.setText("Načteno: " + progress.getProgress() + "/" + progress.getMax());
	}
	
	@Override
	public void onBackPressed() {
		// Leaving by Back removes the downloaded files, and since setResult is not called on this
		// path, the caller gets the default canceled result.
		cleanDownloadedFiles();
		super.onBackPressed();

	}
	
}
