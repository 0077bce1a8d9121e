/*
 * Shows the app's layers on a Google map inside a fragment and serves as the MapHandler for its
 * hosting activity, which must also be a LayerSource and a MainActivity. onCreateView wires up the
 * MapView and its map. onViewCreated restores the camera from shared preferences and turns map and
 * marker taps into GeoPoints for the activity, and onPause saves the camera again. Layers are
 * drawn as polygons and tinted markers, filtered by the source's validity window. Removing a layer
 * clears the whole map and redraws every layer still marked as showing, because the shapes that
 * were added are not kept.
 */
package eu.calsato.vetmapa.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import eu.calsato.vetmapa.MainActivity;
import eu.calsato.vetmapa.R;
import eu.calsato.vetmapa.components.interfaces.LayerSource;
import eu.calsato.vetmapa.components.interfaces.MapHandler;
import eu.calsato.vetmapa.entity.HistoricalLayer;
import eu.calsato.vetmapa.entity.Layer;
import eu.calsato.vetmapa.entity.LayerGroup;
import eu.calsato.vetmapa.entity.Placemark;
import eu.calsato.vetmapa.utils.ColorUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateMidnight;
import org.mapsforge.android.maps.overlay.ListOverlay;
import org.mapsforge.core.model.GeoPoint;

public class GoogleMapFragment extends Fragment implements MapHandler {

    /**
     * Needs every lifecycle callback forwarded to it (create, resume, pause, save, low memory,
     * destroy), as the overrides below do.
     */
    private MapView mMapView;
    private GoogleMap googleMap;
    private static final String MAP_TAG = "map";
    private static final String LATITUDE_TAG = "latitude";
    private static final String LONGITUDE_TAG = "longitude";
    private static final String ZOOM_TAG = "zoom";
    /**
     * Camera target used on first run, before any position has been saved in preferences.
     */
    private static final double LATITUDE_ANYWHERE = 50.099386;
    private static final double LONGITUDE_ANYWHERE = 14.404576;
    /**
     * Parsed as ARGB, so the 0x66 alpha makes polygons drawn in this default color translucent.
     */
    private static final int DEFAULT_COLOR = Color.parseColor("#66a0a0ff");
    /**
     * Private preferences file "map" holding the last camera latitude, longitude and zoom.
     */
    private SharedPreferences shared;
    private MainActivity main;
    private View buttonLocation;


    private LayerSource source;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_googlemap, null, false);
        // Both casts throw ClassCastException unless the hosting activity implements LayerSource
        // and extends MainActivity.
        source = (LayerSource) getActivity();
        main = (MainActivity) getActivity();
        buttonLocation = v.findViewById(R.id.map_button_location);
        shared = getActivity().getSharedPreferences(MAP_TAG, Context.MODE_PRIVATE);

        // Must run before CameraUpdateFactory and BitmapDescriptorFactory are used. If Play
        // services are missing, only a toast is shown and setup continues.
        try {
            MapsInitializer.initialize(getActivity());
        } catch (GooglePlayServicesNotAvailableException e) {
            Toast.makeText(getActivity(), R.string.warning_google_play_not_available, Toast.LENGTH_SHORT).show();
        }
        mMapView = (MapView) v.findViewById(R.id.googlemap);
        // The saved bundle is passed on so the MapView can restore its own state.
        mMapView.onCreate(savedInstanceState);

        googleMap = mMapView.getMap();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The camera, listeners and location button are only set up when Play services report
        // SUCCESS; otherwise the user gets the platform error dialog.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getBaseContext());
        if(resultCode == ConnectionResult.SUCCESS) {

            // Values are stored as floats, so coordinates lose precision on each round trip. With
            // no saved keys the camera opens at the default point at zoom 8.
            double latitude = shared.getFloat(LATITUDE_TAG, (float) LATITUDE_ANYWHERE);
            double longitude = shared.getFloat(LONGITUDE_TAG, (float) LONGITUDE_ANYWHERE);
            float zoom = shared.getFloat(ZOOM_TAG, 8);
            LatLng position = new LatLng(latitude, longitude);

            final CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(position, zoom);
            googleMap.moveCamera(cu);


            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // Converted to a mapsforge GeoPoint because the activity's tap handling takes
                    // that type.
                    GeoPoint geoPoint = new GeoPoint(latLng.latitude, latLng.longitude);
                    Log.i("googlemap", "tap at " + geoPoint);
                    main.onTap(geoPoint);
                }
            });

            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
                    LatLng latLng = marker.getPosition();
                    GeoPoint geoPoint = new GeoPoint(latLng.latitude, latLng.longitude);
                    Log.i("googlemap", "tap at " + geoPoint);
                    main.onTap(geoPoint);
                    // Returning false leaves the map's default marker behaviour in place after the
                    // activity has been notified.
                    return false; //default actions also
                }
            });

            // Shows the map's own my-location layer. The separate button below recenters using
            // stored fixes rather than this layer.
            googleMap.setMyLocationEnabled(true);
            buttonLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoLastKnownPosition();
                }
            });


        } else {
            // 10 is the request code the dialog uses when it starts a resolution activity.
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), 10);
            dialog.show();
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The activity redraws its layers each time the fragment starts, after onViewCreated has
        // set the camera.
        main.refreshLayersOnMap();
    }


    /**
     * Recenters the camera on each new fix. newLatLng keeps the current zoom, and status and
     * provider changes are ignored.
     */
    private class GoogleMapLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location l) {

            googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(l.getLatitude(), l.getLongitude())));
            Log.i("google map", "moving camera after gps refresh");
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    }

    private void gotoLastKnownPosition(){

        Location bestLocation = null;
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // false includes disabled providers too, since their last known fix may still exist.
        List<String> providers = locationManager.getProviders(false);

        // pick the most accurate of the last known locations
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);

            if (l == null) {
                continue;
            }
            // getAccuracy is a radius, so smaller is better. For example, a network fix at 40 m is
            // replaced by a GPS fix at 10 m.
            if (bestLocation == null || bestLocation.getAccuracy() > l.getAccuracy()) {
                bestLocation = l;
            }
        }

        if(bestLocation != null){
            // Pans without changing the zoom level.
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(bestLocation.getLatitude(), bestLocation.getLongitude())));
        } else {
            Toast.makeText(getActivity(), R.string.warning_no_location_provider, Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void showLayerInMap(Layer l) {

        // Set before drawing so the remove methods, which redraw everything that is showing, will
        // include this layer.
        l.setShowing(true);
        // A color of 0 counts as unset and falls back to DEFAULT_COLOR.
        int color = l.getColor() != 0 ? l.getColor() : DEFAULT_COLOR;
        // Polygons keep the translucent color, while markers get an opaque version of it.
        int nontransparentColor = ColorUtils.colorToNontransparentColor(color);
        // Built once per layer and shared by every point marker in it.
        Bitmap markerBitmap = drawableToBitmap(nontransparentColor);

        for (HistoricalLayer historicalLayer : l.getItems()) {

            // A null start means midnight today. The end is passed on as given, even when null.
            DateMidnight validityStart = source.getValidityStart() == null ? new DateMidnight() : source.getValidityStart();
            if (historicalLayer.isValid(validityStart, source.getValidityEnd())) {
                for (Placemark placemark : historicalLayer.getPlacemarks()) {
                    // A placemark may carry polygons and a point at the same time. Each ring in
                    // its list becomes its own map polygon.
                    if (placemark.getPolygonList() != null && !placemark.getPolygonList().isEmpty()) {
                        for (ArrayList<GeoPoint> list : placemark.getPolygonList()) {

                            final PolygonOptions polygonOptions = new PolygonOptions();
                            polygonOptions.fillColor(color);
                            polygonOptions.strokeColor(color);
                            // Edges follow great circles rather than straight screen lines.
                            polygonOptions.geodesic(true);

                            for (GeoPoint gp : list) {
                                polygonOptions.add(new LatLng(gp.latitude, gp.longitude));
                            }

                            googleMap.addPolygon(polygonOptions);
                        }
                    }

                    if (placemark.getPoint() != null) {
                        addGoogleMarker(placemark.getPoint(), markerBitmap);
                    }
                }
            }
        }
    }

    @Override
    public org.mapsforge.android.maps.overlay.Marker createMarker(GeoPoint geoPoint, int color) {

        // No mapsforge marker is built on this map, so callers receive null.
        return null;
    }

    public void addGoogleMarker(GeoPoint geoPoint, Bitmap markerBitmap){

        final LatLng position = new LatLng(geoPoint.latitude, geoPoint.longitude);
        googleMap.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)));
    }

    /**
     * Unlike addGoogleMarker, returns the added Marker so the caller can keep a handle to it.
     */
    public Marker createGoogleMarker(GeoPoint geoPoint, int color){

        Bitmap markerBitmap = drawableToBitmap(color);

        final LatLng position = new LatLng(geoPoint.latitude, geoPoint.longitude);
        return googleMap.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)));
    }

    /**
     * LightingColorFilter multiplies each channel by color and then adds color, so dark pixels of
     * the polygon_marker image also pick up the tint. The output keeps the source bitmap's config.
     */
    public Bitmap createPolygonCenterBitmap(int color){

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.polygon_marker);
        BitmapShader shader = new BitmapShader (bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        ColorFilter filter = new LightingColorFilter(color, color);
        paint.setColorFilter(filter);

        Bitmap b = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        Canvas canvas = new Canvas(b);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return b;
    }

    public void addPolygonCenter(Placemark p, Bitmap b){

    }

    /**
     * The position is the plain mean of the vertices, not an area centroid: points (50,14) and
     * (52,16) give (51,15). An empty list divides 0 by 0 and yields NaN coordinates.
     */
    @Deprecated
    public void addPolygonCenter(ArrayList<GeoPoint> polygon, Bitmap bitmap){

        double sumLongitude = 0;
        double sumLatitude = 0;
        for(GeoPoint p : polygon){
            sumLongitude += p.longitude;
            sumLatitude += p.latitude;
        }

        double longitude = sumLongitude/polygon.size();
        double latitude = sumLatitude/polygon.size();

        final LatLng position = new LatLng(latitude, longitude);
        googleMap.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
    }

    @Override
    public void removeLayerFromMap(Layer layerToRemove, List<LayerGroup> allGroups) {

        // Map shapes are not tracked one by one, so the map is wiped and every layer still showing
        // is redrawn.
        googleMap.clear();

        for (LayerGroup layerGroup : allGroups) {

            for(Layer l : layerGroup.getLayers()){

                if(l.isShowing()){

                    // Matching is by title, so every showing layer that shares the removed layer's
                    // title is hidden.
                    if(!l.getTitle().equals(layerToRemove.getTitle())){
                        showLayerInMap(l);
                    } else {
                        l.setShowing(false);
                    }
                }
            }
        }
    }

    @Override
    public void removeGroupFromMap(LayerGroup groupToRemove, List<LayerGroup> allGroups) {
        googleMap.clear();

        for (LayerGroup layerGroup : allGroups) {

            // Each layer in the removed group is flagged as not showing, and none of them is
            // redrawn.
            if(layerGroup.equals(groupToRemove)){
                for (Layer l : layerGroup.getLayers()){
                    l.setShowing(false);
                }
                continue;
            }

            for(Layer l : layerGroup.getLayers()){

                if(l.isShowing()){
                    showLayerInMap(l);
                }
            }
        }
    }

    @Override
    public ListOverlay showMarker(org.mapsforge.android.maps.overlay.Marker marker) {
        return null;
    }

    @Override
    public void removeMarker(ListOverlay overlay) {
        //nothing to do here
    }

    @Override
    public void removeAllLayers(List<LayerGroup> allGroups) {

        for (LayerGroup layerGroup : allGroups) {

            for(Layer l : layerGroup.getLayers()){

                l.setShowing(false);
            }
        }

        // Flags are reset first, so a later redraw from the groups draws nothing.
        googleMap.clear();
    }

    @Override
    public void clearOverlays() {
        // Guarded so it can be called before the map exists.
        if(googleMap != null){
            googleMap.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause(){

        // The camera is saved before the MapView pauses. commit writes synchronously, so
        // onViewCreated reads these values on the next launch.
        SharedPreferences.Editor editor = shared.edit();
        editor.putFloat(LATITUDE_TAG, (float) googleMap.getCameraPosition().target.latitude);
        editor.putFloat(LONGITUDE_TAG, (float) googleMap.getCameraPosition().target.longitude);
        editor.putFloat(ZOOM_TAG, googleMap.getCameraPosition().zoom);
        editor.commit();

        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        // The MapView is torn down before the fragment's own destroy.
        mMapView.onDestroy();
        super.onDestroy();
    }


    /**
     * Builds a marker icon by tinting the marker_fill image with color and drawing the untinted
     * marker_stroke outline over it at the same origin, which assumes both images are the same
     * size.
     */
    public Bitmap drawableToBitmap(int color) {

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.marker_fill);
        BitmapShader shader = new BitmapShader (bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        // tint the marker fill with the layer color
        ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);

        paint.setColorFilter(filter);

        // ARGB_8888 keeps the alpha of the marker shape, so only the marker itself is opaque.
        Bitmap b = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap backBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.marker_stroke);

        Canvas canvas = new Canvas(b);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.drawBitmap(backBitmap, 0, 0, new Paint());

        return b;
    }

    @Override
    public int getZoom() {
        // The float zoom is truncated, so 8.7 becomes 8. It returns 0 while no map exists.
        return googleMap != null ? (int) googleMap.getCameraPosition().zoom : 0;
    }
}
