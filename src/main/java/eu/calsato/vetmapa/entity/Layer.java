/*
 * Describes one map layer: a title and descriptions, a colour, whether it is shown now and whether
 * it was ever shown, and a list of HistoricalLayer versions. It is Parcelable with a fixed field
 * order. Its identity for equals and hashCode rests on the title alone.
 */
package eu.calsato.vetmapa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Layer implements Parcelable {

	public static final Parcelable.Creator<Layer> CREATOR = new Parcelable.Creator<Layer>() {

		@Override
		public Layer[] newArray(final int size) {
			return new Layer[size];
		}

		@Override
		public Layer createFromParcel(final Parcel source) {
			return new Layer(source);
		}
	};

	private String title;
	private String desc;
	private String longDesc;

	// pri true je vrstva aktualne zobrazena
	private boolean showing = false;

	// pri true byla vrstva jiz nekdy zobrazena, nezavisle na aktualnim zobrazeni či nezobrazeni
	private boolean showed = false;

	// barva vrstvy
	private int color = -1;

	// seznam kvuli historickym vrstvam
	private ArrayList<HistoricalLayer> items = new ArrayList<HistoricalLayer>();

	public Layer() {

	}

	/**
	 * Must read in writeToParcel's order: title, showed, showing, desc, longDesc, color, items.
	 */
	public Layer(final Parcel source) {
		this.title = source.readString();
		// Booleans are carried as ints, and only the value 1 reads back as true.
		this.showed = source.readInt() == 1;
		this.showing = source.readInt() == 1;
		this.desc = source.readString();
		this.longDesc = source.readString();
		this.color = source.readInt();
		// Fills the list created by the field initializer rather than replacing it.
		source.readTypedList(this.items, HistoricalLayer.CREATOR);
	}

	public boolean isShowing() {
		return this.showing;
	}

	public void setShowing(final boolean showing) {
		this.showing = showing;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public boolean wasShowed() {
		return this.showed;
	}

	public void setShowed(final boolean showed) {
		this.showed = showed;
	}

	public String getDesc() {
		return this.desc;
	}

	public void setDesc(final String desc) {
		this.desc = desc;
	}

	public String getLongDesc() {
		return this.longDesc;
	}

	public void setLongDesc(final String longDesc) {
		this.longDesc = longDesc;
	}

	public int getColor() {
		return this.color;
	}

	public ArrayList<HistoricalLayer> getItems() {
		return this.items;
	}

	public void setItems(final ArrayList<HistoricalLayer> items) {
		this.items = items;
	}

	public void setColor(final int color) {
		this.color = color;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(this.title);
		if (this.showed) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
		}
		if (this.showing) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
		}
		dest.writeString(this.desc);
		dest.writeString(this.longDesc);
		dest.writeInt(this.color);
		dest.writeTypedList(this.items);
	}

	/**
	 * Hashes only the title, to match equals; a null title gives 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.title == null) ? 0 : this.title.hashCode());
		return result;
	}

	/**
	 * Two layers are equal when their titles are equal or both null, whatever their colour, flags
	 * or history, so hash-based collections treat same-titled layers as duplicates.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final Layer other = (Layer) obj;
		if (this.title == null) {
			if (other.title != null) {
				return false;
			}
		} else if (!this.title.equals(other.title)) {
			return false;
		}
		return true;
	}

}
