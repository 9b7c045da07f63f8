/*
 * Balloon popup that shows a map item's title, snippet, optional logo and favorite star, plus a
 * detail button. setupView inflates the layout once and caches the views and drawables.
 * setBalloonData then refills them from the item's extra data each time the balloon is shown.
 * Clicking the button reports the focused item's id to the web view's JavaScript and hides the
 * balloon.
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

public class DetallePopup<Item extends MapOverlayItem> extends
		BalloonOverlayView<Item> {
	private static String log_tag = "mapKitPlugin";

	private TextView textTitle;
	private TextView textSnippet;
	private ImageView buttonDetalle;
	private ImageView imageLogo;
	private ImageView imageFavorite;

	private Drawable drawableFavorite;
	private Drawable drawableFavoriteOff;
	private Drawable drawableCentroSanitas;

	/**
	 * Gives the click handler the focused item, the hosting activity's web view and a way to hide
	 * the balloon.
	 */
	private MapItemizedOverlay<Item> mapItemizedOverlay;

	public DetallePopup(Context context, int balloonBottomOffset,
			MapItemizedOverlay<Item> mapItemizedOverlay) {
		super(context, balloonBottomOffset);
		this.mapItemizedOverlay = mapItemizedOverlay;
	}

	@Override
	protected void setupView(Context context, final ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating into parent attaches the layout to it, and setBalloonData relies on the view
		// fields assigned below.
		View v = inflater.inflate(R.layout.popup_detalle, parent);

		Resources resources = context.getResources();

		imageLogo = (ImageView) v.findViewById(R.id.imageLogo);
		imageFavorite = (ImageView) v.findViewById(R.id.imageFavorite);
		buttonDetalle = (ImageView) v.findViewById(R.id.buttonDetalle);
		textTitle = (TextView) v.findViewById(R.id.textTitle);
		textSnippet = (TextView) v.findViewById(R.id.textSnippet);

		drawableFavorite = resources.getDrawable(R.drawable.ico_estrella);
		drawableFavoriteOff = resources.getDrawable(R.drawable.ico_estrella_off);
		drawableCentroSanitas = resources.getDrawable(R.drawable.centro_sanitas);

		buttonDetalle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The id is turned into a JavaScript literal so the generated call, for example
				// MapKit.prototype._popupActionClick(42);, parses.
				mapItemizedOverlay
						.getPhonegapActivity()
						.webView
						.sendJavascript(
								"MapKit.prototype._popupActionClick("
										+ toJavascriptId(mapItemizedOverlay.getFocus().getId())
										+ ");");

				mapItemizedOverlay.hideBalloon();
			}
		});

	}

	/**
	 * Numbers such as 42 or -3.5 pass through bare and null becomes the literal null. Any other
	 * text, say abc, becomes a quoted, escaped JSON string.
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
		String distanciaTexto = "";
		String tipoCentro = "";
		boolean showFavorite = false;
		boolean isFavorite;

		JSONObject extra_data = item.getExtra_data();
		String snippet = item.getSnippet();

		// Without extra data the defaults keep the distance off and hide both the logo and the
		// star.
		if (extra_data == null) {
			Log.e(log_tag, "DetallePopup.show(): extra_data is null");
		} else {
			distanciaTexto = extra_data.optString("distanciaTexto");
			tipoCentro = extra_data.optString("tipoCentro");
			showFavorite = extra_data.optBoolean("showFavorite");
		}

		// optString yields an empty string for a missing key, so only a real distance is appended:
		// snippet A with distance 2 km shows as A, a tab, then (2 km).
		if (!distanciaTexto.equals("")) {
			snippet += "\t (" + distanciaTexto + ")";
		}

		textTitle.setText(item.getTitle());
		textSnippet.setText(snippet);

		if (tipoCentro.equals("centro_sanitas")) {
			imageLogo.setImageDrawable(drawableCentroSanitas);
			imageLogo.setVisibility(View.VISIBLE);
		} else {
			imageLogo.setVisibility(View.GONE);
		}

		if (showFavorite) {
			// showFavorite can only be true when extra data exists, so this second read never
			// meets a null object.
			isFavorite = item.getExtra_data().optBoolean("isFavorite");

			if (isFavorite) {
				imageFavorite.setImageDrawable(drawableFavorite);
			} else {
				imageFavorite.setImageDrawable(drawableFavoriteOff);
			}
			imageFavorite.setVisibility(View.VISIBLE);

		} else {
			imageFavorite.setVisibility(View.GONE);
		}
	}
}
