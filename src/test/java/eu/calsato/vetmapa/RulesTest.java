/*
 * Checks the rules behind map taps, history validity and colours, with no files or server
 * involved. It covers Placemark.containsPoint online and offline, HistoricalLayer.isValid over a
 * date interval, and the ColorUtils conversions between KML and Android colours. The helpers build
 * a square ring and a point placemark from plain degrees.
 */
package eu.calsato.vetmapa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eu.calsato.vetmapa.entity.HistoricalLayer;
import eu.calsato.vetmapa.entity.Placemark;
import eu.calsato.vetmapa.utils.ColorUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.DateMidnight;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.GeoPoint;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules that the map and the taps rest on: hit tests, validity and colours.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * The corners go east, then north, then west from the south-west corner, with size in degrees.
	 * The first corner is not repeated, so the hit test has to close the ring itself.
	 */
	private static ArrayList<GeoPoint> square(double south, double west, double size) {
		return new ArrayList<GeoPoint>(Arrays.asList(new GeoPoint(south, west), new GeoPoint(south, west + size),
				new GeoPoint(south + size, west + size), new GeoPoint(south + size, west)));
	}

	private static Placemark marker(double latitude, double longitude) {
		Placemark placemark = new Placemark();
		placemark.setPoint(new GeoPoint(latitude, longitude));
		return placemark;
	}

	@Test
	public void onlineHitsArePolygonsAndExactMarkers() {
		// Two separate outer rings on one placemark: a tap in either square hits, and a tap in the
		// gap between them does not.
		Placemark multi = new Placemark();
		multi.addOuterBounds(square(50.0, 14.0, 0.1));
		multi.addOuterBounds(square(49.0, 16.0, 0.1));
		assertTrue(multi.containsPoint(new GeoPoint(50.05, 14.05), false, 10));
		assertTrue(multi.containsPoint(new GeoPoint(49.05, 16.05), false, 10));
		assertFalse(multi.containsPoint(new GeoPoint(49.5, 15.0), false, 10));

		Placemark point = marker(50.0, 14.0);
		// Online, a marker is hit only very near its point at zoom 10. A tap 0.00005 degrees off
		// in both directions hits; one 0.0002 degrees north misses.
		assertTrue(point.containsPoint(new GeoPoint(50.00005, 13.99995), false, 10));
		assertFalse(point.containsPoint(new GeoPoint(50.0002, 14.0), false, 10));
	}

	@Test
	public void offlineHitsCoverTheMarkerHeightNorthOfThePoint() {
		Placemark point = marker(50.0, 14.0);
		// at zoom 10 the 45 px marker is about 4.4 km high
		assertTrue(point.containsPoint(new GeoPoint(50.03, 14.0), true, 10));
		// At 0.05 degrees north (about 5.6 km) the tap lies beyond the marker, while 0.03 degrees
		// (about 3.3 km) hit. A point 0.01 degrees south misses because the area reaches only
		// north of the point.
		assertFalse(point.containsPoint(new GeoPoint(50.05, 14.0), true, 10));
		assertFalse(point.containsPoint(new GeoPoint(49.99, 14.0), true, 10));

		Placemark polygon = new Placemark();
		polygon.addOuterBounds(square(50.0, 14.0, 0.1));
		assertTrue(polygon.containsPoint(new GeoPoint(50.05, 14.05), true, 10));
		// outside the polygon, 7.8 km north of its centre: the centre's marker reaches it at zoom 8 only
		assertTrue(polygon.containsPoint(new GeoPoint(50.12, 14.05), true, 8));
		// The tap is 0.07 degrees north of the centre at 50.05. Two zoom levels out, the marker
		// covers four times the ground, about 17.6 km, which reaches it; at zoom 10 it does not.
		assertFalse(polygon.containsPoint(new GeoPoint(50.12, 14.05), true, 10));
	}

	private static HistoricalLayer item(DateMidnight from, DateMidnight to) {
		HistoricalLayer item = new HistoricalLayer();
		item.setValidFrom(from);
		item.setValidTo(to);
		return item;
	}

	@Test
	public void historyItemIsValidWhenItOverlapsTheInterval() {
		// An item counts when it overlaps the asked interval, with both ends inclusive. Ending on
		// the day the interval starts still counts, and a day earlier does not. A null interval
		// end leaves the interval open, and a reversed interval never matches. An item with no end
		// stays valid however late the interval is.
		HistoricalLayer spring = item(new DateMidnight(2024, 3, 1), new DateMidnight(2024, 6, 30));
		assertTrue(spring.isValid(new DateMidnight(2024, 6, 1), new DateMidnight(2024, 7, 31)));
		assertTrue(spring.isValid(new DateMidnight(2024, 6, 30), new DateMidnight(2024, 7, 31)));
		assertTrue(spring.isValid(new DateMidnight(2024, 1, 1), null));
		assertFalse(spring.isValid(new DateMidnight(2024, 7, 1), new DateMidnight(2024, 7, 31)));
		assertFalse(spring.isValid(new DateMidnight(2024, 5, 1), new DateMidnight(2024, 4, 1)));
		assertFalse(item(new DateMidnight(2020, 1, 1), new DateMidnight(2020, 6, 30)).isValid(new DateMidnight(), null));
		assertTrue(item(new DateMidnight(2025, 1, 1), null).isValid(new DateMidnight(2030, 1, 1), new DateMidnight(2030, 2, 1)));
	}

	@Test
	public void kmlColoursBecomeAndroidColours() {
		// Eight hex digits are read as ARGB, and six digits get the opaque alpha ff. Null, blank,
		// a non-hex digit or a five-digit string all give 0.
		assertEquals(0x7fff0000, ColorUtils.stringToColor("7fff0000"));
		assertEquals(0xff00ff00, ColorUtils.stringToColor("00ff00"));
		assertEquals(0, ColorUtils.stringToColor(null));
		assertEquals(0, ColorUtils.stringToColor(" "));
		assertEquals(0, ColorUtils.stringToColor("zz00ff00"));
		assertEquals(0, ColorUtils.stringToColor("ff00f"));
		// ABGRtoARGB swaps the blue and red bytes of an eight-digit string and returns a six-digit
		// string unchanged.
		assertEquals("7fff0000", ColorUtils.ABGRtoARGB("7f0000ff"));
		assertEquals("ff00ff", ColorUtils.ABGRtoARGB("ff00ff"));
		// Keeps the RGB part and forces the alpha to ff.
		assertEquals(0xffff0000, ColorUtils.colorToNontransparentColor(0x7fff0000));
	}
}
