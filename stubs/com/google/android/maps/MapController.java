package com.google.android.maps;

/**
 * Stand-in for Google Maps v1: moves and zooms its MapView at once.
 */
public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		// Jumps at once, whereas Google Maps v1's animateTo pans the map there in an animation.
		mapView.moveTo(point, mapView.getZoomLevel());
	}

	public int setZoom(int zoomLevel) {
		mapView.moveTo(mapView.getMapCenter(), zoomLevel);
		return mapView.getZoomLevel();
	}

	/** Takes the deepest zoom at which both spans, around the centre, fit in the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int centerLat = mapView.getMapCenter().getLatitudeE6();
		int zoom = MapView.MAX_ZOOM;
		while (zoom > 1 && (MapView.worldX(lonSpanE6, zoom) - MapView.worldX(0, zoom) > mapView.getWidth()
				|| MapView.worldY(centerLat - latSpanE6 / 2, zoom) - MapView.worldY(centerLat + latSpanE6 / 2, zoom) > mapView.getHeight()))
			zoom--;
		mapView.moveTo(mapView.getMapCenter(), zoom);
	}
}
