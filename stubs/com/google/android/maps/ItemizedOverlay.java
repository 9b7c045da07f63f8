package com.google.android.maps;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps v1: a list of items with markers. populate() reads the items from
 * size() and createItem(); a tap on an item's marker calls onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();
	private Item focus;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Bounds the marker so that the middle of its bottom edge is on the point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++)
			items.add(createItem(i));
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	protected int getIndexToDraw(int drawingOrder) {
		return drawingOrder;
	}

	public Item getFocus() {
		return focus;
	}

	public void setFocus(Item item) {
		focus = item;
	}

	protected boolean onTap(int index) {
		return false;
	}

	/** The topmost item whose marker holds the tapped pixel gets the tap. */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		for (int i = items.size() - 1; i >= 0; i--) {
			int index = getIndexToDraw(i);
			Item item = items.get(index);
			Drawable marker = item.getMarker(0) != null ? item.getMarker(0) : defaultMarker;
			Point at = projection.toPixels(item.getPoint(), null);
			Rect bounds = marker.getBounds();
			int x = tap.x - at.x;
			int y = tap.y - at.y;
			if (x >= bounds.left && x <= bounds.right && y >= bounds.top && y <= bounds.bottom)
				return onTap(index);
		}
		return false;
	}
}
