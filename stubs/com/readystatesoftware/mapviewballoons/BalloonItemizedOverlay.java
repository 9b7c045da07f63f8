package com.readystatesoftware.mapviewballoons;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

/**
 * Stand-in for the map balloon library (which no registry serves): an ItemizedOverlay that shows a
 * balloon over the tapped item, on the map at the item's point.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private final MapView mapView;
	private BalloonOverlayView<Item> balloonView;
	private int balloonBottomOffset;
	/**
	 * showClose and showDisclosure are never read; the library's balloon shows its close button
	 * and disclosure icon as they say.
	 */
	private boolean showClose = true;
	private boolean showDisclosure = false;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
	}

	public MapView getMapView() {
		return mapView;
	}

	public void setBalloonBottomOffset(int pixels) {
		balloonBottomOffset = pixels;
	}

	public int getBalloonBottomOffset() {
		return balloonBottomOffset;
	}

	public void setShowClose(boolean showClose) {
		this.showClose = showClose;
	}

	public void setShowDisclosure(boolean showDisclosure) {
		this.showDisclosure = showDisclosure;
	}

	protected BalloonOverlayView<Item> createBalloonOverlayView() {
		return new BalloonOverlayView<Item>(getMapView().getContext(), getBalloonBottomOffset());
	}

	protected void onBalloonOpen(int index) {
	}

	/** Focuses the item and shows its balloon on the map at the item. */
	@Override
	protected boolean onTap(int index) {
		Item item = getItem(index);
		setFocus(item);
		if (balloonView == null)
			balloonView = createBalloonOverlayView();
		else
			mapView.removeView(balloonView);
		balloonView.setData(item);
		mapView.addView(balloonView, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, item.getPoint()));
		balloonView.setVisibility(View.VISIBLE);
		onBalloonOpen(index);
		return true;
	}

	public void hideBalloon() {
		hideOwnBalloon();
	}

	/** Hides the balloons of every balloon overlay on this map. */
	public void hideAllBalloons() {
		for (Overlay overlay : mapView.getOverlays())
			if (overlay instanceof BalloonItemizedOverlay)
				((BalloonItemizedOverlay<?>) overlay).hideOwnBalloon();
		hideOwnBalloon();
	}

	private void hideOwnBalloon() {
		if (balloonView != null)
			balloonView.setVisibility(View.GONE);
		setFocus(null);
	}
}
