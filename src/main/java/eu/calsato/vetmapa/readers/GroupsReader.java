/*
 * Parses a folder-listing XML file off the UI thread into LayerGroup objects, each holding Layers,
 * which in turn hold HistoricalLayer entries with validity dates. doInBackground walks the
 * document and, on each folder start tag, hands the parser to parseFolder. parseFolder does the
 * same for each layer start tag, passing it to parseHistoryLayer, and each nested method advances
 * the shared parser up to its own closing tag. Any failure, whether a thrown exception or a
 * document ending inside an element, clears the shared resultOk flag. onPostExecute then deletes
 * the file and reports null to the LayerLoader instead of the groups.
 */
package eu.calsato.vetmapa.readers;

import android.content.Context;
import android.util.Log;

import eu.calsato.vetmapa.components.interfaces.LayerLoader;
import eu.calsato.vetmapa.entity.HistoricalLayer;
import eu.calsato.vetmapa.entity.Layer;
import eu.calsato.vetmapa.entity.LayerGroup;
import eu.calsato.vetmapa.utils.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GroupsReader extends BaseReader<File, Void, ArrayList<LayerGroup>> { 
	
	private static final String URL = "http://layers.example/mapy/foldersapp.ashx";
	
	private static final String ELEM_LAYER = "layer";
	private static final String ELEM_FOLDER = "folder";
	private static final String ELEM_HISTORY = "history";
	
	private final LayerLoader parent;
	private File file;
	
	/**
	 * Starts true and is only ever set false, by the catch blocks and by the nested parsers when
	 * the document ends inside a folder or layer.
	 */
	private boolean resultOk = true;
    
    public GroupsReader(Context context,String progressBarMessage, LayerLoader parent) {
		
    	super(context, progressBarMessage);	
		this.parent = parent;
	}


	@Override
	protected ArrayList<LayerGroup> doInBackground(File... params) {
		 
		ArrayList<LayerGroup> groups = new ArrayList<LayerGroup>();
		// Kept in a field so onPostExecute can delete the file when parsing failed; only the first
		// file passed is read.
		file = params[0];
		InputStream is = null;
		
		try {
		    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		    XmlPullParser xpp = factory.newPullParser();            	
		    
		    is = getInputStreamFromFile(params[0]);
        	xpp.setInput( is, "UTF-8");
        	int eventType = xpp.getEventType();
        	                	            	
        	while (eventType != XmlPullParser.END_DOCUMENT) {        		                            

	            if (eventType == XmlPullParser.START_TAG) {
	            	String elName = xpp.getName();
	            	// Tag names are compared ignoring case, and other start tags at this level,
	            	// including layer tags outside any folder, are skipped.
	            	if (elName.equalsIgnoreCase(ELEM_FOLDER)) {
	            		LayerGroup g = new LayerGroup();
	            		
	            		String title = xpp.getAttributeValue("", "title");
	            		g.setTitle(title);
	            		
	                    // parseFolder returns with the parser on the folder end tag, so the next()
	                    // below moves past it.
	                    parseFolder(xpp, g);
	                                    
	                    groups.add(g);
	                }
                }
        	        
        	    eventType = xpp.next();
        	}
        } catch (MalformedURLException ex) {
        	Log.e("groups reader", "Malformed URL: " + ex.getMessage());
        	resultOk = false;
        } catch (XmlPullParserException ex) {
        	Log.e("groups reader", "XmlPullParser exception: " + ex.getMessage());
        	resultOk = false;
        } catch (IOException ex) {
        	Log.e("groups reader", "IO Exception on stream:" + ex.getMessage());
        	resultOk = false;
        } catch (Exception ex) {
            Log.e("groups reader", "Exception: " + ex.getMessage());
            resultOk = false; 
        } finally {
        	if (is != null) {
        		try {
        			is.close();
        		} catch (IOException ex) {
        			Log.e("groups reader", "Could not close file: " + ex.getMessage());
        		}
        	}
        }
		
		// On failure this may be a partial list, but onPostExecute discards it when resultOk is
		// false.
		return groups;
	}
	
	private void parseFolder(XmlPullParser xpp, LayerGroup g) throws XmlPullParserException, IOException, ArrayIndexOutOfBoundsException {
		
		ArrayList<Layer> layers = new ArrayList<Layer>();
		
		// Entered with the parser on the folder start tag; the loop stops on a folder end tag and
		// leaves the parser there for the caller.
		while (!(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase(ELEM_FOLDER))) {
			
			if (xpp.getEventType() == XmlPullParser.END_DOCUMENT) {
				// folder not found till the end of document, return prematurely
				resultOk = false;
				return;					
			}
			
		    // Only layer elements are read here; other tags inside the folder are passed over.
		    if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase(ELEM_LAYER)) {

		        String title = xpp.getAttributeValue("", "title");
		        xpp.getAttributeValue("", "style");
		        String descr = xpp.getAttributeValue("", "descr");
		        String longDescr = xpp.getAttributeValue("", "longdescr");
		        
		        Layer l = new Layer();
		        l.setTitle(title);
		        l.setDesc(descr);
		        l.setLongDesc(longDescr);
		                    
		        // Consumes the parser through this layer's end tag, so history children are
		        // attached to this layer.
		        parseHistoryLayer(xpp, l);
		                    		                    
		        layers.add(l);
		    }
		    
		    xpp.next();
		}
		
		g.setLayers(layers);
	}
	
	private void parseHistoryLayer(XmlPullParser xpp, Layer layer) throws XmlPullParserException, IOException, ArrayIndexOutOfBoundsException {
		
		ArrayList<HistoricalLayer> items = new ArrayList<HistoricalLayer>();
		
		// Follows the same pattern as parseFolder, starting on the layer start tag and stopping on
		// a layer end tag.
		while (!(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase(ELEM_LAYER))) {
			
			if (xpp.getEventType() == XmlPullParser.END_DOCUMENT) {
				resultOk = false;
				return;					
			}
			
		    if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase(ELEM_HISTORY)) {

		        HistoricalLayer l = new HistoricalLayer();

		        String key = xpp.getAttributeValue("", "key");
		        String validFrom = xpp.getAttributeValue("", "validfrom");
		        String validTo = xpp.getAttributeValue("", "validto");
		        
		        l.setKey(key);

		        // Dates are day-only yyyy-MM-dd values turned into midnight; a validfrom value
		        // that does not match makes parseDateTime throw, and the generic handler in
		        // doInBackground turns that into a failed read.
		        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
		        DateTime dt = formatter.parseDateTime(validFrom);
		        DateMidnight from = new DateMidnight(dt.getYear(), dt.getMonthOfYear(), dt.getDayOfMonth());
		        l.setValidFrom(from);
		        
		        // A missing or blank validto leaves the end date unset.
		        if (!TextUtils.isNullOrTrimEmpty(validTo)) {
		            dt = formatter.parseDateTime(validTo);
		            DateMidnight to = new DateMidnight(dt.getYear(), dt.getMonthOfYear(), dt.getDayOfMonth());
		            l.setValidTo(to);
		        }
		        			        
		        items.add(l);
		    }
		    
		    xpp.next();
		}
		
		layer.setItems(items);
	}
    
    public InputStream getInputStream(URL url) throws IOException {
    	
        return url.openConnection().getInputStream();
    }
    
    public InputStream getInputStreamFromFile(File file) throws IOException {
    	
    	return new FileInputStream(file);
    }
    
    @Override
    protected void onPostExecute(ArrayList<LayerGroup> result) {   
    		
        // Runs on the UI thread after the parse, and closes the progress dialog before the outcome
        // is reported.
        dismissProgressDialog();
    	super.onPostExecute(result);
    	    	    	    	    	
    	if (!resultOk) {
    		Log.e("groups", "File corrupted, removing it from memory");
    		if (file != null) {
        		// On failure the file is deleted and the loader receives null rather than the
        		// partial list.
        		if (file.delete()) {
        			Log.i("groups", "File deleted");
        		} else {
        			Log.e("groups", "Could not delete file");
        		} 		
        	}
    		if (parent != null) {
        		parent.setGroupArrayList(null);
        	}    		
    	} else {
    		if (parent != null) {
        		parent.setGroupArrayList(result);
        	}
    	}
    }      
}
