package eu.calsato.vetmapa.entity;

import java.io.Serializable;

/**
 * What a detail dialog shows of one tapped placemark: its layer's title and colour, and a detail
 * text.
 */
public class PlacemarkDetailData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String title;
	private final String detail;
	private final int color;

	public PlacemarkDetailData(final String title, final String detail, final int color) {
		this.title = title;
		this.detail = detail;
		this.color = color;
	}

	public String getTitle() {
		return this.title;
	}

	public String getDetail() {
		return this.detail;
	}

	public int getColor() {
		return this.color;
	}
}
