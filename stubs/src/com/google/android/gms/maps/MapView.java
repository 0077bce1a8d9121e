// Stand-in for Google Play services and the Google Maps API (not served by any registry): only what VetMapa calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A view showing a {@link GoogleMap}. It draws only a plain background; a single tap is passed to
 * the map, which finds the marker or point under it. The owner forwards its lifecycle calls.
 */
public class MapView extends FrameLayout {
	private static final int BACKGROUND_COLOR = 0xFFE9E5DC;
	private static final float TAP_SLOP = 8f;

	private GoogleMap map;
	private boolean tapPending;
	private float downX;
	private float downY;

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
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				tapPending = true;
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(event.getX() - downX) > TAP_SLOP || Math.abs(event.getY() - downY) > TAP_SLOP) {
					tapPending = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (tapPending && Math.abs(event.getX() - downX) <= TAP_SLOP
						&& Math.abs(event.getY() - downY) <= TAP_SLOP && map != null) {
					map.onTap(event.getX(), event.getY());
				}
				tapPending = false;
				break;
			default:
				// a second finger or a cancel ends the tap
				tapPending = false;
				break;
		}
		return true;
	}
}
