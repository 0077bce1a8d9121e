package eu.calsato.vetmapa.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The drawing style of a placemark. Every value, including sizes and colors, is held as the raw
 * string it was given, with no parsing or checks.
 */
public class MarkStyle implements Parcelable {

	public static final Parcelable.Creator<MarkStyle> CREATOR = new Parcelable.Creator<MarkStyle>() {

		@Override
		public MarkStyle[] newArray(final int size) {
			return new MarkStyle[size];
		}

		@Override
		public MarkStyle createFromParcel(final Parcel source) {
			return new MarkStyle(source);
		}
	};

	private String id;
	private String iconColor;
	private String iconScale;
	private String iconResource;
	private String lineWidth;
	private String lineColor;
	private String polyColor;

	/**
	 * Arguments run in the same order as the fields and the parcel layout.
	 */
	public MarkStyle(final String id, final String iconColor, final String iconScale,
			                 final String iconResource, final String lineWidth, final String lineColor, final String polyColor) {
		this.id = id;
		this.iconColor = iconColor;
		this.iconScale = iconScale;
		this.iconResource = iconResource;
		this.lineWidth = lineWidth;
		this.lineColor = lineColor;
		this.polyColor = polyColor;

	}

	/**
	 * Leaves every field null until the setters fill them in.
	 */
	public MarkStyle() {
	}

	/**
	 * Reads the seven strings in the order writeToParcel writes them. A new field has to go into
	 * both places at the same position.
	 */
	public MarkStyle(final Parcel source) {
		this.id = source.readString();
		this.iconColor = source.readString();
		this.iconScale = source.readString();
		this.iconResource = source.readString();
		this.lineWidth = source.readString();
		this.lineColor = source.readString();
		this.polyColor = source.readString();
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(final String id) {
		this.id = id;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Lists every field, so a Placemark's toString includes its full style.
		return "MarkStyle [id=" + this.id + ", iconColor=" + this.iconColor + ", iconScale=" + this.iconScale + ", iconResource=" + this.iconResource
				       + ", lineWidth=" + this.lineWidth + ", lineColor=" + this.lineColor + ", polyColor=" + this.polyColor + "]";
	}

	/**
	 * @return the iconColor
	 */
	public String getIconColor() {
		return this.iconColor;
	}

	/**
	 * @param iconColor
	 *            the iconColor to set
	 */
	public void setIconColor(final String iconColor) {
		this.iconColor = iconColor;
	}

	/**
	 * @return the iconScale
	 */
	public String getIconScale() {
		return this.iconScale;
	}

	/**
	 * @param iconScale
	 *            the iconScale to set
	 */
	public void setIconScale(final String iconScale) {
		this.iconScale = iconScale;
	}

	/**
	 * @return the iconResource
	 */
	public String getIconResource() {
		return this.iconResource;
	}

	/**
	 * @param iconResource
	 *            the iconResource to set
	 */
	public void setIconResource(final String iconResource) {
		this.iconResource = iconResource;
	}

	/**
	 * @return the lineWidth
	 */
	public String getLineWidth() {
		return this.lineWidth;
	}

	/**
	 * @param lineWidth
	 *            the lineWidth to set
	 */
	public void setLineWidth(final String lineWidth) {
		this.lineWidth = lineWidth;
	}

	/**
	 * @return the lineColor
	 */
	public String getLineColor() {
		return this.lineColor;
	}

	/**
	 * @param lineColor
	 *            the lineColor to set
	 */
	public void setLineColor(final String lineColor) {
		this.lineColor = lineColor;
	}

	/**
	 * @return the polyColor
	 */
	public String getPolyColor() {
		return this.polyColor;
	}

	/**
	 * @param polyColor
	 *            the polyColor to set
	 */
	public void setPolyColor(final String polyColor) {
		this.polyColor = polyColor;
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
		// Null strings are allowed here and are read back as null.
		dest.writeString(this.id);
		dest.writeString(this.iconColor);
		dest.writeString(this.iconScale);
		dest.writeString(this.iconResource);
		dest.writeString(this.lineWidth);
		dest.writeString(this.lineColor);
		dest.writeString(this.polyColor);
	}
}
