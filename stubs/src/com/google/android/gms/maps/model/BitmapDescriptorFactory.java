// Stand-in for Google Play services and the Google Maps API (not served by any registry): only what VetMapa calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import java.util.Objects;

/**
 * Makes {@link BitmapDescriptor}s.
 */
public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	/**
	 * @param bitmap the image
	 * @return a descriptor holding the image
	 */
	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(Objects.requireNonNull(bitmap, "bitmap"));
	}
}
