// Stand-in for the mapsforge 0.3 map library (not served by any registry): only what VetMapa calls.
package org.mapsforge.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.mapsforge.android.maps.inputhandling.MapTapAware;
import org.mapsforge.android.maps.overlay.Overlay;
import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.map.reader.header.FileOpenResult;

/**
 * A map view that draws only a plain background (no tiles, no overlays). A single tap is turned
 * into the point under the finger with a Web Mercator projection (256-pixel tiles, the view centre
 * being the map centre) and passed to the {@link MapTapAware}.
 */
public class MapView extends View {
	private static final int BACKGROUND_COLOR = 0xFFF2EFE9;
	private static final double MAX_LATITUDE = 85.05112877980659;

	private final MapZoomControls mapZoomControls = new MapZoomControls();
	private final MapViewPosition mapViewPosition = new MapViewPosition(mapZoomControls);
	private final List<Overlay> overlays = new ArrayList<>();
	private boolean builtInZoomControls;
	private MapTapAware tapAware;
	private File mapFile;
	private final GestureDetector tapDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent event) {
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			if (tapAware != null) {
				tapAware.onTap(pixelToGeoPoint(event.getX(), event.getY()));
			}
			return true;
		}
	});

	{
		// each tap counts on its own: a quick second tap is not taken as a double tap
		tapDetector.setOnDoubleTapListener(null);
	}

	/**
	 * Creates a map view that fills its parent.
	 *
	 * @param context the context, usually a {@link MapContext}
	 */
	public MapView(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * @param builtInZoomControls whether the built-in zoom controls should be shown
	 */
	public void setBuiltInZoomControls(boolean builtInZoomControls) {
		// Only remembered; no zoom controls are ever shown in this stub, unlike the real view.
		this.builtInZoomControls = builtInZoomControls;
	}

	/**
	 * @param tapAware receives single taps, or null for none
	 */
	public void setTapAware(MapTapAware tapAware) {
		this.tapAware = tapAware;
	}

	/**
	 * Opens a map file; the file is kept only if it exists and is readable.
	 *
	 * @param file the map file
	 * @return the result of opening the file
	 */
	public FileOpenResult setMapFile(File file) {
		if (file == null) {
			return new FileOpenResult("no map file given");
		}
		// Only existence and readability are checked; the real view reads the file's header and
		// rejects files that are not valid maps.
		if (!file.isFile() || !file.canRead()) {
			return new FileOpenResult("cannot read map file: " + file.getPath());
		}
		mapFile = file;
		return FileOpenResult.SUCCESS;
	}

	/**
	 * @return the zoom controls of this view
	 */
	public MapZoomControls getMapZoomControls() {
		return mapZoomControls;
	}

	/**
	 * @return the position (centre and zoom) of this view
	 */
	public MapViewPosition getMapViewPosition() {
		return mapViewPosition;
	}

	/**
	 * @return the modifiable list of overlays
	 */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	/**
	 * Requests the view to be drawn again.
	 */
	public void redraw() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND_COLOR);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only single taps are used; the map cannot be dragged or zoomed by touch here, unlike the
		// real view.
		tapDetector.onTouchEvent(event);
		return true;
	}

	/** Converts a pixel of this view to the point under it. */
	private GeoPoint pixelToGeoPoint(float x, float y) {
		GeoPoint center = mapViewPosition.getCenter();
		double worldSize = 256 * Math.pow(2, mapViewPosition.getZoomLevel());
		double dx = x - getWidth() / 2f;
		double dy = y - getHeight() / 2f;
		double longitude = center.longitude;
		if (dx != 0) {
			double worldX = (center.longitude + 180) / 360 * worldSize + dx;
			longitude = worldX / worldSize * 360 - 180;
		}
		double latitude = center.latitude;
		if (dy != 0) {
			double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, center.latitude));
			double sin = Math.sin(Math.toRadians(lat));
			double worldY = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize + dy;
			latitude = 90 - Math.toDegrees(2 * Math.atan(Math.exp((worldY / worldSize - 0.5) * 2 * Math.PI)));
		}
		return new GeoPoint(latitude, longitude);
	}
}
