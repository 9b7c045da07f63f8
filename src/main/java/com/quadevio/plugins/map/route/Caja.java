/*
 * An immutable pair of horizontal and vertical spans, stored as given, with no check on sign or
 * range.
 */
package com.quadevio.plugins.map.route;

/**
 * Box of map area whose spans, in microdegrees, MapKit.setZoom zooms to.
 */
public class Caja {

	private final int tamanioX;
	private final int tamanioY;

	public Caja(int tamanioX, int tamanioY) {
		this.tamanioX = tamanioX;
		this.tamanioY = tamanioY;
	}

	public int getTamanioX() {
		return tamanioX;
	}

	public int getTamanioY() {
		return tamanioY;
	}
}
