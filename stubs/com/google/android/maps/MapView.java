package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps v1's map view: it draws no tiles, but keeps a centre and a zoom level,
 * projects points with the Web Mercator projection, draws its overlays and places child views at
 * the map points of their LayoutParams.
 */
public class MapView extends ViewGroup {

	static final int MAX_ZOOM = 21;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 1;

	public MapView(Context context, AttributeSet attrs) {
		// There is no MapActivity check here; Google Maps v1's MapView throws when its context is
		// not a MapActivity.
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	/** Tiles are not drawn, so the map type changes nothing. */
	public void setSatellite(boolean on) {
	}

	/** No zoom buttons are drawn. */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** There are no tiles to load. */
	public void preLoad() {
	}

	void moveTo(GeoPoint newCenter, int newZoom) {
		center = newCenter;
		zoom = Math.max(1, Math.min(MAX_ZOOM, newZoom));
		requestLayout();
		invalidate();
	}

	static double worldX(int longitudeE6, int zoom) {
		return (longitudeE6 / 1E6 / 360 + 0.5) * (256L << zoom);
	}

	static double worldY(int latitudeE6, int zoom) {
		double sin = Math.sin(Math.toRadians(latitudeE6 / 1E6));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * (256L << zoom);
	}

	public Projection getProjection() {
		return new Projection() {
			@Override
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null)
					out = new Point();
				out.x = (int) Math.round(worldX(in.getLongitudeE6(), zoom) - worldX(center.getLongitudeE6(), zoom) + getWidth() / 2.0);
				out.y = (int) Math.round(worldY(in.getLatitudeE6(), zoom) - worldY(center.getLatitudeE6(), zoom) + getHeight() / 2.0);
				return out;
			}
		};
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : new ArrayList<Overlay>(overlays))
			overlay.draw(canvas, this, false);
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}

	/** Each child stands with its bottom centre on its point. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Projection projection = getProjection();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			Point at = projection.toPixels(((LayoutParams) child.getLayoutParams()).point, null);
			int left = at.x - child.getMeasuredWidth() / 2;
			int top = at.y - child.getMeasuredHeight();
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	/** Places a child at a point of the map, its bottom centre on the point. */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		final GeoPoint point;

		public LayoutParams(int width, int height, GeoPoint point) {
			super(width, height);
			this.point = point;
		}
	}
}
