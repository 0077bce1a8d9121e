/*
 * Holds one dated version of a layer: its mark styles, its placemarks, a key, and an interval of
 * validity from validFrom to validTo. It travels between Android components as a Parcelable,
 * written and read field by field in one fixed order. isValid answers whether that interval
 * overlaps a requested one. It treats a null end on either side as open-ended and counts intervals
 * that only touch as overlapping.
 */
package eu.calsato.vetmapa.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

import org.joda.time.DateMidnight;
import org.joda.time.Interval;

public class HistoricalLayer implements Parcelable {

	public static final Parcelable.Creator<HistoricalLayer> CREATOR = new Parcelable.Creator<HistoricalLayer>() {

		@Override
		public HistoricalLayer[] newArray(final int size) {
			return new HistoricalLayer[size];
		}

		@Override
		public HistoricalLayer createFromParcel(final Parcel source) {
			return new HistoricalLayer(source);
		}
	};

	/**
	 * Both lists start empty so the Parcel constructor can fill them in place with readTypedList.
	 */
	private ArrayList<MarkStyle> styles = new ArrayList<MarkStyle>();
	private ArrayList<Placemark> placemarks = new ArrayList<Placemark>();

	// from
	private DateMidnight validFrom;

	// to
	private DateMidnight validTo;
	
	private String key;

	public HistoricalLayer() {

	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side without the
	 * other misreads every later field.
	 */
	public HistoricalLayer(final Parcel source) {
		source.readTypedList(this.styles, MarkStyle.CREATOR);
		source.readTypedList(this.placemarks, Placemark.CREATOR);
		this.validFrom = (DateMidnight) source.readSerializable();
		this.validTo = (DateMidnight) source.readSerializable();
		this.key = source.readString();
	}

	public DateMidnight getValidFrom() {
		return this.validFrom;
	}

	public void setValidFrom(final DateMidnight validFrom) {
		this.validFrom = validFrom;
	}

	public DateMidnight getValidTo() {
		return this.validTo;
	}

	public void setValidTo(final DateMidnight validTo) {
		this.validTo = validTo;
	}

	public ArrayList<MarkStyle> getStyles() {
		return this.styles;
	}

	public ArrayList<Placemark> getPlacemarks() {
		return this.placemarks;
	}

	public void setStyles(final ArrayList<MarkStyle> styles) {
		this.styles = styles;
	}

	public void setPlacemarks(final ArrayList<Placemark> placemarks) {
		this.placemarks = placemarks;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return this.key;
	}

	/**
	 * @param key
	 *            the key to set
	 */
	public void setKey(final String key) {
		this.key = key;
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

		dest.writeTypedList(this.styles);
		dest.writeTypedList(this.placemarks);
		dest.writeSerializable(this.validFrom);
		dest.writeSerializable(this.validTo);
		dest.writeString(this.key);

	}

	// vrati true, pokud se platnost vrstvy prekryva s danym intervalem
	public boolean isValid(final DateMidnight start, final DateMidnight end) {
		boolean result = false;

		try {

			long endMillis;
			// A null end leaves the requested range open toward the future by using
			// Long.MAX_VALUE.
			if (end == null) {
				endMillis = Long.MAX_VALUE;
			} else {
				endMillis = end.getMillis();
			}

			long validToMillis;
			if (this.validTo != null) {
				validToMillis = this.validTo.getMillis();
			} else {
				validToMillis = Long.MAX_VALUE;
			}

			// Joda Interval throws IllegalArgumentException when an end precedes its start, so a
			// reversed range makes isValid return false. start and validFrom must not be null;
			// the NullPointerException that would follow is not caught.
			final Interval inter1 = new Interval(start.getMillis(), endMillis);
			final Interval inter2 = new Interval(this.validFrom.getMillis(), validToMillis);

			if (this.intersects(inter1, inter2)) {
				result = true;
			}
		} catch (final IllegalArgumentException e) {
			// A reversed interval lands here; the layer's own bounds are logged and result stays
			// false.
			Log.e("validity", "layer validity  start " + this.validFrom);
			Log.e("validity", "layer validity  end " + this.validTo);
		}

		return result;

	}

	/**
	 * Sorts the two intervals by start and overlaps them when the later one begins no later than
	 * the earlier one ends, so touching ends count. Example: [100, 200] and [150, 300] give 150 <=
	 * 200, true; [100, 200] and [200, 300] also give true; [100, 200] and [250, 300] give false.
	 */
	private boolean intersects(final Interval i1, final Interval i2) {
		// With equal starts i2 is taken as the earlier one, and the check is then trivially true.
		final Interval smallerInterval = i1.getStart().isBefore(i2.getStart()) ? i1 : i2;
		final Interval biggerInterval = (i1.equals(smallerInterval)) ? i2 : i1;
		final long smallerEnd = smallerInterval.getEndMillis();
		final long biggerStart = biggerInterval.getStartMillis();
		return (biggerStart <= smallerEnd);
	}

}
