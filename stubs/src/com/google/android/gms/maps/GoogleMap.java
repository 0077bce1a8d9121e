// Stand-in for Google Play services and the Google Maps API (not served by any registry): only what VetMapa calls.
package com.google.android.gms.maps;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

/**
 * The map shown by a {@link MapView}: camera, polygons, markers and click listeners. Taps on the
 * view are resolved here with a Web Mercator projection around the camera target (the world is
 * 256 * 2^zoom pixels, the view centre being the target).
 */
public final class GoogleMap {
	/** Receives taps on the map that hit no marker. */
	public interface OnMapClickListener {
		/**
		 * @param latLng the point under the finger
		 */
		void onMapClick(LatLng latLng);
	}

	/** Receives taps on marker icons. */
	public interface OnMarkerClickListener {
		/**
		 * @param marker the tapped marker
		 * @return true if the tap was consumed (ignored by this stand-in)
		 */
		boolean onMarkerClick(Marker marker);
	}

	private static final double MAX_LATITUDE = 85.05112877980659;

	private final MapView mapView;
	private final List<Polygon> polygons = new ArrayList<>();
	private final List<Marker> markers = new ArrayList<>();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(50.0, 15.0), 8f);
	private OnMapClickListener onMapClickListener;
	private OnMarkerClickListener onMarkerClickListener;
	private boolean myLocationEnabled;

	GoogleMap(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * @param update the camera move
	 */
	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.applyTo(cameraPosition);
		mapView.invalidate();
	}

	/**
	 * @return the current camera position
	 */
	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/**
	 * @param listener receives taps that hit no marker, or null for none
	 */
	public void setOnMapClickListener(OnMapClickListener listener) {
		this.onMapClickListener = listener;
	}

	/**
	 * @param listener receives taps on marker icons, or null for none
	 */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.onMarkerClickListener = listener;
	}

	/**
	 * @param enabled whether the my-location layer is on (only remembered)
	 */
	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
	}

	/**
	 * @param options the polygon settings
	 * @return the added polygon
	 */
	public Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon(options);
		// Polygons and markers are only kept in lists; nothing in this stub draws them, while the
		// real map renders both.
		polygons.add(polygon);
		mapView.invalidate();
		return polygon;
	}

	/**
	 * @param options the marker settings
	 * @return the added marker
	 */
	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		mapView.invalidate();
		return marker;
	}

	/**
	 * Removes every polygon and marker.
	 */
	public void clear() {
		polygons.clear();
		markers.clear();
		mapView.invalidate();
	}

	/**
	 * Handles a single tap at a pixel of the view: the topmost marker whose icon contains the pixel
	 * goes to the marker listener, otherwise the point under the pixel goes to the map listener.
	 */
	void onTap(float x, float y) {
		CameraPosition camera = cameraPosition;
		double worldSize = 256 * Math.pow(2, camera.zoom);
		double centerX = worldX(camera.target.longitude, worldSize);
		double centerY = worldY(camera.target.latitude, worldSize);
		double halfWidth = mapView.getWidth() / 2.0;
		double halfHeight = mapView.getHeight() / 2.0;
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			Bitmap icon = marker.getIconBitmap();
			// A marker without an icon can never be tapped here; the real map shows a default pin
			// for it, and that pin can be tapped.
			if (icon == null) {
				continue;
			}
			double markerX = halfWidth + worldX(marker.getPosition().longitude, worldSize) - centerX;
			double markerY = halfHeight + worldY(marker.getPosition().latitude, worldSize) - centerY;
			double left = markerX - icon.getWidth() / 2.0;
			if (x >= left && x <= left + icon.getWidth() && y >= markerY - icon.getHeight() && y <= markerY) {
				if (onMarkerClickListener != null) {
					onMarkerClickListener.onMarkerClick(marker);
				}
				return;
			}
		}
		if (onMapClickListener == null) {
			return;
		}
		double dx = x - halfWidth;
		double dy = y - halfHeight;
		double longitude = camera.target.longitude;
		if (dx != 0) {
			longitude = (centerX + dx) / worldSize * 360 - 180;
		}
		double latitude = camera.target.latitude;
		if (dy != 0) {
			double normY = (centerY + dy) / worldSize;
			latitude = 90 - Math.toDegrees(2 * Math.atan(Math.exp((normY - 0.5) * 2 * Math.PI)));
		}
		onMapClickListener.onMapClick(new LatLng(latitude, longitude));
	}

	private static double worldX(double longitude, double worldSize) {
		return (longitude + 180) / 360 * worldSize;
	}

	private static double worldY(double latitude, double worldSize) {
		double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}
}
