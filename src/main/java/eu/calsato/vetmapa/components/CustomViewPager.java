/*
 * Extends the support ViewPager so swiping can be switched off on chosen pages: both touch hooks
 * compare the current item with the stored page indexes and refuse the event on a match, and on
 * any other page the ViewPager handles it as usual.
 */
package eu.calsato.vetmapa.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

	private int[] disabled = new int[] {};

	public CustomViewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.view.ViewPager#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		for (final int i : disabled) {
			if (this.getCurrentItem() == i) {
				return false;
			}
		}
		return super.onTouchEvent(event);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.view.ViewPager#onInterceptTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		for (final int i : disabled) {
			if (this.getCurrentItem() == i) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(event);
	}

	/**
	 * The array is stored as given, so it must not be null; an empty array enables paging on every
	 * page.
	 */
	public void setPagesWithDisabledPaging(final int[] disabled) {
		this.disabled = disabled;
	}
}
