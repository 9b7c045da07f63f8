package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for Google Maps v1: an item at a point, with a title, a snippet and an optional marker
 * of its own.
 */
public class OverlayItem {

	private final GeoPoint point;
	private final String title;
	private final String snippet;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** The item's own marker, or null when the overlay's default marker applies. */
	public Drawable getMarker(int stateBitset) {
		// stateBitset is ignored; Google Maps v1 applies it to the marker's drawable state.
		return marker;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}
}
