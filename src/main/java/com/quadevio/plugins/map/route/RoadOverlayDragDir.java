/*
 * Draws a route as a chain of straight segments. Each point is projected to pixels and joined to
 * the one before it, so n points give n−1 lines, and an empty or one-point list draws nothing. The
 * paint is blue, 5 px wide and anti-aliased, and is rebuilt on every draw.
 */
package com.quadevio.plugins.map.route;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.List;

/**
 * Route overlay: draws the decoded route points as one line through the map's projection.
 */
public class RoadOverlayDragDir extends Overlay {

	private final List<GeoPoint> points;
	private final MapView mapView;

	public RoadOverlayDragDir(List<GeoPoint> points, MapView mapView) {
		this.points = points;
		this.mapView = mapView;
	}

	@Override
	public void draw(Canvas canvas, MapView mv, boolean shadow) {
		super.draw(canvas, mv, shadow);
		Paint paint = new Paint();
		paint.setColor(Color.BLUE);
		paint.setStrokeWidth(5);
		paint.setAntiAlias(true);

		// The projection comes from the view stored at construction, not from the mv argument.
		Projection projection = mapView.getProjection();
		Point previous = null;
		for (GeoPoint point : points) {
			// Passing null makes toPixels return a new Point each time, so previous still holds
			// the last point and is not overwritten.
			Point current = projection.toPixels(point, null);
			if (previous != null)
				canvas.drawLine(previous.x, previous.y, current.x, current.y, paint);
			previous = current;
		}
	}
}
