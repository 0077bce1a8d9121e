/*
 * Represents one map feature that is either a single point marker or one or more polygon rings,
 * with a name, a style and a style string. Its main job is hit-testing: containsPoint picks a test
 * by whether point is set and whether the map is offline. Online it uses an exact point match or
 * ray casting, and offline it adds a distance check in kilometres derived from the zoom. The
 * polygon center and the circle radius are computed lazily and cached in fields that are not
 * parcelled.
 */
package eu.calsato.vetmapa.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

import org.mapsforge.core.model.GeoPoint;

public class Placemark implements Parcelable {

	private String name;
	private String styleString;
	private MarkStyle style;
	/**
	 * When non-null the placemark is treated as a marker by containsPoint; otherwise the polygon
	 * rings are tested.
	 */
	private GeoPoint point;
	// kazdy seznam zde je jeden polygon z multipolygonu atd - celkem mohu mit ve stejnem placemarku vice polygonu
	private ArrayList<ArrayList<GeoPoint>> mPolygonList;
	private GeoPoint center; //cache for polygon center
	private Double longestDistance = null;

	/**
	 * Marker icon size in pixels; only MARKER_HEIGHT enters the tests below, as the reach of the
	 * offline distance check.
	 */
	private static final int MARKER_WIDTH = 30;
	private static final int MARKER_HEIGHT = 45; // v pixelech

	private static final int EARTH_CIRCUMFERENCE = 40075;

	private static final int CZ_LAT = 50;

	private static final double CZ_LAT_RAD = Math.toRadians(CZ_LAT);

	/**
	 * Tolerance in degrees for pointsEqual on both latitude and longitude.
	 */
	private static final double EPSILON = 0.0001;

	public static final Parcelable.Creator<Placemark> CREATOR = new Parcelable.Creator<Placemark>() {

		@Override
		public Placemark[] newArray(final int size) {
			return new Placemark[size];
		}

		@Override
		public Placemark createFromParcel(final Parcel source) {
			return new Placemark(source);
		}
	};

	public Placemark() {
		this.mPolygonList = new ArrayList<ArrayList<GeoPoint>>();
	}

	/**
	 * Reads in writeToParcel's order; center and longestDistance are not parcelled and are
	 * recomputed after unparcelling.
	 */
	public Placemark(final Parcel source) {
		this.name = source.readString();
		this.styleString = source.readString();
		this.style = source.readParcelable(MarkStyle.class.getClassLoader());
		this.mPolygonList = (ArrayList<ArrayList<GeoPoint>>) source.readSerializable();


		this.point = (GeoPoint) source.readSerializable();
	}

	/**
	 *
	 * @param name
	 * @param style
	 * @param polygonList
	 */
	public Placemark(final String name, final MarkStyle style, final ArrayList<ArrayList<GeoPoint>> polygonList) {
		// Leaves point null, so a placemark built here is tested as polygons.
		this.name = name;
		this.style = style;
		this.mPolygonList = polygonList;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @param vName
	 *            the name to set
	 */
	public void setName(final String vName) {
		this.name = vName;
	}

	/**
	 * @return the style
	 */
	public MarkStyle getStyle() {
		return this.style;
	}

	/**
	 * @param vStyle
	 *            the style to set
	 */
	public void setStyle(final MarkStyle vStyle) {
		this.style = vStyle;
	}

	/**
	 * @return the outerBounds
	 */
	public ArrayList<ArrayList<GeoPoint>> getPolygonList() {
		return this.mPolygonList;
	}

	/**
	 * @param newPolyList
	 *            the outerBounds to set
	 */
	public void setPolygonList(final ArrayList<ArrayList<GeoPoint>> newPolyList) {
		this.mPolygonList = newPolyList;
	}

	/**
	 * Appends one ring; the list must already exist, as the no-argument constructor ensures.
	 */
	public void addOuterBounds(final ArrayList<GeoPoint> newBounds) {
		this.mPolygonList.add(newBounds);
	}

	/**
	 * @return the styleString
	 */
	public String getStyleString() {
		return this.styleString;
	}

	/**
	 * @param styleString
	 *            the styleString to set
	 */
	public void setStyleString(final String styleString) {
		this.styleString = styleString;
	}

	/**
	 * @return the point
	 */
	public GeoPoint getPoint() {
		return this.point;
	}

	/**
	 * @param point
	 *            the point to set
	 */
	public void setPoint(final GeoPoint point) {
		this.point = point;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Placemark [name=" + this.name + ", style=" + this.style + ", polyList=" + this.mPolygonList + "]";
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(this.name);
		dest.writeString(this.styleString);
		dest.writeParcelable(this.style, 0);
		dest.writeSerializable(this.mPolygonList);
		dest.writeSerializable(this.point);
	}

	// pro offline mapu se pouziva odlisny hledaci algoritmus nez pro online mapu
	public boolean containsPoint(final GeoPoint pointToTest, final boolean offline, final int zoom) {
		// Four cases: an offline marker uses a distance check north of the point, and an offline
		// polygon uses the rings, then a distance check north of the center. An online marker
		// needs a near-exact coordinate match, and an online polygon uses the rings only.
		return offline ? (this.getPoint() != null ? this.containsPointInOSMMarker(pointToTest, zoom) : this.containsPointInOSMPolygon(pointToTest, zoom)) : (this.getPoint() != null ? this.containsPointInMarker(pointToTest)
				: this.containsPointInPolygon(pointToTest));
	}

	private boolean containsPointInOSMPolygon(final GeoPoint test, final int zoom) {
		boolean result = false;


		// zkontroluj polygony
		for (final ArrayList<GeoPoint> outerBoundaries : this.mPolygonList) {
			// Ray casting: j trails i by one vertex and starts at the last one, so the closing
			// edge from the last to the first vertex is also tested.
			for (int i = 0, j = outerBoundaries.size() - 1; i < outerBoundaries.size(); j = i++) {
				// An edge counts when it straddles the test latitude and its crossing longitude is
				// greater than the test longitude; the straddle check guarantees the two latitudes
				// differ, so the division is never by zero.
				if (((outerBoundaries.get(i).latitude > test.latitude) != (outerBoundaries.get(j).latitude > test.latitude)) && (test.longitude <
				                                                                                                                       (((outerBoundaries.get(j).longitude - outerBoundaries.get(i).longitude) * (test.latitude - outerBoundaries.get(i).latitude)) / (outerBoundaries
						                                                                                                                                                                                                                                                               .get(j).latitude - outerBoundaries.get(i).latitude)) + outerBoundaries
						                                                                                                                                                                                                                                                                                                                             .get(i).longitude)) {
					// Each crossing flips inside and outside; an odd count means inside.
					result = !result;
				}
			}
			// Returning on the first inside ring means result is always false when the next ring
			// starts.
			if (result) { // pokud result obsahuje true
				// mam v ramci jednoho polygonu lichy pocet bodu lezici pred testovacim bodem
				return true;
			}
		}

		// zkontroluj placemark jako bod zadaneho tvaru
		final GeoPoint center = this.getCenterPoint();

		final double kmPerPixel = this.getKilometersPerPixel(zoom);

		// Reach of the test in kilometres: at zoom 10, 40075 * cos 50° / 2^18 is about 0.0983 km
		// per pixel, and times 45 that gives about 4.42 km.
		final Double deltaY = MARKER_HEIGHT * kmPerPixel;

		// Only points north of the center qualify; a point at or south of its latitude is rejected
		// whatever its distance.
		if (center.latitude < test.latitude) {

			final Double distance = this.calculateDistance(center.latitude, center.longitude, test.latitude, test.longitude);
			Log.e("placemark distance", "" + distance);
			return distance.compareTo(deltaY) < 1;
		} else {
			return false;
		}
	}

	/**
	 * Uses the circumference at the fixed latitude CZ_LAT rather than the placemark's own
	 * latitude, divided by 2^(zoom + 8), that is 256 * 2^zoom, pixels around the earth.
	 */
	private double getKilometersPerPixel(final int zoom) {
		final double circumference = EARTH_CIRCUMFERENCE * Math.cos(CZ_LAT_RAD);
		return circumference / Math.pow(2, zoom + 8);
	}

	/**
	 * Same northward distance test as the polygon fallback, measured from point; point must be
	 * non-null, which containsPoint ensures.
	 */
	private boolean containsPointInOSMMarker(final GeoPoint test, final int zoom) {
		final double kmPerPixel = this.getKilometersPerPixel(zoom);

		final Double deltaY = MARKER_HEIGHT * kmPerPixel;

		if (this.point.latitude < test.latitude) {

			final Double distance = this.calculateDistance(this.point.latitude, this.point.longitude, test.latitude, test.longitude);
			Log.e("placemark distance", "" + distance);
			return distance.compareTo(deltaY) < 1;
		} else {
			return false;
		}

	}

	/**
	 * Online ring test with no distance fallback; an empty ring list gives false.
	 */
	private boolean containsPointInPolygon(final GeoPoint test) {
		boolean result = false;
		// ray algorithm to determine whether a point is in a polygon
		// zkontroluj polygony
		for (final ArrayList<GeoPoint> outerBoundaries : this.mPolygonList) {
			for (int i = 0, j = outerBoundaries.size() - 1; i < outerBoundaries.size(); j = i++) {
				if (((outerBoundaries.get(i).latitude > test.latitude) != (outerBoundaries.get(j).latitude > test.latitude)) && (test.longitude <
				                                                                                                                       (((outerBoundaries.get(j).longitude - outerBoundaries.get(i).longitude) * (test.latitude - outerBoundaries.get(i).latitude)) / (outerBoundaries
						                                                                                                                                                                                                                                                               .get(j).latitude - outerBoundaries.get(i).latitude)) + outerBoundaries
						                                                                                                                                                                                                                                                                                                                             .get(i).longitude)) {
					result = !result;
				}
			}
			if (result) { // pokud result obsahuje true
				// mam v ramci jednoho polygonu lichy pocet bodu lezici pred testovacim bodem
				return true;
			}
		}

		return false;
	}

	// porovnani testovaneho bodu s bodem markeru
	private boolean containsPointInMarker(final GeoPoint test) {
		// Matches when both coordinates lie strictly within EPSILON of the marker's.
		return this.pointsEqual(test, this.point);
	}

	/*
	 * Metoda pro vypocet stredu polygonu.
	 * Aktualni algoritmus pouziva aritmeticky prumer stredu jednotlivych polygonu.
	 */
	public GeoPoint getCenterPoint() {
		// Computed once and cached, so later changes to the ring list do not update it. Each
		// ring's vertex mean is averaged with the others without weighting, so rings centred at
		// (lat 1, lon 1) and (lat 3, lon 5) give (2, 3). An empty ring or ring list yields NaN.
		if (this.center == null) {
			double centerXSum = 0;
			double centerYSum = 0;
			for (final ArrayList<GeoPoint> poly : this.mPolygonList) {
				double currentXSum = 0;
				double currentYSum = 0;
				for (final GeoPoint vertex : poly) {
					currentXSum += vertex.longitude;
					currentYSum += vertex.latitude;
				}

				centerXSum += currentXSum / poly.size();
				centerYSum += currentYSum / poly.size();
			}
			this.center = new GeoPoint(centerYSum / this.mPolygonList.size(), centerXSum / this.mPolygonList.size());
			return this.center;
		} else {
			return this.center;
		}
	}

	// shoda dvou bodu s toleranci EPSILON
	private boolean pointsEqual(final GeoPoint one, final GeoPoint two) {
		return (one.latitude > two.latitude - EPSILON) && (one.latitude < two.latitude + EPSILON) && (one.longitude > two.longitude - EPSILON) && (one.longitude < two.longitude + EPSILON);
	}

	/**
	 * Treats the placemark as a circle around the center whose radius is the longest
	 * center-to-vertex distance.
	 */
	private boolean containsPointInCircle(final GeoPoint test) {
		// zjistim polomer kruznice - nejdelsi vzdalenost ze stredu k vrcholum
		if (this.longestDistance == null) {
			this.longestDistance = this.calculateLongestDistance();
		}
		// testovany bod musi lezet v kruznici
		final Double distance = this.calculateDistance(this.getCenterPoint().latitude, this.getCenterPoint().longitude, test.latitude, test.longitude);
		return distance.compareTo(this.longestDistance) < 1;
	}

	private Double calculateLongestDistance() {
		Double longest = 0.0;

		for (final ArrayList<GeoPoint> outerBoundaries : this.mPolygonList) {

			for (final GeoPoint p : outerBoundaries) {
				final Double distance = this.calculateDistance(this.getCenterPoint().latitude, this.getCenterPoint().longitude, p.latitude, p.longitude);
				// Replaces longest only when distance is strictly greater; with no vertices the
				// radius stays 0.
				if (distance.compareTo(longest) == 1) {
					longest = distance;
				}
			}
		}

		return longest;
	}

	public Double calculateDistance(final double latA, final double longA, final double latB, final double longB) {
		// Spherical law of cosines: the cosine of the central angle between the two points.
		final double theDistance = (Math.sin(Math.toRadians(latA)) *
		                            Math.sin(Math.toRadians(latB)) + Math.cos(Math.toRadians(latA)) *
		                                                             Math.cos(Math.toRadians(latB)) *
		                                                             Math.cos(Math.toRadians(longA - longB)));

		// Degrees of arc times 69.09 miles per degree times 1.6093 km per mile gives kilometres,
		// so points one degree apart on a meridian come out near 111.2 km.
		return Math.toDegrees(Math.acos(theDistance)) * 69.09 * 1.6093;
	}
}
