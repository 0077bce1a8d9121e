/*
 * Parses one KML file off the main thread into a HistoricalLayer of styles and placemarks. The
 * main loop hands each style and placemark start tag to a helper that consumes events up to its
 * own end tag and leaves the parser there, so all the helpers share one parser position. Styles
 * are collected as they appear, so a placemark can only use a style defined above it. A missing or
 * unreadable file yields null and clears resultOk, and onPostExecute then deletes that file.
 */
package eu.calsato.vetmapa.readers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import eu.calsato.vetmapa.components.interfaces.LayerLoader;
import eu.calsato.vetmapa.entity.HistoricalLayer;
import eu.calsato.vetmapa.entity.MarkStyle;
import eu.calsato.vetmapa.entity.Placemark;
import eu.calsato.vetmapa.utils.ColorUtils;
import eu.calsato.vetmapa.utils.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.mapsforge.core.model.GeoPoint;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlReader extends AsyncTask<File, Void, HistoricalLayer>{

	private ProgressDialog dialog;
	/**
	 * Set on the background thread and read in onPostExecute; AsyncTask makes values written in
	 * doInBackground visible there.
	 */
	private boolean resultOk = true;
	private Context context;
	/**
	 * Kept from doInBackground so onPostExecute knows which file to delete.
	 */
	private File file;
	
	private final LayerLoader parent;	

	public XmlReader(Context context, LayerLoader parent){
		this.context = context;
		this.parent = parent;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	
	}

	@Override
	protected HistoricalLayer doInBackground(File... params) {
		HistoricalLayer layer = new HistoricalLayer();
		ArrayList<MarkStyle> styles = new ArrayList<MarkStyle>();
		ArrayList<Placemark> placemarks = new ArrayList<Placemark>();

		// Only the first argument is used.
		this.file = params[0];
		// A missing file gives null without opening anything; onPostExecute then finds nothing to
		// delete because its exists check fails.
		if(!file.exists()){
			resultOk = false;
			layer = null;
		}else{
			InputStream is = null;
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xpp = factory.newPullParser();
				is = new FileInputStream(params[0]);
				xpp.setInput(is, "UTF-8");
				
				int eventType = xpp.getEventType();
				
				while(eventType != XmlPullParser.END_DOCUMENT){
					if (eventType == XmlPullParser.START_TAG) {
						if(xpp.getName().equalsIgnoreCase("style")){
							MarkStyle style = parseStyle(xpp);
							styles.add(style);
						}
						
						if(xpp.getName().equalsIgnoreCase("placemark")){
							Placemark placemark = parsePlacemark(xpp, styles);
							placemarks.add(placemark);
						}
					}
					eventType = xpp.next();
				}
				
				layer.setPlacemarks(placemarks);
				layer.setStyles(styles);
				// Returning inside the try still runs the finally block, so the stream is closed
				// on success too.
				return layer;
	
			} catch (final MalformedURLException e) {
				resultOk = false;
				Log.e("layer reader", "Malformed URL: " + e.getMessage());
			} catch (final XmlPullParserException e) {
				resultOk = false;
				Log.e("layer reader", "XmlPullParser exception: " + e.getMessage());
			} catch (final IOException e) {
				resultOk = false;
				Log.e("layer reader", "IO Exception on stream:" + e.getMessage());
			} catch(Exception e){
				resultOk = false;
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
			// Reached only after a caught exception, since a successful parse returns inside the
			// try.
			layer = null;
		}
		
		return layer;
	}
	
	/**
	 * Consumes events from the placemark start tag to its matching end tag. A styleUrl such as
	 * "#red" matches the id "red" ignoring case, and with several matches the last one is kept.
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
					// Each polygon adds one outer ring, or null when the polygon has no
					// coordinates.
					p.addOuterBounds(parsePolygon(xpp));
				}
				if(xpp.getName().equalsIgnoreCase("point")){
					GeoPoint point = parsePoint(xpp);
					p.setPoint(point);
				}
			}
			
			xpp.next();
		}
		return p;
	}
	
	/**
	 * Returns on the first coordinates element, leaving the parser on its end tag, and returns
	 * null when the point closes without coordinates.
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
						// The text holds longitude first, but GeoPoint takes latitude first.
						return new GeoPoint(latitude, longitude);
					}catch(NumberFormatException e){
						// Rethrown as a parser exception so the whole file counts as unreadable.
						throw new XmlPullParserException("Wrong number format");
					}
				}
			}
			xpp.next();
		}
		
		return null;
	}
	/**
	 * Keeps only the last coordinates seen before an inner boundary or the polygon end; after the
	 * break, parsePlacemark walks over the remaining polygon events and ignores them.
	 */
	private ArrayList<GeoPoint> parsePolygon(XmlPullParser xpp) throws XmlPullParserException, IOException {
		ArrayList<GeoPoint> result = null;
		while(xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equalsIgnoreCase("polygon")){
			if(xpp.getEventType() == XmlPullParser.END_DOCUMENT){
				throw new XmlPullParserException("Unexpected end of document");
			}
			if (xpp.getEventType() == XmlPullParser.START_TAG) {
				if(xpp.getName().equalsIgnoreCase("InnerBoundaryIs")){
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


		// Example: " 1,2 3,4 " is trimmed and split on whitespace runs into two tokens, one point
		// each; a bad number in any token fails the whole file.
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
				
				GeoPoint point = new GeoPoint(latitude, longitude);
				geoPoints.add(point);
				
			}catch(NumberFormatException e){
				throw new XmlPullParserException("Wrong number format");
			}
		}
		return geoPoints;
	}
	private MarkStyle parseStyle(XmlPullParser xpp) throws XmlPullParserException, IOException{
		MarkStyle style = new MarkStyle();
		// Read while the parser is still on the start tag, the only place attributes are
		// available.
		String id = xpp.getAttributeValue("", "id");
		
		int eventType = xpp.getEventType();
		String name = xpp.getName();
		// Uses the captured event and name; when the event is not an end tag the first test is
		// already true, so the name is not compared there.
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
	private void parsePolyStyle(MarkStyle style, XmlPullParser xpp) throws XmlPullParserException, IOException {
		while(xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equalsIgnoreCase("polystyle")){
			if(xpp.getEventType() == XmlPullParser.END_DOCUMENT){
				throw new XmlPullParserException("Unexpected end of document");
			}
			
			if(xpp.getEventType() == XmlPullParser.START_TAG){
				if(xpp.getName().equalsIgnoreCase("color")){
					String color = xpp.nextText();
					// Stores the color as converted by ColorUtils.ABGRtoARGB.
					style.setPolyColor(ColorUtils.ABGRtoARGB(color));
				}
			}
			xpp.next();
		}
	}
	private void parseLineStyle(MarkStyle style, XmlPullParser xpp) throws XmlPullParserException, IOException {
		while(xpp.getEventType() != XmlPullParser.END_TAG || !xpp.getName().equalsIgnoreCase("linestyle")){
			if(xpp.getEventType() == XmlPullParser.START_TAG){
				if(xpp.getName().equalsIgnoreCase("color")){
					String color = xpp.nextText();
					style.setLineColor(ColorUtils.ABGRtoARGB(color));
				}
				if(xpp.getName().equalsIgnoreCase("width")){
					String width = xpp.nextText();
					// The width is stored as its raw text.
					style.setLineWidth(width);
				}
			}
			xpp.next();
		}
	}

	/**
	 * Dismisses only when a dialog exists and is showing, and only while detach has not cleared
	 * the context.
	 */
	protected void dismissProgressDialog() {
		if (context != null && dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	 @Override
     protected void onPostExecute(HistoricalLayer result) {
         dismissProgressDialog();
         if(!resultOk){
        	 Log.e("layer", "File corrupted, removing it from memory");
        	 if(file != null && file.exists()){
	        	 if(file.delete()){
	        		 Log.i("layer", "File deleted");
	        	 }else{
	        		 Log.e("layer", "Could not delete file");
	        	 }
        	 }
         }
     } 
	
	/**
	 * Clears only the context, which makes dismissProgressDialog do nothing; onPostExecute still
	 * deletes a failed file.
	 */
	public void detach(){
		context = null;
	}
}
