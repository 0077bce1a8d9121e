/*
 * Shows the splash screen while a layer list and layer files stored by an earlier load are read,
 * then starts MainActivity with the result placed in GroupsDataHolder. onResume starts the reading
 * and a waiting thread together. GroupsReader then calls setGroupArrayList, which on a worker
 * thread fills groups, reads each history's stored KML file, colours the layers and keeps only
 * groups with a layer whose colour is not -1. Clearing dataLoading, when reading ends or nothing
 * is stored, releases the waiting thread; without external storage, a dialog is shown whose OK
 * closes the activity.
 */
package eu.calsato.vetmapa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import eu.calsato.vetmapa.components.interfaces.LayerLoader;
import eu.calsato.vetmapa.entity.HistoricalLayer;
import eu.calsato.vetmapa.entity.Layer;
import eu.calsato.vetmapa.entity.LayerGroup;
import eu.calsato.vetmapa.entity.MarkStyle;
import eu.calsato.vetmapa.readers.GroupsReader;
import eu.calsato.vetmapa.readers.XmlReader;
import eu.calsato.vetmapa.utils.ColorUtils;
import eu.calsato.vetmapa.utils.GroupsDataHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Shows the splash for at least _splashTime ms (less after a tap) and until stored layers are
 * loaded, then opens MainActivity.
 */
public class SplashScreenActivity extends Activity implements LayerLoader {
	/**
	 * Cleared by a tap or touch; after that, the splash waits only until loading ends.
	 */
	protected volatile boolean _active = true;
	private String appStorageFolder;
	/**
	 * Written by the loading threads and read by the splash thread; volatile makes each write
	 * visible across threads.
	 */
	private volatile boolean dataLoading = true;
	protected int _splashTime = 1000; // time to display the splash screen in
										// ms
	private Thread splashThread;
	private LinearLayout linearSplash;
	/**
	 * Synchronized because it is filled on the loading thread and read by the splash thread.
	 */
	private final List<LayerGroup> groups =  Collections.synchronizedList(new ArrayList<LayerGroup>());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		File externalStorage = this.getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is unavailable.
		if(externalStorage == null){
			openWarningDialog("Nenalezena SD karta", "Aplikace pro svůj běh vyžaduje SD kartu nebo jiné externí uložiště. Bez něj není s aplikací možné pracovat");
		}
		else if(splashThread == null){
			appStorageFolder = externalStorage.getPath();
	
			linearSplash = (LinearLayout)findViewById(R.id.splash);
			linearSplash.setOnClickListener( new View.OnClickListener()
			{
			    @Override
			    public void onClick( final View v )
			    {
			        SplashScreenActivity.this._active = false;
			    }
			});
			// thread for displaying the SplashScreen
			splashThread = new Thread() {
				@Override
				public void run() {
					try {
						// Kontrola jestli neni aplikace jeste ve stavu loadingu
						// a pak i cas
						for (int waited = 0; dataLoading
								|| (_active && waited < _splashTime); waited += 100) {
							sleep(100);// this has to be here, otherwise this
										// cycle would be probably run heaps of
										// times per milisecond and the splash
										// screen would not pause at all
						}
					} catch (InterruptedException e) {
						// do nothing
					} finally {
						Intent intent = new Intent(getApplicationContext(),
								MainActivity.class);
						// An empty list stores null. A non-empty list is stored only if loading
						// has finished, which after an interrupt may not be the case.
						if (groups == null || groups.isEmpty()) {
							GroupsDataHolder.getInstance().setData(null);
						} else {
							if(!dataLoading){
								ArrayList<LayerGroup> alGroups = new ArrayList<LayerGroup>();
								alGroups.addAll(groups);
								GroupsDataHolder.getInstance().setData(alGroups);
							}
						}
						// In the finally block, so MainActivity starts even when the wait is
						// interrupted.
						startActivity(intent);
						finish();
					}
				}
			};
			//zkusit cist z pameti...
			loadDataFromMemory();
			
			splashThread.start();
		}
	}

	private void loadDataFromMemory() {
		String appStorageFolder = this.getExternalFilesDir(null).getPath();
		File file = new File(appStorageFolder + LoadDataActivity.LAYER_LIST_FILE);
		if(file.exists()){
			Log.i("splash","Loading list");
			GroupsReader groupsr = new GroupsReader(this, "Nahrávám seznam vrstev", this);
			groupsr.execute(file);
			//na to navazuje fce setgrouparraylist
		}
		else{
			// With no stored list there is nothing to wait for.
			dataLoading = false;
		}
	}

	/**
	 * Processes the MotionEvent.ACTION_DOWN event, and disables the
	 * SplashScreen.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent evt) {
		// Only the press itself ends the minimum display time; returning true consumes every touch
		// event.
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			_active = false;
		}
		return true;
	}

	
	/**
	 * The splash shows no per-item progress.
	 */
	@Override
	public void onHistoryItemLoaded() {	}
	
	/**
	 * Replaces the contents in place, so the splash thread keeps reading the same synchronized
	 * list object.
	 */
	public void setGroups(List<LayerGroup> ls) {
		groups.clear();
		groups.addAll(ls);
	}
	
	@Override
	public void setGroupArrayList(final ArrayList<LayerGroup> groups) {
		Log.i("splash", "setting groups");
		if(groups  != null){
			Log.d("splash", "groups loaded1 " + groups.size());
			// The stored layers are read off the UI thread.
			new Thread() {
				@Override
				public void run() {
					setGroups(groups);	
					loadAndSaveLayers();
					ArrayList<LayerGroup> noveGroups = smazatPrazdneGroups(groups);
					setGroups(noveGroups);
					// This releases the splash thread's wait loop, once the filtered list is stored.
					dataLoading = false;
				}
			}.start();
		}
		else
		{
			dataLoading = false;
		}
	}
	/**
	 * Keeps a group when at least one of its layers has a colour other than -1; a group whose
	 * layers are all -1 is dropped.
	 */
	private ArrayList<LayerGroup> smazatPrazdneGroups(ArrayList<LayerGroup> grs) {
		ArrayList<LayerGroup> groups = new ArrayList<LayerGroup>();
		Log.d("splash", "groups loaded-grs1 " + grs.size());
		for (LayerGroup layerGroup : grs) {
			Log.d("splash", "group title " + layerGroup.getTitle());
			for (Layer ll : layerGroup.getLayers()){
			        if(ll.getColor() != -1) {
			        	groups.add(layerGroup);
			        	break;
			        	}
			}
		}
		Log.d("splash", "groups loaded-grs2 " + grs.size());
		return groups;
	}

	/**
	 * Each history item is looked for as "<folder>/<key>.kml" with every colon removed, so key
	 * "a:b" becomes ab.kml; only files that exist are read.
	 */
	private void loadAndSaveLayers() {
		File file;
		int cacheLayerCount = 0;
		int storageLayerCount = 0;
		
		for (LayerGroup group : groups) {
			for (Layer l : group.getLayers()) {
				for (HistoricalLayer item : l.getItems()) {
					
					Log.i("splash", "handling layer " + item.getKey());
					String fileName = appStorageFolder + "/" + item.getKey() + ".kml";
					fileName = fileName.replace(":", "");
					file = new File(fileName);
					if (file.exists()) {
						storageLayerCount++;
						loadLayerFromFile(file, item);
					}
						
				}
				// The colour is taken after the files are read, so the first history's first style
				// can come from its KML file.
				if (l.getItems() != null && !l.getItems().isEmpty()) {
					HistoricalLayer his = l.getItems().get(0);
					if(his.getStyles() != null && !his.getStyles().isEmpty()){
						MarkStyle style = his.getStyles().get(0);
						l.setColor(ColorUtils.stringToColor(style.getPolyColor()));
					}
				}
			}
		}
		Log.i("splash", "Downloaded files: " + cacheLayerCount);
		Log.i("splash", "From storage files: " + storageLayerCount);
	}
	
	/**
	 * get() blocks this worker thread until XmlReader has parsed the file. A null result leaves
	 * the item unchanged, and failures are only logged.
	 */
	private void loadLayerFromFile(File file, HistoricalLayer item) {
		HistoricalLayer tmpLayer;
		try {
			tmpLayer = new XmlReader(this, this).execute(file).get();
			if(tmpLayer != null){
				item.setPlacemarks(tmpLayer.getPlacemarks());
				item.setStyles(tmpLayer.getStyles());
			}
		} catch (InterruptedException e) {
			Log.e("load layer from file", "InteruptedException");
			e.printStackTrace();
		} catch (ExecutionException e) {
			Log.e("load layer from file", "Execution Exception");
			e.printStackTrace();
		}
	}
	
	/**
	 * OK finishes the activity without starting MainActivity.
	 */
	public void openWarningDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SplashScreenActivity.this.finish();
			}
		});
		builder.create().show();
	}

}
