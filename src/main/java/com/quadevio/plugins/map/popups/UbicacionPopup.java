/*
 * Balloon popup for a location, with a star button that toggles its favorite state. setBalloonData
 * shows the title, the snippet and the star matching the isFavorite flag in the item's extra data.
 * A click flips that flag in the same JSON object, updates the star, reports the focused item's id
 * to the web view's JavaScript and hides the balloon.
 */
package com.quadevio.plugins.map.popups;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadevio.plugins.map.MapItemizedOverlay;
import com.quadevio.plugins.map.MapOverlayItem;
import com.bradavik.sanitas.R;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

import org.json.JSONException;
import org.json.JSONObject;

public class UbicacionPopup<Item extends MapOverlayItem> extends
		BalloonOverlayView<Item> {
	private static String log_tag = "mapKitPlugin";

	private TextView textTitle;
	private TextView textSnippet;
	private ImageView buttonDetalle;

	private MapItemizedOverlay<Item> mapItemizedOverlay;

	public UbicacionPopup(Context context, int balloonBottomOffset,
			MapItemizedOverlay<Item> mapItemizedOverlay) {
		super(context, balloonBottomOffset);
		this.mapItemizedOverlay = mapItemizedOverlay;
	}

	@Override
	protected void setupView(Context context, final ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.popup_ubicacion, parent);

		buttonDetalle = (ImageView) v.findViewById(R.id.buttonDetalle);
		textTitle = (TextView) v.findViewById(R.id.textTitle);
		textSnippet = (TextView) v.findViewById(R.id.textSnippet);

		buttonDetalle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final Item item = mapItemizedOverlay.getFocus();
				JSONObject extra_data = item.getExtra_data();
				boolean isFavorite = false;

				if (extra_data == null) {
					Log.e(log_tag, "extra_data is null");
				} else {
					isFavorite = extra_data.optBoolean("isFavorite");
				}

				// The star shows the new state: a false flag switches to ico_estrella, the same
				// icon setBalloonData uses for a favorite.
				if (!isFavorite) {
					buttonDetalle.setImageResource(R.drawable.ico_estrella);
				} else {
					buttonDetalle.setImageResource(R.drawable.ico_estrella_off);
				}

				// The flag is written back into the shared extra data so the next setBalloonData
				// shows the toggled state. With no extra data nothing is kept, and the next show
				// starts unfavorited again.
				if (extra_data != null) {
					try {
						extra_data.put("isFavorite", !isFavorite);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				mapItemizedOverlay.getPhonegapActivity().webView
						.sendJavascript("MapKit.prototype._popupActionClick("
								+ toJavascriptId(item.getId()) + ");");

				mapItemizedOverlay.hideBalloon();
			}
		});

	}

	/**
	 * Renders the id as a JavaScript literal: numeric text stays bare, null becomes null, and
	 * other text is JSON-quoted.
	 */
	private static String toJavascriptId(String id) {
		if (id == null) {
			return "null";
		}
		if (id.matches("-?\\d+(\\.\\d+)?")) {
			return id;
		}
		return JSONObject.quote(id);
	}

	@Override
	protected void setBalloonData(MapOverlayItem item, ViewGroup parent) {
		boolean isFavorite = false;

		JSONObject extra_data = item.getExtra_data();

		if (extra_data == null) {
			Log.e(log_tag, "extra_data is null");
		} else {
			isFavorite = extra_data.optBoolean("isFavorite");
		}

		textTitle.setText(item.getTitle());
		textSnippet.setText(item.getSnippet());

		if (isFavorite) {
			buttonDetalle.setImageResource(R.drawable.ico_estrella);
		} else {
			buttonDetalle.setImageResource(R.drawable.ico_estrella_off);
		}

		// Makes the balloon itself visible once its content is filled.
		setVisibility(View.VISIBLE);
	}
}
