/*
 * Hosts the Mapsforge map view and draws the app's layers, markers, country border and optional
 * light background on it as overlays. The map file path comes from the expansion-file helpers, and
 * the last map center and zoom are saved in onPause and restored in onViewCreated. Layer changes
 * never edit single overlays: clearOverlays wipes the overlay list and re-adds the border and
 * background, and the remove methods then re-show every layer still flagged as showing. The
 * hosting activity must implement LayerSource, which supplies the validity dates and triggers
 * layer refreshes.
 */
package eu.calsato.vetmapa.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.vending.expansion.downloader.Helpers;

import eu.calsato.vetmapa.R;
import eu.calsato.vetmapa.components.interfaces.LayerSource;
import eu.calsato.vetmapa.components.interfaces.MapHandler;
import eu.calsato.vetmapa.entity.HistoricalLayer;
import eu.calsato.vetmapa.entity.Layer;
import eu.calsato.vetmapa.entity.LayerGroup;
import eu.calsato.vetmapa.entity.Placemark;
import eu.calsato.vetmapa.utils.BorderEnum;
import eu.calsato.vetmapa.utils.ColorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateMidnight;
import org.mapsforge.android.maps.MapFragment;
import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.inputhandling.MapTapAware;
import org.mapsforge.android.maps.overlay.ListOverlay;
import org.mapsforge.android.maps.overlay.Marker;
import org.mapsforge.android.maps.overlay.OverlayItem;
import org.mapsforge.android.maps.overlay.Polygon;
import org.mapsforge.android.maps.overlay.PolygonalChain;
import org.mapsforge.android.maps.overlay.Polyline;
import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.map.reader.header.FileOpenResult;

public class MapFrag extends MapFragment implements MapHandler {

    // ----------------------------------------------------------
    // Constants
    // ----------------------------------------------------------
    private static final long MIN_TIME_BETWEEN_GPS_UPDATES = 1000 * 60;  // once per 1 minute
    private static final long MIN_DISTANCE_BETWEEN_GPS_UPDATES = 5;  // once per 5 meters

    private static final String LONGITUDE_TAG = "longitude";

    private static final String LATITUDE_TAG = "latitude";
    private static final String ZOOM_TAG = "zoom";
    private static final String LAYERS_TAG = "layers";
    private static final String MAP_TAG = "map";

    private final static double LATITUDE_ANYWHERE = 50.099386;
    private final static double LONGITUDE_ANYWHERE = 14.404576;

    private static final File MAP_FILE = new File(Environment.getExternalStorageDirectory().getPath(), "/czech_republic.map");
    private static final String MAP_FILE_NAME = "czech_republic_small.map";

    private final static Byte MIN_ZOOM_LEVEL = new Byte("8");
    private final static Byte MAX_ZOOM_LEVEL = new Byte("14");
    private final static Byte INIT_ZOOM_LEVEL = new Byte("9");

    private final static int DEFAULT_COLOR = Color.parseColor("#66a0a0ff");
    private final static int SEMITRANSPARENT_WHITE = Color.parseColor("#7Fffffff");


    // ----------------------------------------------------------
    // Fields
    // ----------------------------------------------------------
    private View buttonLocation;
    private ToggleButton buttonShowBg;


    private MapView mapView;
    private SharedPreferences shared;
    private LocationManager locationManager;
    private LayerSource source;

    private LinearLayout linearMap;

    /**
     * Built once in onViewCreated from the border points, then re-added by every clearOverlays
     * call.
     */
    private Polyline borderLine;
    private Polygon semitransparentBackground;
    /**
     * Handle to the background overlay that is currently added, kept so removeTransparentBg can
     * take out just that overlay.
     */
    private ListOverlay overlaySemitransBg = null;
    private ListOverlay overlayMyLocation = null;

    /**
     * showSemiTransparentBg is what the toggle button asks for; showingSemiTransparentBg tells
     * whether the background overlay is on the map right now, which prevents adding it twice.
     */
    private boolean showSemiTransparentBg = false;
    private boolean showingSemiTransparentBg = false;

    // ----------------------------------------------------------
    // Implemented Superclass Methods
    // ----------------------------------------------------------


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_map, null, false);
        linearMap = (LinearLayout) v.findViewById(R.id.linearMap);
        buttonLocation = v.findViewById(R.id.map_button_location);
        buttonShowBg = (ToggleButton) v.findViewById(R.id.map_button_bg);
        // The cast throws if the activity does not implement LayerSource, so that interface is a
        // precondition for this fragment.
        source = (LayerSource) getActivity();
        shared = getActivity().getSharedPreferences(MAP_TAG, Context.MODE_PRIVATE);

        // Create a MapView.

        String mapFileName = Helpers.getExpansionAPKFileName(getActivity(), false, 11);
        // The expansion-file name is turned into a full path on device storage; this file is what
        // the map view renders.
        String mapSaveFile = Helpers.generateSaveFileName(getActivity(), mapFileName);
        Log.i("map frag", "Loading map from file " + mapSaveFile);
        File mapFile = new File(mapSaveFile);

        mapView = new MapView(getMapContext());
        mapView.setClickable(true);
        mapView.setBuiltInZoomControls(true);
        if (getActivity() instanceof  MapTapAware) {
            mapView.setTapAware((MapTapAware) getActivity());
        } else {
            Log.e("tap listener", "map tap listener not set, activity does not implement MapTapAware interface");
        }
        FileOpenResult fileOpenResult = mapView.setMapFile(mapFile);
        // A failed open only shows a toast: the view is still added and the rest of the fragment
        // runs against an empty map.
        if (!fileOpenResult.isSuccess()) {
            Toast.makeText(getActivity(), R.string.warning_fail_map_open, Toast.LENGTH_LONG).show();
        }

        // Only the zoom controls get the lower limit of 8, and the upper zoom bound is not set
        // here.
        mapView.getMapZoomControls().setZoomLevelMin(MIN_ZOOM_LEVEL);

        linearMap.addView(mapView);
        return v;
    }


    // ----------------------------------------------------------
    // Inherited Methods
    // ----------------------------------------------------------

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view is registered with the fragment's map context before any overlays are added or
        // the position is set.
        getMapContext().registerMapView(mapView);
        borderLine = createPolyline(BorderEnum.CZ.getBorderMapsForgePoints());
        // The outline and the background polygon are built from the same border points, so the
        // shaded area matches the dashed line.
        semitransparentBackground = createPolygon(BorderEnum.CZ.getBorderMapsForgePoints(), SEMITRANSPARENT_WHITE);
        showBorderLine();

        buttonLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLastKnownPosition();
            }
        });

        buttonShowBg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking does not add the background directly: the activity refresh is expected
                // to lead to clearOverlays, the only place in this class that calls
                // showSemitransparentBackground.
                showSemiTransparentBg = isChecked;
                Log.i("transparent bg", "changing to " + isChecked);
                if (showSemiTransparentBg) {
                    source.refreshLayersOnMap();
                } else {
                    removeTransparentBg();
                }
            }
        });

        // Position is stored as floats, so the restored center is exact to about seven significant
        // digits. On first run the fallback coordinates are used.
        double lat = shared.getFloat(LATITUDE_TAG, (float) LATITUDE_ANYWHERE);
        double lon = shared.getFloat(LONGITUDE_TAG, (float) LONGITUDE_ANYWHERE);
        // With no saved zoom the fallback is MIN_ZOOM_LEVEL, so the map opens at zoom 8. A saved
        // 12.0f is cast back to byte 12.
        float zoom = shared.getFloat(ZOOM_TAG, MIN_ZOOM_LEVEL);
        Byte zoomByte = (byte)zoom;
        GeoPoint point = new GeoPoint(lat, lon);
        mapView.getMapViewPosition().setMapPosition(new MapPosition(point, zoomByte));
    }

    /**
     * Does nothing unless both the view and a background overlay exist. Otherwise it removes that
     * overlay, forgets it and redraws.
     */
    protected void removeTransparentBg() {
        if (mapView != null && overlaySemitransBg != null) {
            Log.i("osm background", "removing background");
            mapView.getOverlays().remove(overlaySemitransBg);
            overlaySemitransBg = null;
            mapView.redraw();
            showingSemiTransparentBg = false;
        }
    }

    // ----------------------------------------------------------
    // Methods
    // ----------------------------------------------------------
    @Override
    public void onPause() {
        // The center and zoom are written before super.onPause, with commit writing them at once,
        // so onViewCreated can restore them the next time the view is created.
        SharedPreferences.Editor editor = shared.edit();
        GeoPoint point = mapView.getMapViewPosition().getCenter();
        editor.putFloat(LATITUDE_TAG, (float) point.latitude);
        editor.putFloat(LONGITUDE_TAG, (float) point.longitude);
        float zoom = mapView.getMapViewPosition().getZoomLevel();
        editor.putFloat(ZOOM_TAG, zoom);
        editor.commit();

        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Layers are redrawn by the activity each time the fragment starts.
        source.refreshLayersOnMap();
    }

    /**
     * shows layer in map
     */
    @Override
    public void showLayerInMap(Layer l) {
        // All visible items of one layer go into a single new overlay. The showing flag is what
        // removeLayerFromMap and removeGroupFromMap later use to decide which layers to redraw.
        l.setShowing(true);
        ListOverlay lo = new ListOverlay();
        List<OverlayItem> overlayItems = lo.getOverlayItems();
        for (HistoricalLayer item : l.getItems()) {
            DateMidnight dayStart;
            // With no start date from the source, today's midnight is the start of the validity
            // check.
            if (source.getValidityStart() == null)
                dayStart = new DateMidnight();
            else
                dayStart = source.getValidityStart();

            if (item.isValid(dayStart, source.getValidityEnd())) {
                for (Placemark p : item.getPlacemarks()) {
                    int color;
                    if (p.getStyle() != null)
                        color = ColorUtils.stringToColor(p.getStyle().getPolyColor());
                    else
                        color = DEFAULT_COLOR;

                    String polyColor = p.getStyle() != null ? p.getStyle().getPolyColor() : null;
                    int markerColor = color;
                    // For an eight-character style color, the marker color is parsed from the
                    // string with its first two characters dropped. For example "80ff0000" gives
                    // "ff0000", while polygons keep the full string.
                    if (polyColor != null && polyColor.length() == 8)
                        markerColor = ColorUtils.stringToColor(polyColor.substring(2));

                    // Each ring in the placemark's polygon list becomes its own filled polygon,
                    // and a placemark can also add a marker if it has a point.
                    if (p.getPolygonList() != null && !p.getPolygonList().isEmpty()) {
                        for (ArrayList<GeoPoint> poly : p.getPolygonList()) {
                            Polygon polygon = createPolygon(poly, color);
                            overlayItems.add(polygon);
                        }
                    }
                    if (p.getPoint() != null) {
                        Marker m = createMarker(p.getPoint(), markerColor);
                        overlayItems.add(m);
                    }
                }
            }
        }
        mapView.getOverlays().add(lo);
        mapView.redraw();
    }

    /**
     * Places a tinted marker at the plain mean of the polygon's vertices, not at its area
     * centroid. For example, (50,14), (50,16) and (52,14) give a center near (50.667, 14.667). An
     * empty list divides zero by zero and yields NaN coordinates.
     */
    private Marker createPolygonCenter(ArrayList<GeoPoint> polygon, int color) {
        Drawable marker = getResources().getDrawable(R.drawable.polygon_marker);
        // mutate gives this drawable its own state, so the color filter does not tint other
        // markers that use the same resource.
        marker = marker.mutate();
        marker.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        double centerLat, centerLong;
        double longSum = 0, latSum = 0;
        for (GeoPoint point : polygon) {
            longSum += point.longitude;
            latSum += point.latitude;
        }
        centerLong = longSum / polygon.size();
        centerLat = latSum / polygon.size();
        GeoPoint center = new GeoPoint(centerLat, centerLong);

        return new Marker(center, Marker.boundCenterBottom(marker));
    }

    /**
     * Fill and outline use the same color, and the outline is 5 px wide with rounded joins. A
     * semi-transparent color therefore shows as a lighter fill with a stronger edge where the two
     * overlap.
     */
    private static Polygon createPolygon(List<GeoPoint> geoPoints, int color) {
        PolygonalChain polygonalChain = new PolygonalChain(geoPoints);

        Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(color);
        paintFill.setStrokeCap(Paint.Cap.ROUND);
        paintFill.setStrokeJoin(Paint.Join.ROUND);

        Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setColor(color);
        paintStroke.setStrokeWidth(5);
        paintStroke.setStrokeCap(Paint.Cap.ROUND);
        paintStroke.setStrokeJoin(Paint.Join.ROUND);

        return new Polygon(Arrays.asList(polygonalChain), paintFill, paintStroke);
    }

    private static Polyline createPolyline(List<GeoPoint> geoPoints) {
        PolygonalChain polygonalChain = new PolygonalChain(geoPoints);

        Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setColor(Color.BLACK);
        // Alpha is set after the color because setColor with opaque black would reset it. The
        // result is half-transparent black, dashed 25 px on and 15 px off.
        paintStroke.setAlpha(128);
        paintStroke.setStrokeWidth(7);
        paintStroke.setPathEffect(new DashPathEffect(new float[]{25, 15}, 0));

        return new Polyline(polygonalChain, paintStroke);
    }

    @Override
    public Marker createMarker(GeoPoint position, int color) {
        Drawable marker = getResources().getDrawable(R.drawable.polygon_marker);
        marker = marker.mutate();
        marker.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        // The marker is anchored by its bottom center, so its tip points at the position.
        return new Marker(position, Marker.boundCenterBottom(marker));
    }

    /**
     * removes one layer from map
     */
    @Override
    public void removeLayerFromMap(Layer layerToRemove, List<LayerGroup> allGroups) {
        // Clearing also removes markers from showMarker and the location marker. Every layer still
        // flagged as showing is then re-added, except those whose title equals the removed
        // layer's.
        this.clearOverlays();
        for (LayerGroup g : allGroups) {
            for (Layer l : g.getLayers()) {
                if (l.isShowing()) {
                    // Layers are matched by title, so any layer sharing that title is also hidden
                    // and unflagged.
                    if (!l.getTitle().equals(layerToRemove.getTitle())) {
                        this.showLayerInMap(l);
                    } else {
                        l.setShowing(false);
                    }
                }
            }
        }
        mapView.redraw();
    }

    /**
     * removes layer group from map
     */
    @Override
    public void removeGroupFromMap(LayerGroup groupToRemove, List<LayerGroup> allGroups) {
        this.clearOverlays();
        for (LayerGroup g : allGroups) {
            // Every layer in the removed group is unflagged, whether it was showing or not.
            // Showing layers in the other groups are redrawn.
            if (g.equals(groupToRemove)) {
                for (Layer l : g.getLayers())
                    l.setShowing(false);
            } else
                for (Layer l : g.getLayers())
                    if (l.isShowing()) {
                        this.showLayerInMap(l);
                    }
        }
        mapView.redraw();
    }

    private void showBorderLine() {
        if (borderLine != null) {
            ListOverlay lo = new ListOverlay();
            List<OverlayItem> overlayItems = lo.getOverlayItems();
            overlayItems.add(borderLine);
            mapView.getOverlays().add(lo);
            mapView.redraw();
        }
    }

    private void showSemitransparentBackground() {
        // Adds the background only when it exists, the toggle is on and it is not already on the
        // map. The overlay is kept in overlaySemitransBg for later removal.
        if (semitransparentBackground != null && showSemiTransparentBg && !showingSemiTransparentBg) {
            ListOverlay lo = new ListOverlay();
            List<OverlayItem> overlayItems = lo.getOverlayItems();
            overlayItems.add(semitransparentBackground);
            overlaySemitransBg = lo;
            mapView.getOverlays().add(lo);
            showingSemiTransparentBg = true;
        }
    }


    /**
     * Shows marker on given coordinates
     */
    @Override
    public ListOverlay showMarker(Marker marker) {
        ListOverlay lo = new ListOverlay();
        List<OverlayItem> overlayItems = lo.getOverlayItems();
        overlayItems.add(marker);
        mapView.getOverlays().add(lo);
        mapView.redraw();
        // The caller keeps the returned overlay and passes it to removeMarker.
        return lo;
    }

    @Override
    public void removeMarker(ListOverlay overlayToRemove) {
        if (mapView != null) {
            mapView.getOverlays().remove(overlayToRemove);
            mapView.redraw();
        }
    }

    /**
     * clears map from all layers
     */
    @Override
    public void removeAllLayers(List<LayerGroup> allGroups) {
        // Flags are cleared first, so later rebuilds from removeLayerFromMap or removeGroupFromMap
        // will not bring these layers back.
        for (LayerGroup g : allGroups) {
            for (Layer l : g.getLayers())
                l.setShowing(false);
        }
        clearOverlays();
    }

    /**
     * removes all overlay items from map
     */
    @Override
    public void clearOverlays() {
        mapView.getOverlays().clear();
        // The clear has just removed the background overlay, so the flag is reset. Without it,
        // showSemitransparentBackground would think the background is still shown and skip
        // re-adding it.
        showingSemiTransparentBg = false;
        showBorderLine();
        showSemitransparentBackground();
        mapView.redraw();
    }

    /**
     * resets map to last known position
     */
    private void gotoLastKnownPosition() {

        // Any previous location marker is removed first, so at most one is on the map.
        if (overlayMyLocation != null && mapView != null) {
            mapView.getOverlays().remove(overlayMyLocation);
            overlayMyLocation = null;
        }


        Location location = null;
        float bestAccuracy = -1f;

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are queried. The fix with the smallest accuracy radius wins, for
        // example 30 m from one provider over 500 m from another.
        List<String> matchingProviders = locationManager.getProviders(true);
        for (String provider : matchingProviders) {
            Location tmpLocation = locationManager.getLastKnownLocation(provider);
            // When location is still null the comparison with the -1 start value is skipped, so
            // the first non-null fix is always taken.
            if (tmpLocation != null && (location == null || bestAccuracy > tmpLocation.getAccuracy())) {
                location = tmpLocation;
                bestAccuracy = tmpLocation.getAccuracy();
            }
        }
        if (location != null) {
            GeoPoint geoPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
            mapView.getMapViewPosition().setCenter(geoPoint);
            Drawable marker = getResources().getDrawable(R.drawable.location_marker);
            Marker currentLocMark = new Marker(geoPoint, Marker.boundCenter(marker));
            ListOverlay lo = new ListOverlay();
            List<OverlayItem> overlayItems = lo.getOverlayItems();
            overlayItems.add(currentLocMark);
            overlayMyLocation = lo;
            mapView.getOverlays().add(lo);
            mapView.redraw();

        } else {
            // When no enabled provider has a stored fix, only a short toast is shown and the map
            // stays where it is.
            Toast.makeText(getActivity(), "Nepodařilo se zjistit poslední známou lokaci", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @return current mapFrag zoom level (if not accessible, then return default zoom level)
     */
    @Override
    public int getZoom() {
        // Falls back to the highest zoom level when the map view does not exist yet.
        if (mapView != null) {
            // The byte zoom level is boxed here and unboxed to int on return.
            Byte zoom = mapView.getMapViewPosition().getZoomLevel();
            if (zoom != null) return zoom;
        }
        return MAX_ZOOM_LEVEL;
    }
}
