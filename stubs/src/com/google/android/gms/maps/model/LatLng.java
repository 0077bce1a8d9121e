// Stand-in for Google Play services and the Google Maps API (not served by any registry): only what VetMapa calls.
package com.google.android.gms.maps.model;

/**
 * An immutable geographic point in degrees.
 */
public final class LatLng {
	/** Latitude in degrees. */
	public final double latitude;

	/** Longitude in degrees. */
	public final double longitude;

	/**
	 * @param latitude latitude in degrees
	 * @param longitude longitude in degrees
	 */
	public LatLng(double latitude, double longitude) {
		// Stored as given; the real LatLng clamps latitude to -90..90 and wraps longitude into
		// -180..180.
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof LatLng)) {
			return false;
		}
		LatLng other = (LatLng) obj;
		return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
	}

	@Override
	public int hashCode() {
		return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
	}

	@Override
	public String toString() {
		return "LatLng [latitude=" + latitude + ", longitude=" + longitude + "]";
	}
}
