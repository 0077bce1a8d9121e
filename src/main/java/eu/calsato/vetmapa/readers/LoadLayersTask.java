/*
 * Fills every historical item of every layer in the given groups with placemarks and styles read
 * from a KML file off the main thread, using the stored file when it parses and downloading it by
 * key otherwise. doInBackground drives the loop, loadLayerFromFile hands each file to loadGeoData,
 * and its pull-parser walk calls parseStyle and parsePlacemark, which descend into the point,
 * polygon and style helpers. Every helper consumes events up to its own end tag, so the parser is
 * shared state and the caller resumes right after the element it delegated. Progress is published
 * once per item, and the final result with both counters goes to the activity unless detach has
 * cleared it.
 */
package eu.calsato.vetmapa.readers;

import android.os.AsyncTask;
import android.util.Log;

import eu.calsato.vetmapa.LoadDataActivity;
import eu.calsato.vetmapa.entity.HistoricalLayer;
import eu.calsato.vetmapa.entity.Layer;
import eu.calsato.vetmapa.entity.LayerGroup;
import eu.calsato.vetmapa.entity.MarkStyle;
import eu.calsato.vetmapa.entity.Placemark;
import eu.calsato.vetmapa.utils.ColorUtils;
import eu.calsato.vetmapa.utils.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.model.GeoPoint;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LoadLayersTask extends AsyncTask<Void, Void, Boolean> {

	public static final String BASE_URL = "http://vetmaps.example/mapy/kmlapp.ashx?key=";
	/**
	 * Shared with the caller: doInBackground writes placemarks, styles and layer colors into these
	 * objects in place, so the caller sees the results through them.
	 */
	private final List<LayerGroup> groups;
	/**
	 * Cleared by detach; both the background loop and the main-thread callbacks check it, so a
	 * detached task stops after the current item and reports nothing more.
	 */
	private LoadDataActivity parent;
	private final String appStorageFolder;
	/**
	 * Read only in onPostExecute; an item counts as downloaded whenever no usable stored file
	 * existed, even if that download then fails and ends the task.
	 */
	int downloaded = 0;
	int fromStorage = 0;
	
	public LoadLayersTask(LoadDataActivity parent, List<LayerGroup> groups, String appStorageFolder) {
		this.groups = groups;
		this.parent = parent;
		this.appStorageFolder = appStorageFolder;
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		boolean loadingOk = true;
		for (LayerGroup group : groups) {
			for (Layer l : group.getLayers()) {
				for(HistoricalLayer item : l.getItems()){
					Log.i("handling layer", item.getKey());
					// Example: key "a:b" in folder /x gives /x/a:b.kml, which becomes /x/ab.kml;
					// the colon removal runs over the whole path, so a colon in the folder name is
					// removed as well.
					String fileName = this.appStorageFolder+"/"+item.getKey()+".kml";
					fileName = fileName.replace(":","");
					File file = new File(fileName);
					
					if(file.exists()){
						// a stored file is used; a corrupted one is deleted here and downloaded below
						this.loadLayerFromFile(file, item);
					}

					// A stored file that parsed is only counted here; it is not loaded a second
					// time.
					if(file.exists()){
						this.fromStorage++;
					}else{
						this.downloaded++;
						// The key is appended to BASE_URL as is, and the response body is written
						// straight to the item's path.
						boolean resultOk = this.downloadLayerFile(BASE_URL + item.getKey(), file.getPath());
						// A failed download ends the whole task at once, skipping all remaining
						// items and layers, and the partly written file is removed so a later run
						// does not try to parse it.
						if(!resultOk){
							loadingOk = false;
							if(file != null && file.exists()){
								file.delete();
							}
							return loadingOk;
						}

						// A downloaded file that fails to parse is deleted by loadLayerFromFile,
						// but loadingOk stays true and the loop moves on with this item's
						// placemarks unset.
						this.loadLayerFromFile(file, item);
					}
					// Returning false here also leads onPostExecute to skip its callback, because
					// parent is already null.
					if(this.parent == null){
						return false;
					}
					// Each call produces one onHistoryItemLoaded on the main thread, so the
					// activity can count finished items.
					publishProgress((Void[]) null);
					
				}
				
				
				// The layer color comes only from the poly color of the first style of the first
				// item; with no items or no styles the color is left as it was.
				if(l.getItems() != null && !l.getItems().isEmpty()){
					HistoricalLayer his = l.getItems().get(0);
					if(his.getStyles() != null && !his.getStyles().isEmpty()){
						MarkStyle style = his.getStyles().get(0);
						l.setColor(ColorUtils.stringToColor(style.getPolyColor()));
					}
				}
			}
		}
		return loadingOk;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		if(this.parent != null){
			this.parent.onHistoryItemLoaded();
		}
	}

	/**
	 * Copies the parsed lists onto the caller's item, or deletes the file when parsing returned
	 * null, leaving the item's placemarks and styles untouched.
	 */
	private void loadLayerFromFile(File file, HistoricalLayer item) {
		HistoricalLayer loaded = this.loadGeoData(file);
		if(loaded != null){
			item.setPlacemarks(loaded.getPlacemarks());
			item.setStyles(loaded.getStyles());
		}else{
			if(file.delete()){
				Log.i("layer", "File deleted");
			}else {
				Log.e("layer", "Could not delete file");
			}
		}
	}
	
	/**
	 * Returns false on a malformed link or on any IOException, including one raised while opening
	 * the output file, connecting or reading the stream.
	 */
	private boolean downloadLayerFile(String link, String filename){
		Boolean resultOk = true;
		try {
			URL url = new URL(link);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);
			urlConnection.connect();
			File outFile = new File(filename);
			// The output file is opened before the response stream, so a failed request can leave
			// an empty or partial file behind; doInBackground deletes it when this method returns
			// false.
			FileOutputStream fileOutput = new FileOutputStream(outFile);
			try {
				InputStream inputStream = urlConnection.getInputStream();

				// create a buffer...
				byte[] buffer = new byte[1024];
				int bufferLength;

				// read returns -1 at end of stream, which ends the copy loop.
				while ((bufferLength = inputStream.read(buffer)) > 0) {
					fileOutput.write(buffer, 0, bufferLength);
				}
				inputStream.close();
			} finally {
				// close the output stream and the connection, also when the transfer breaks off //
				fileOutput.close();
				urlConnection.disconnect();
			}
		} catch (final MalformedURLException e) {
			resultOk = false;
			Log.e("downloader", "Malformed URL");
		} catch (final IOException e) {
			resultOk = false;
			Log.e("downloader", "IO EXception when downloading: " + e.getMessage());
		}
		return resultOk;
	}
	
	/**
	 * Consumes events from the placemark start tag to its matching end tag and returns with the
	 * parser on that end tag. A styleUrl such as "#red" matches a style with id "red", ignoring
	 * case; if several styles match, the last one is kept.
	 */
	private Placemark parsePlacemark(XmlPullParser xpp, ArrayList<MarkStyle> styles) throws XmlPullParserException, IOException{
		Placemark p = new Placemark();
		while(xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equalsIgnoreCase("placemark")){
			if(xpp.getEventType() == XmlPullParser.END_DOCUMENT){
				throw new XmlPullParserException("Unexpected end of document");
			}
			if (xpp.getEventType() == XmlPullParser.START_TAG) {
				if(xpp.getName().equalsIgnoreCase("styleurl")){
					p.setStyleString(xpp.nextText());
					for(MarkStyle style : styles){
						if(p.getStyleString().equalsIgnoreCase("#"+style.getId())){
							p.setStyle(style);
						}
					}
				}
				if(xpp.getName().equalsIgnoreCase("name")){
					String name = xpp.nextText();
					p.setName(name);
				}
				if(xpp.getName().equalsIgnoreCase("polygon")){
					// Each polygon adds one outer ring, so several polygons give several rings,
					// and a polygon without coordinates adds null.
					p.addOuterBounds(parsePolygon(xpp));
				}
				if(xpp.getName().equalsIgnoreCase("point")){
					GeoPoint point = parsePoint(xpp);
					p.setPoint(point);
				}
			}
			
			// When a helper has returned, this step moves the parser past the event it stopped on.
			xpp.next();
		}
		return p;
	}
	
	/**
	 * Returns as soon as the first coordinates element is parsed, leaving the parser on the
	 * coordinates end tag; the point's own end tag is then skipped by parsePlacemark's loop.
	 * Returns null when the point closes without coordinates.
	 */
	private GeoPoint parsePoint(XmlPullParser xpp) throws XmlPullParserException, IOException {
		while(xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equalsIgnoreCase("point")){
			if(xpp.getEventType() == XmlPullParser.END_DOCUMENT){
				throw new XmlPullParserException("Unexpected end of document");
			}
			if (xpp.getEventType() == XmlPullParser.START_TAG) {
				if(xpp.getName().equalsIgnoreCase("coordinates")){
					String coordinates = xpp.nextText();
					String longitudeString = TextUtils.getStringTo(",", coordinates);
					String latitudeString = TextUtils.getStringFrom(",", coordinates);
					if(latitudeString.contains(",")){
						latitudeString = TextUtils.getStringTo(",", latitudeString);
					}
					try{
						Double longitude = Double.valueOf(longitudeString);
						Double latitude = Double.valueOf(latitudeString);
						// The text holds longitude first and latitude second, while GeoPoint takes
						// latitude first.
						return new GeoPoint(latitude, longitude);
					}catch(NumberFormatException e){
						// A bad number becomes a parser exception, so loadGeoData rejects the
						// whole file.
						throw new XmlPullParserException("Wrong number format");
					}
				}
			}
			xpp.next();
		}
		
		return null;
	}
	/**
	 * Returns the points of the last coordinates element seen before the polygon ends or an inner
	 * boundary starts. Breaking at innerBoundaryIs leaves the parser inside the polygon, and
	 * parsePlacemark then walks over the remaining polygon events, which it ignores.
	 */
	private ArrayList<GeoPoint> parsePolygon(XmlPullParser xpp) throws XmlPullParserException, IOException {
		ArrayList<GeoPoint> result = null;
		Log.d("LoadLayersTask", "Going to parse polygon");
		while(xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equalsIgnoreCase("polygon")){
			if(xpp.getEventType() == XmlPullParser.END_DOCUMENT){
				throw new XmlPullParserException("Unexpected end of document");
			}
			if (xpp.getEventType() == XmlPullParser.START_TAG) {
				if(xpp.getName().equalsIgnoreCase("InnerBoundaryIs")){
					Log.w("LoadLayersTask", "Breaking at inner boundary");
					break;
				}
				if(xpp.getName().equals("coordinates")){
					result = parsePolygonBoundaries(xpp.nextText());
				}
			}
			xpp.next();
		}
		
		if(result == null){
			Log.e("XmlReader", "Coordinates in polygon have not been found");
		}
		return result;
	}
	private ArrayList<GeoPoint> parsePolygonBoundaries(String text) throws XmlPullParserException {
		ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
		

		// Trimming first avoids an empty leading token. Example: " 1,2 3,4 " splits on whitespace
		// runs into two tokens, one point each.
		String[] lines = text.trim().split("\\s+");
		for(String line : lines){
			String longitudeString = TextUtils.getStringTo(",", line);
			String latitudeString = TextUtils.getStringFrom(",", line);
			if(latitudeString.contains(",")){
				latitudeString = TextUtils.getStringTo(",", latitudeString);
			}
			try{
				Double longitude = Double.valueOf(longitudeString);
				Double latitude = Double.valueOf(latitudeString);
				// This test only writes a log line for points inside the fixed window; every point
				// is added whether or not it matches.
				if( Math.abs(50.768602 - latitude) <= 0.159988 && Math.abs(14.661255 - longitude) <= 0.055771){
					Log.i("LoadLayersTask", "Got fitting poly point: "+longitudeString+", "+latitudeString);
				}
				GeoPoint point = new GeoPoint(latitude, longitude);
				geoPoints.add(point);
				
			}catch(NumberFormatException e){
				throw new XmlPullParserException("Wrong number format");
			}
		}
		return geoPoints;
	}

	/**
	 * The id is read before the parser moves, because attributes are only available on the start
	 * tag.
	 */
	private MarkStyle parseStyle(XmlPullParser xpp) throws XmlPullParserException, IOException{
		MarkStyle style = new MarkStyle();
		String id = xpp.getAttributeValue("", "id");
		
		int eventType = xpp.getEventType();
		String name = xpp.getName();
		// Uses the event and name captured after each next; on events without a name the first
		// test is already true, so the name is never compared there.
		while(eventType != XmlPullParser.END_TAG || !name.equalsIgnoreCase("style")){
			if(xpp.getEventType() == XmlPullParser.END_DOCUMENT){
				throw new XmlPullParserException("Unexpected end of document");
			}
			
			if(xpp.getEventType() == XmlPullParser.START_TAG){
				if(xpp.getName().equalsIgnoreCase("iconstyle")){
					// icon styles are not parsed
				}
				if(xpp.getName().equalsIgnoreCase("linestyle")){
					parseLineStyle(style, xpp);
				}
				if(xpp.getName().equalsIgnoreCase("polystyle")){
					parsePolyStyle(style, xpp);
				}
			}
			eventType = xpp.next();
			name = xpp.getName();
		}
		style.setId(id);
		return style;
	}
	/**
	 * The stored value is what doInBackground later turns into a layer color.
	 */
	private void parsePolyStyle(MarkStyle style, XmlPullParser xpp) throws XmlPullParserException, IOException {
		while(xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equalsIgnoreCase("polystyle")){
			if(xpp.getEventType() == XmlPullParser.END_DOCUMENT){
				throw new XmlPullParserException("Unexpected end of document");
			}
			
			if(xpp.getEventType() == XmlPullParser.START_TAG){
				if(xpp.getName().equalsIgnoreCase("color")){
					String color = xpp.nextText();
					style.setPolyColor(ColorUtils.ABGRtoARGB(color));
				}
			}
			xpp.next();
		}
	}
	/**
	 * The width is stored as its raw text.
	 */
	private void parseLineStyle(MarkStyle style, XmlPullParser xpp) throws XmlPullParserException, IOException {
		while(xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equalsIgnoreCase("linestyle")){
			if(xpp.getEventType() == XmlPullParser.START_TAG){
				if(xpp.getName().equalsIgnoreCase("color")){
					String color = xpp.nextText();
					style.setLineColor(ColorUtils.ABGRtoARGB(color));
				}
				if(xpp.getName().equalsIgnoreCase("width")){
					String width = xpp.nextText();
					style.setLineWidth(width);
				}
			}
			xpp.next();
		}
	}
	
	/**
	 * Returns a new layer holding all styles and placemarks in document order, or null on any
	 * exception, which makes loadLayerFromFile delete the file. Styles are collected during the
	 * same walk, so a placemark can only use a style defined above it.
	 */
	private HistoricalLayer loadGeoData(File file) {
		HistoricalLayer layer = new HistoricalLayer();
		ArrayList<MarkStyle> styles = new ArrayList<MarkStyle>();
		ArrayList<Placemark> placemarks = new ArrayList<Placemark>();
		InputStream is = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			is = new FileInputStream(file);
			xpp.setInput(is, "UTF-8");
			
			int eventType = xpp.getEventType();
			
			while(eventType != XmlPullParser.END_DOCUMENT){
				if (eventType == XmlPullParser.START_TAG) {
					if(xpp.getName().equalsIgnoreCase("style")){
						MarkStyle style = parseStyle(xpp);
						styles.add(style);
					}
					
					if(xpp.getName().equalsIgnoreCase("placemark")){
						Log.d("LoadLayersTask", "Parsing placemark from file: "+file.getName());
						Placemark placemark = parsePlacemark(xpp, styles);
						placemarks.add(placemark);
					}
				}
				eventType = xpp.next();
			}
			
			layer.setPlacemarks(placemarks);
			layer.setStyles(styles);

		} catch (final MalformedURLException e) {
			layer = null;
			Log.e("layer reader", "Malformed URL: " + e.getMessage());
		} catch (final XmlPullParserException e) {
			layer = null;
			Log.e("layer reader", "XmlPullParser exception: " + e.getMessage());
		} catch (final IOException e) {
			layer = null;
			Log.e("layer reader", "IO Exception on stream:" + e.getMessage());
		} catch(Exception e){
			layer = null;
			Log.e("layer reader", "Exception: " + e.getMessage());
		} finally {
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					Log.e("layer reader", "Could not close file: " + e.getMessage());
				}
			}
		}
		
		return layer;
	}
	
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Skipped once detach has run, so a task finishing after its activity has gone reports
        // nothing.
        if(parent != null){
        	parent.afterLoadLayers(downloaded, fromStorage, result);
        }
        
    }
    
    /**
     * Drops the activity reference; the background loop sees this after the current item, and the
     * callbacks stop.
     */
    public void detach(){
    	this.parent = null;
    }
}
