/*
 * Map marker that adds an id, a pin image name, a popup name and a JSON object of extra data to
 * the position, title and snippet of its base class. The popups read the id and the extra data to
 * fill their views.
 */
package com.quadevio.plugins.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import org.json.JSONObject;

public class MapOverlayItem extends OverlayItem {

	private String id;
	private String pin_image;
	private String popup;

	/**
	 * May be null, and every popup checks for that before reading keys.
	 */
	private JSONObject extra_data;

	public MapOverlayItem(GeoPoint point, String title, String snippet,
			String id, String pin_image, String popup, JSONObject extra_data) {
		super(point, title, snippet);
		this.id = id;
		this.pin_image = pin_image;
		this.popup = popup;
		this.extra_data = extra_data;
	}

	@Override
	public Drawable getMarker(int stateBitset) {

		return super.getMarker(stateBitset);
	}

	public String getId() {
		return this.id;
	}

	public String getPin_image() {
		return pin_image;
	}

	public String getPopup() {
		return popup;
	}

	public JSONObject getExtra_data() {
		return extra_data;
	}

}
