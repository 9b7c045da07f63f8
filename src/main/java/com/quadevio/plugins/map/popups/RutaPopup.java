/*
 * Balloon popup for route stops that shows the item's title, snippet and an optional logo.
 * setupView inflates the route layout and caches the views and the logo drawable. setBalloonData
 * fills them each time the balloon shows, driven by the tipoCentro key of the item's extra data.
 */
package com.quadevio.plugins.map.popups;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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

import org.json.JSONObject;

public class RutaPopup<Item extends MapOverlayItem> extends
		BalloonOverlayView<Item> {
	private static String log_tag = "mapKitPlugin";

	private TextView textTitle;
	private TextView textSnippet;
	private ImageView imageLogo;

	private Drawable drawableCentroSanitas;

	private MapItemizedOverlay<Item> mapItemizedOverlay;

	public RutaPopup(Context context, int balloonBottomOffset,
			MapItemizedOverlay<Item> mapItemizedOverlay) {
		super(context, balloonBottomOffset);
		this.mapItemizedOverlay = mapItemizedOverlay;
	}

	@Override
	protected void setupView(Context context, final ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.popup_ruta, parent);

		Resources resources = context.getResources();

		drawableCentroSanitas = resources.getDrawable(R.drawable.centro_sanitas);

		imageLogo = (ImageView) v.findViewById(R.id.imageLogo);
		textTitle = (TextView) v.findViewById(R.id.textTitle);
		textSnippet = (TextView) v.findViewById(R.id.textSnippet);
	}

	/**
	 * Missing extra data or a missing tipoCentro key both leave tipoCentro empty, so the logo is
	 * hidden.
	 */
	@Override
	protected void setBalloonData(MapOverlayItem item, ViewGroup parent) {
		String tipoCentro = "";

		JSONObject extra_data = item.getExtra_data();

		if (extra_data == null) {
			Log.e(log_tag, "RutaPopup.show(): extra_data is null");
		} else {
			tipoCentro = extra_data.optString("tipoCentro");
		}

		textTitle.setText(item.getTitle());
		textSnippet.setText(item.getSnippet());

		// Only this one tipoCentro value shows the logo. Any other value, including the empty
		// default, sets the logo to GONE so it takes no space.
		if (tipoCentro.equals("centro_sanitas")) {
			imageLogo.setImageDrawable(drawableCentroSanitas);
			imageLogo.setVisibility(View.VISIBLE);
		} else {
			imageLogo.setVisibility(View.GONE);
		}
	}
}
