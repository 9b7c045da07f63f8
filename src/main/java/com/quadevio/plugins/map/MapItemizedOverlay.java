/*
 * Shows map markers with pop-up balloons and reports balloon opening and closing to the web view's
 * MapKit JavaScript. Items live in a local list, and each change to it is followed by populate(),
 * which makes the base overlay call size() and createItem() to rebuild its items. The popup name
 * from the default item picks which balloon view class is built, and hideBalloon and onBalloonOpen
 * push the selected item's id, or -1, to JavaScript.
 */
package com.quadevio.plugins.map;

import android.graphics.drawable.Drawable;

import com.quadevio.plugins.map.popups.DetallePopup;
import com.quadevio.plugins.map.popups.RutaPopup;
import com.quadevio.plugins.map.popups.UbicacionPopup;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

import java.util.ArrayList;

import org.apache.cordova.CordovaPlugin;

public class MapItemizedOverlay<Item extends MapOverlayItem> extends
		BalloonItemizedOverlay<Item>
{
	private static String log_tag = "mapKitPlugin";

	private String popup;
	private ArrayList<Item> overlays = new ArrayList<Item>();

	private CordovaPlugin phonegapActivity;

	public MapItemizedOverlay(Item default_item, MapView mapView,CordovaPlugin ctx)
	{
		// The marker is anchored at its bottom centre, and the balloon is raised by the marker's
		// height so it sits above the pin.
		super(boundCenterBottom(default_item.getMarker(0)), mapView);
		phonegapActivity = ctx;
		
		setBalloonBottomOffset(default_item.getMarker(0).getIntrinsicHeight());
		this.setShowClose(false);
		this.setShowDisclosure(false);
		
		popup = default_item.getPopup();
	}

	public CordovaPlugin getPhonegapActivity()
	{
		return phonegapActivity;
	}

	@Override
	protected BalloonOverlayView<Item> createBalloonOverlayView()
	{
		// A null or unrecognised popup name falls back to the library's default balloon view.
		if (popup != null)
		{
			if (popup.equalsIgnoreCase("popup_detalle"))
			{
				return new DetallePopup(getMapView().getContext(),
						getBalloonBottomOffset(), this);
			}
			else if (popup.equalsIgnoreCase("popup_ruta"))
			{
				return new RutaPopup(getMapView().getContext(),
						getBalloonBottomOffset(), this);
			}
			else if (popup.equalsIgnoreCase("popup_ubicacion"))
			{
				return new UbicacionPopup(getMapView()
						.getContext(), getBalloonBottomOffset(), this);
			}
		}

		return super.createBalloonOverlayView();
	}

	@Override
	protected int getIndexToDraw(int drawingOrder)
	{
		// Returning the drawing order unchanged draws items in list order, so later items appear
		// on top.
		return drawingOrder;
	}

	public void addOverlays(ArrayList<Item> overlays)
	{
		this.overlays.addAll(overlays);
		populate();
		// The location popup is opened right away on the first item
		if ("popup_ubicacion".equals(popup))
			this.onTap(0);
	}

	public void addOverlay(Item overlay)
	{
		this.overlays.add(overlay);
		populate();
		// As in addOverlays, the name must match exactly here, while createBalloonOverlayView
		// ignores case.
		if ("popup_ubicacion".equals(popup))
			this.onTap(0);
	}

	@Override
	protected Item createItem(int i)
	{
		Item item = overlays.get(i);
		// Only the state-0 marker is read and re-anchored at the bottom centre before the item
		// goes to the base overlay.
		Drawable marker = item.getMarker(0);
		if (marker != null)
			item.setMarker(boundCenterBottom(marker));
		return item;
	}

	/**
	 * Linear search that returns the first item whose id matches, or null when none does.
	 */
	public Item get(String id)
	{
		Item g = null;
		for (Item overlay : overlays)
		{
			if (overlay.getId().equals(id))
			{
				g = overlay;
				break;
			}
		}
		return g;
	}

	public void clear()
	{
		// Balloons are hidden before the list is emptied so no open balloon refers to a removed
		// index.
		hideAllBalloons();
		overlays.clear();
		populate();
	}

	@Override
	public int size()
	{
		return overlays.size();
	}

	@Override
	public void hideBalloon()
	{
		super.hideBalloon();
		// The -1 tells the JavaScript side that no annotation is selected.
		phonegapActivity.webView
				.sendJavascript("MapKit.prototype._isAnyAnnotationSelectedPhonegapResult(-1);");
	}

	@Override
	protected void onBalloonOpen(int i)
	{
		Item item = overlays.get(i);

		// The id is written into the call unquoted, so JavaScript reads it as an expression such
		// as a number.
		phonegapActivity.webView
				.sendJavascript("MapKit.prototype._isAnyAnnotationSelectedPhonegapResult("
						+ item.getId() + ");");
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView)
	{
		boolean hitAny = super.onTap(p, mapView);

		// A tap on empty map while an item has focus closes its balloon, which also sends -1
		// through hideBalloon.
		if (!hitAny)
		{
			if (getFocus() != null)
			{
				hideBalloon();
			}
		}
		return hitAny;
	}

}
