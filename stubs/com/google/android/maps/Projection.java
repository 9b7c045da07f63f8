package com.google.android.maps;

import android.graphics.Point;

/**
 * Stand-in for Google Maps v1: turns a point of the map into pixels of its MapView.
 */
public interface Projection {

	Point toPixels(GeoPoint in, Point out);
}
