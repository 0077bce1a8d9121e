// Stand-in for the mapsforge 0.3 map library (not served by any registry): only what VetMapa calls.
package org.mapsforge.core.model;

import java.io.Serializable;

/**
 * An immutable geographic point in degrees. Serializable so that lists of points can be parcelled.
 */
public class GeoPoint implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Latitude in degrees. */
	public final double latitude;

	/** Longitude in degrees. */
	public final double longitude;

	/**
	 * @param latitude latitude in degrees
	 * @param longitude longitude in degrees
	 */
	public GeoPoint(double latitude, double longitude) {
		// There is no range check here, unlike mapsforge, which throws IllegalArgumentException
		// for an out-of-range latitude or longitude.
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof GeoPoint)) {
			return false;
		}
		GeoPoint other = (GeoPoint) obj;
		return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
	}

	@Override
	public int hashCode() {
		return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
	}

	@Override
	public String toString() {
		return "GeoPoint [latitude=" + latitude + ", longitude=" + longitude + "]";
	}
}
