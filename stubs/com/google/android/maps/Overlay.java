package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Stand-in for Google Maps v1: something drawn on a MapView, which draws its overlays in list
 * order.
 */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** A tap at a point of the map; true when this overlay handled it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
