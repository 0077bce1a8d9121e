// Stand-in for Google Play services and the Google Maps API (not served by any registry): only what VetMapa calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A view showing a {@link GoogleMap}. It draws only a plain background; a single tap is passed to
 * the map, which finds the marker or point under it. The owner forwards its lifecycle calls.
 */
public class MapView extends FrameLayout {
	private static final int BACKGROUND_COLOR = 0xFFE9E5DC;

	private GoogleMap map;
	private final GestureDetector tapDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent event) {
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			if (map != null) {
				map.onTap(event.getX(), event.getY());
			}
			return true;
		}
	});

	{
		// each tap counts on its own: a quick second tap is not taken as a double tap
		tapDetector.setOnDoubleTapListener(null);
	}

	/**
	 * @param context the context
	 */
	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	/**
	 * Used when inflated from XML.
	 *
	 * @param context the context
	 * @param attrs the XML attributes
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	/**
	 * Creates the map; call before {@link #getMap()}.
	 *
	 * @param savedInstanceState ignored
	 */
	public void onCreate(Bundle savedInstanceState) {
		if (map == null) {
			map = new GoogleMap(this);
		}
	}

	/** Does nothing. */
	public void onResume() {
	}

	/** Does nothing. */
	public void onPause() {
	}

	/**
	 * Does nothing.
	 *
	 * @param outState ignored
	 */
	public void onSaveInstanceState(Bundle outState) {
	}

	/** Does nothing. */
	public void onLowMemory() {
	}

	/** Does nothing. */
	public void onDestroy() {
	}

	/**
	 * @return the map, or null before {@link #onCreate(Bundle)}
	 */
	public GoogleMap getMap() {
		return map;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND_COLOR);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only single taps are handled, so dragging or pinching never moves the camera, as it
		// would on the real map.
		tapDetector.onTouchEvent(event);
		return true;
	}
}
