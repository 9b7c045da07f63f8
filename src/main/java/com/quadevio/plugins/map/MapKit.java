/*
 * Embeds a Google Maps MapView in the host ActivityGroup and drives it from Cordova actions that
 * open, show, hide and close the map, add markers and draw a route. execute passes each action to
 * a handler. The handler reads its arguments on the calling thread and posts the view work to the
 * UI thread. It then returns NO_RESULT with the callback kept open, so the posted task can send
 * the real result later. openMap creates the shared map, location overlay and decor view fields,
 * and destroy clears them again, so addItems and showRoute answer with an error until openMap has
 * run.
 */
package com.quadevio.plugins.map;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.quadevio.plugins.map.route.Caja;
import com.quadevio.plugins.map.route.RoadOverlayDragDir;
import com.quadevio.plugins.map.route.RoadProviderDragDir;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.bradavik.sanitas.R;
import com.bradavik.sanitas.SanitasMapActivity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapKit extends CordovaPlugin
{
	/**
	 * Tag used by every log call in this class.
	 */
	private static String log_tag = "mapKitPlugin";

	/**
	 * Set only by openMap and cleared by destroy; addItems, showRoute, openMap and closeMap test
	 * it for null to tell whether a map currently exists.
	 */
	private MapView mapView = null;
	/**
	 * Created on first use by addItems or by showRoute, whichever runs first, and then shared by
	 * both.
	 */
	private MapItemizedOverlay<MapOverlayItem> itemsOverlay = null;
	private MyLocationOverlay myLocationOverlay = null;
	/**
	 * Route drawn by the latest showRoute call, kept so the next call can take the old route off
	 * the map.
	 */
	private RoadOverlayDragDir roadOverlay = null;
	/**
	 * Root view of the map activity's window, which openMap inserts into the group view; the show
	 * and hide actions toggle its visibility.
	 */
	private ViewGroup decorView = null;

	/**
	 * The returned boolean only reports whether the action is known. A NO_RESULT is not sent here
	 * because the handler's UI task sends the final result itself, while errors produced
	 * synchronously, such as "mapView is null", are sent at once.
	 */
	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException
	{
		boolean result = true;
		PluginResult pr = _execute(action, args, callbackContext);

		// getStatus returns an int, so it is compared with the enum ordinals.
		int status = pr.getStatus();
		if (status == Status.INVALID_ACTION.ordinal())
			result = false;
		else if (status != Status.NO_RESULT.ordinal())
			callbackContext.sendPluginResult(pr);

		return result;
	}

	/**
	 * Exceptions thrown while reading arguments or fetching a route on this thread become
	 * JSON_EXCEPTION or an ERROR carrying the message; failures inside the posted UI tasks are
	 * caught and reported by those tasks.
	 */
	private PluginResult _execute(String action, JSONArray args, final CallbackContext callbackContext)
	{
		PluginResult pr;
		try
		{
			if (action.equals("openMap"))
				pr = openMap(args, callbackContext);
			else if (action.equals("closeMap"))
				pr = closeMap(args, callbackContext);
			else if (action.equals("showMap"))
				pr = showMap(args, callbackContext);
			else if (action.equals("hideMap"))
				pr = hideMap(args, callbackContext);
			else if (action.equals("addItems"))
				pr = addItems(args, callbackContext);
			else if (action.equals("showRoute"))
				pr = showRoute(args, callbackContext);
			else
				pr = new PluginResult(Status.INVALID_ACTION);
		}
		catch (JSONException e)
		{
			Log.e(log_tag, "Error en execute", e);
			pr = new PluginResult(Status.JSON_EXCEPTION);
		}
		catch (Exception e)
		{
			Log.e(log_tag, "Error en execute", e);
			pr = new PluginResult(Status.ERROR, e.getMessage());
		}

		return pr;
	}
	
	/**
	 * Stops location and compass updates while the app is paused; the work is posted to the UI
	 * thread like every other overlay change in this class.
	 */
	@Override
	public void onPause(boolean multitasking)
	{
		super.onPause(multitasking);
		cordova.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if (myLocationOverlay != null)
					{
						if (myLocationOverlay.isMyLocationEnabled())
						{
							myLocationOverlay.disableMyLocation();
							myLocationOverlay.disableCompass();
						}
					}
				}
				catch (Exception e)
				{
					Log.e(log_tag, "Error en onPause", e);
				}
			}
		});
		
	}

	/**
	 * Restarts location and compass updates after a pause when a location overlay exists and its
	 * updates are off.
	 */
	@Override
	public void onResume(boolean multitasking)
	{
		super.onResume(multitasking);
		cordova.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if (myLocationOverlay != null)
					{
						if (!myLocationOverlay.isMyLocationEnabled())
						{
							myLocationOverlay.enableMyLocation();
							myLocationOverlay.enableCompass();
						}
					}
				}
				catch (Exception e)
				{
					Log.e(log_tag, "Error en onResume", e);
				}
			}
		});
	}

	/**
	 * Coordinates are integer microdegrees (E6). The bounds start at the opposite extremes, so the
	 * first point replaces all four. Only the first limit points count, with limit clamped to the
	 * list size. Example: latitudes 40000000 and 40100000 give a center latitude of 40050000 and a
	 * latitude span of 100000 × 1.1 = 110000.
	 */
	private static void zoomToPoints(List<MapOverlayItem> pointsList, MapView mv, int limit)
	{
		MapController mapController = mv.getController();

		int minLat = 90000000;
		int maxLat = -90000000;
		int minLon = 180000000;
		int maxLon = -180000000;

		if (limit > pointsList.size())
			limit = pointsList.size();

		// A list of exactly one point is centered at the fixed zoom 18 whatever the limit, since a
		// single point has no span to fit.
		if (pointsList.size() == 1)
		{
			MapOverlayItem item = pointsList.get(0);
			try
			{
				mapController.animateTo(item.getPoint());
			}
			catch (Exception e)
			{
				Log.e(log_tag, "Error en RoadOverlayDragDir", e);
			}
			mapController.setZoom(18);
		}
		else
		{
			for (int i = 0; i < limit; i++)
			{
				MapOverlayItem item = pointsList.get(i);
				GeoPoint point = item.getPoint();
				maxLat = Math.max(maxLat, point.getLatitudeE6());
				minLat = Math.min(minLat, point.getLatitudeE6());
				maxLon = Math.max(maxLon, point.getLongitudeE6());
				minLon = Math.min(minLon, point.getLongitudeE6());
			}

			GeoPoint center = new GeoPoint(((maxLat + minLat) / 2), ((maxLon + minLon) / 2));

			// Spans are widened by 10% so the outermost points are not drawn on the map's edge.
			int spanX = (int) (Math.abs(minLat - maxLat) * 1.1);
			int spanY = (int) (Math.abs(maxLon - minLon) * 1.1);

			try
			{
				mapController.animateTo(center);
			}
			catch (Exception e)
			{
				Log.e(log_tag, "Error en RoadOverlayDragDir", e);
			}
			mapController.zoomToSpan(spanX, spanY);
		}
	}

	/**
	 * A null object yields null, which callers read as "no center given"; lat and lon must be
	 * integers in microdegrees, and a missing key throws JSONException.
	 */
	private static GeoPoint parseGeoPoint(JSONObject json) throws JSONException
	{
		GeoPoint point = null;
		if (json != null)
			point = new GeoPoint(json.getInt("lat"), json.getInt("lon"));
		return point;
	}

	/**
	 * Returns null for a null item. A missing lat or lon becomes 0. A missing title, subTitle, id
	 * or popup falls back to the default item's value, or to "" when there is none. For example, a
	 * default titled "A" gives "A" to every item without a title. pin_image and extra_data never
	 * take defaults.
	 */
	private static MapOverlayItem parseMapOverlayItem(JSONObject item, MapOverlayItem defaultItem, Context context) throws JSONException
	{
		String pin_image;
		String title;
		String subTitle;
		GeoPoint point;
		String id;
		String popup;
		JSONObject extra_data;
		boolean existsDefault = defaultItem != null;
		MapOverlayItem mapOverlayItem = null;

		if (item != null)
		{
			pin_image = item.optString("pin_image", "");
			point = new GeoPoint(item.optInt("lat"), item.optInt("lon"));
			title = item.optString("title", existsDefault ? defaultItem.getTitle() : "");
			subTitle = item.optString("subTitle", existsDefault ? defaultItem.getSnippet() : "");
			id = item.optString("id", existsDefault ? defaultItem.getId() : "");
			popup = item.optString("popup", existsDefault ? defaultItem.getPopup() : "");
			extra_data = item.optJSONObject("extra_data");

			mapOverlayItem = new MapOverlayItem(point, title, subTitle, id, pin_image, popup, extra_data);

			// A marker drawable is set only when pin_image names one; it is found by that name in
			// the drawable resources.
			if (!pin_image.equals(""))
			{
				Resources appR = context.getResources();
				mapOverlayItem.setMarker(appR.getDrawable(appR.getIdentifier(pin_image, "drawable", appR.getString(R.string.rclass))));
			}
		}
		return mapOverlayItem;
	}

	/**
	 * When RMapKit.returnSameDip is set the value passes through unchanged; otherwise dp is scaled
	 * by the display density and truncated, so 10 dp at density 2.0 gives 20 px.
	 */
	private static int dipToPixel(int dp, DisplayMetrics displayMetrics)
	{
		if (!RMapKit.returnSameDip)
		{
			if (dp == 0)
				return 0;
			else
			{
				return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
			}
		}
		else
			return dp;
	}

	/**
	 * Null margins leave the layout untouched; missing keys give a margin of 0. The cast needs the
	 * decor view to carry RelativeLayout parameters, and otherwise throws.
	 */
	private static void setMargins(JSONObject margins, ViewGroup decorView, DisplayMetrics displayMetrics)
	{
		if (margins != null)
		{
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) decorView.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.setMargins(dipToPixel(margins.optInt("left"), displayMetrics), dipToPixel(margins.optInt("top"), displayMetrics), dipToPixel(margins.optInt("right"), displayMetrics), dipToPixel(margins.optInt("bottom"), displayMetrics));
		}
	}

	private static void setZoom(Caja cajaMapa, MapController controller)
	{
		if (cajaMapa != null)
			controller.zoomToSpan(cajaMapa.getTamanioX(), cajaMapa.getTamanioY());
		else
			controller.setZoom(12);
	}

	/**
	 * A failed animation is only logged, so callers still report OK; preLoad runs only when the
	 * animation call did not throw.
	 */
	private static void setCenter(GeoPoint center, MapView mapView)
	{
		if (center != null)
		{
			try
			{
				mapView.getController().animateTo(center);

				// Fuerza la carga del mapa
				mapView.preLoad();
			}
			catch (Exception e)
			{
				Log.e(log_tag, "Error en openMap", e);
			}
		}
	}

	/**
	 * Arguments are an optional center and optional margins. The UI task uses decorView, mapView
	 * and myLocationOverlay, so before openMap its catch block reports an ERROR.
	 */
	private PluginResult showMap(JSONArray args, final CallbackContext callbackContext) throws JSONException
	{
		int i = 0;
		final GeoPoint center = parseGeoPoint(args.optJSONObject(i++));
		final JSONObject margins = args.optJSONObject(i++);

		cordova.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if (decorView.isShown())
						decorView.setVisibility(View.GONE);

					setMargins(margins, decorView, cordova.getActivity().getResources().getDisplayMetrics());
					setCenter(center, mapView);

					if (!myLocationOverlay.isMyLocationEnabled())
					{
						myLocationOverlay.enableMyLocation();
						myLocationOverlay.enableCompass();
					}

					if (!decorView.isShown())
						decorView.setVisibility(View.VISIBLE);

					PluginResult pr = new PluginResult(Status.OK);
					callbackContext.sendPluginResult(pr);
				}
				catch (Exception e)
				{
					Log.e(log_tag, "Error en showMap", e);
					PluginResult pr = new PluginResult(Status.ERROR, e.getMessage());
					callbackContext.sendPluginResult(pr);
				}
			}
		});
		// Keeping the callback open lets the UI task's sendPluginResult reach the JavaScript side
		// after this method has returned.
		PluginResult pr = new PluginResult(Status.NO_RESULT);
		pr.setKeepCallback(true);
		return pr;
	}

	/**
	 * Arguments are an optional center and optional margins. Without a center, the result is sent
	 * at the first location fix as a JSON string of that position. With a center, OK is sent as
	 * soon as the map is centered.
	 */
	private PluginResult openMap(JSONArray args, final CallbackContext callbackContext) throws JSONException
	{
		int i = 0;
		final GeoPoint center = parseGeoPoint(args.optJSONObject(i++));
		final JSONObject margins = args.optJSONObject(i++);

		cordova.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// A null mapView means no map has been created yet or closeMap has cleared it,
					// so the map activity is started under the id "map".
					if (mapView == null)
					{
						// The cast needs the plugin's activity to be hosted inside an
						// ActivityGroup, which owns the group view the map is added to.
						ActivityGroup activityGroup = (ActivityGroup) cordova.getActivity().getParent();
						ViewGroup groupView = (ViewGroup) activityGroup.findViewById(R.id.main);
						Window windowMap = activityGroup.getLocalActivityManager().startActivity("map", new Intent(activityGroup, SanitasMapActivity.class));
						mapView = (MapView) windowMap.findViewById(R.id.mapview);
						mapView.setSatellite(false);
						mapView.setBuiltInZoomControls(true);

						myLocationOverlay = new MyLocationOverlay(mapView.getContext(), mapView);
						mapView.getOverlays().add(myLocationOverlay);
						myLocationOverlay.enableCompass();
						myLocationOverlay.enableMyLocation();

						decorView = (ViewGroup) windowMap.getDecorView();
						groupView.addView(decorView);
						// The map's decor view is added and the view with id centerView is
						// removed, and margins are applied only on this first build; on later
						// calls the margins argument is not used.
						groupView.removeView(groupView.findViewById(R.id.centerView));
						setMargins(margins, decorView, cordova.getActivity().getResources().getDisplayMetrics());
					}
					else
					{
						if (!myLocationOverlay.isMyLocationEnabled())
						{
							myLocationOverlay.enableMyLocation();
							myLocationOverlay.enableCompass();
						}

						if (!decorView.isShown())
							decorView.setVisibility(View.VISIBLE);
					}

					final MapController controller = mapView.getController();
					// The callback stays open until the location overlay reports its first fix.
					if (center == null)
					{
						myLocationOverlay.runOnFirstFix(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									// The fix can arrive after destroy has cleared the overlay
									// field; in that case nothing is sent.
									if (myLocationOverlay != null)
									{
										GeoPoint lcenter = myLocationOverlay.getMyLocation();

										try
										{
											controller.animateTo(lcenter);
										}
										catch (Exception e)
										{
											Log.e(log_tag, "Error en openMap", e);
										}

										// Example result string: {"lat":40000000,"lon":-3000000},
										// in microdegrees.
										JSONObject result = new JSONObject();
										result.put("lat", lcenter.getLatitudeE6());
										result.put("lon", lcenter.getLongitudeE6());

										PluginResult pr = new PluginResult(Status.OK, result.toString());
										callbackContext.sendPluginResult(pr);
									}
								}
								catch (JSONException e)
								{
									Log.e(log_tag, "Error en openMap", e);
									PluginResult pr = new PluginResult(Status.JSON_EXCEPTION);
									callbackContext.sendPluginResult(pr);
								}
								catch (Exception e)
								{
									Log.e(log_tag, "Error en openMap", e);
									PluginResult pr = new PluginResult(Status.ERROR, e.getMessage());
									callbackContext.sendPluginResult(pr);
								}
							}
						});
					}
					else
					{
						setCenter(center, mapView);
						PluginResult pr = new PluginResult(Status.OK);
						callbackContext.sendPluginResult(pr);
					}
				}
				catch (Exception e)
				{
					Log.e(log_tag, "Error en execute", e);
					PluginResult pr = new PluginResult(Status.ERROR, e.getMessage());
					callbackContext.sendPluginResult(pr);
				}
			}
		});
		PluginResult pr = new PluginResult(Status.NO_RESULT);
		pr.setKeepCallback(true);
		return pr;
	}

	/**
	 * Turns off location updates and hides the view while keeping the map and its overlays, so
	 * showMap or openMap can bring it back.
	 */
	private PluginResult hideMap(JSONArray args, final CallbackContext callbackContext)
	{
		cordova.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if (myLocationOverlay.isMyLocationEnabled())
					{
						myLocationOverlay.disableMyLocation();
						myLocationOverlay.disableCompass();
					}

					if (decorView.isShown())
						decorView.setVisibility(View.GONE);

					PluginResult pr = new PluginResult(Status.OK);
					callbackContext.sendPluginResult(pr);
				}
				catch (Exception e)
				{
					Log.e(log_tag, "Error en hideMap", e);
					PluginResult pr = new PluginResult(Status.ERROR, e.getMessage());
					callbackContext.sendPluginResult(pr);
				}
			}
		});
		PluginResult pr = new PluginResult(Status.NO_RESULT);
		pr.setKeepCallback(true);
		return pr;
	}

	/**
	 * When no map exists this still reports OK. Otherwise the map's view and activity are removed,
	 * and destroy clears the fields so a later openMap rebuilds everything.
	 */
	private PluginResult closeMap(JSONArray args, final CallbackContext callbackContext)
	{
		cordova.getActivity().runOnUiThread(new Runnable()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void run()
			{
				try
				{
					if (mapView != null)
					{
						ActivityGroup activityGroup = (ActivityGroup) cordova.getActivity().getParent();
						ViewGroup groupView = (ViewGroup) activityGroup.findViewById(R.id.main);
						groupView.removeView(decorView);
						activityGroup.getLocalActivityManager().destroyActivity("map", true);
						// Quita la actividad del registro interno para poder volver a crearla
						Field mActivitiesField = activityGroup.getLocalActivityManager().getClass().getDeclaredField("mActivities");
						mActivitiesField.setAccessible(true);
						Map<String, Object> mActivities = (Map<String, Object>) mActivitiesField.get(activityGroup.getLocalActivityManager());
						mActivities.remove("map");

						destroy();
					}

					PluginResult pr = new PluginResult(Status.OK);
					callbackContext.sendPluginResult(pr);
				}
				catch (Exception e)
				{
					Log.e(log_tag, "Error en closeMap", e);
					PluginResult pr = new PluginResult(Status.ERROR, e.getMessage());
					callbackContext.sendPluginResult(pr);
				}
			}
		});
		PluginResult pr = new PluginResult(Status.NO_RESULT);
		pr.setKeepCallback(true);
		return pr;
	}

	/**
	 * Arguments are an items array, an optional default item and a clear flag, default false.
	 * Items are parsed on the calling thread, with the default filling missing text fields.
	 * Without clear, the new items are added to those already shown; with clear, an existing
	 * overlay is emptied first.
	 */
	private PluginResult addItems(JSONArray args, final CallbackContext callbackContext) throws JSONException
	{
		int i = 0;
		PluginResult pr;
		final JSONArray items = args.optJSONArray(i++);
		final JSONObject defaultItemJson = args.optJSONObject(i++);
		final boolean clear = args.optBoolean(i++, false);

		if (mapView != null)
		{
			Context context = mapView.getContext();
			MapOverlayItem defaultItem = null;
			if (defaultItemJson != null)
				defaultItem = parseMapOverlayItem(defaultItemJson, null, context);
			
			final ArrayList<MapOverlayItem> listOverlays = new ArrayList<MapOverlayItem>();
			for (int j = 0; j < items.length(); j++)
				listOverlays.add(parseMapOverlayItem(items.getJSONObject(j), defaultItem, context));
			final MapOverlayItem item = defaultItem;

			cordova.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						if (itemsOverlay == null)
						{
							// The default item, which may be null, is handed to the overlay when
							// it is created; later calls do not change it.
							itemsOverlay = new MapItemizedOverlay<MapOverlayItem>(item, mapView, MapKit.this);
							Log.d(log_tag, "setOverlays(listOverlays); ");
							mapView.getOverlays().add(itemsOverlay);
						}
						else if (clear)
						{
							Log.d(log_tag, "remove(itemsOverlay); ");
							itemsOverlay.clear();
						}

						Log.d(log_tag, "addOverlays(listOverlays); ");
						itemsOverlay.addOverlays(listOverlays);

						// Varios items se posiciona el centro, pero un solo item acerca al punto
						if (itemsOverlay.size() == 1)
						{
							MapController mapController = mapView.getController();
							try
							{
								mapController.animateTo(itemsOverlay.getItem(0).getPoint());
								mapView.preLoad();
							}
							catch (Exception e)
							{
								Log.e(log_tag, "Error en RoadOverlayDragDir", e);
							}
						}

						// A positive center_limit in the default item's extra_data narrows the
						// fit, so with 10 items and center_limit 3 only the first three are
						// framed.
						int limit = listOverlays.size();
						if (item != null && item.getExtra_data() != null && item.getExtra_data().optInt("center_limit") > 0)
							limit = item.getExtra_data().optInt("center_limit");
						zoomToPoints(listOverlays, mapView, limit);
						mapView.invalidate();

						PluginResult pr = new PluginResult(Status.OK);
						callbackContext.sendPluginResult(pr);
					}
					catch (Exception e)
					{
						Log.e(log_tag, "Error en addItems", e);
						PluginResult pr = new PluginResult(Status.ERROR, e.getMessage());
						callbackContext.sendPluginResult(pr);
					}
				}
			});
			pr = new PluginResult(Status.NO_RESULT);
			pr.setKeepCallback(true);
		}
		else
		{
			// Sent synchronously by execute, since no UI task was posted.
			Log.e(log_tag, "mapView is null");
			pr = new PluginResult(Status.ERROR, "mapView is null");
		}

		return pr;
	}

	/**
	 * Arguments are an optional start item, a required finish item and an optional route string. A
	 * null start means the current location of the location overlay. An empty route string, which
	 * optString also returns when the value is missing, makes the route be fetched over the
	 * network on this thread before any UI work.
	 */
	private PluginResult showRoute(JSONArray args, final CallbackContext callbackContext) throws JSONException, MalformedURLException, IOException
	{
		PluginResult pr;
		int i = 0;
		if (mapView == null)
		{
			Log.e(log_tag, "mapView is null");
			pr = new PluginResult(Status.ERROR, "mapView is null");
		}
		else
		{
			Context context = mapView.getContext();
			final MapOverlayItem start = parseMapOverlayItem(args.optJSONObject(i++), null, context);
			final MapOverlayItem finish = parseMapOverlayItem(args.optJSONObject(i++), null, context);
			String route = args.optString(i++);

			if (finish == null)
			{
				Log.e(log_tag, "finish no puede ser null");
				pr = new PluginResult(Status.ERROR, "finish no puede ser null");
			}
			else
			{
				GeoPoint lStart = null;
				if (start == null)
					lStart = myLocationOverlay.getMyLocation();
				else
					lStart = start.getPoint();

				// The previous route is captured now so the UI task removes that one, not whatever
				// the field holds when the task runs.
				final RoadOverlayDragDir oldRoadOverlay = roadOverlay;

				if (route.equals(""))
				{
					String url = RoadProviderDragDir.getUrl(lStart, finish.getPoint());
					// Any connection or read failure propagates to _execute and is returned as an
					// ERROR.
					InputStream is = getConnection(url);
					roadOverlay = new RoadOverlayDragDir(RoadProviderDragDir.getRoute(is), mapView);
				}
				else
					roadOverlay = new RoadOverlayDragDir(RoadProviderDragDir.getRoute(route), mapView);
				// The UI task adds this call's route, whatever a later call or closeMap stores.
				final RoadOverlayDragDir newRoadOverlay = roadOverlay;

				cordova.getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							if (oldRoadOverlay != null)
							{
								Log.d(log_tag, "remove(roadOverlay); ");
								mapView.getOverlays().remove(oldRoadOverlay);
							}

							Log.d(log_tag, "add(roadOverlay); ");
							mapView.getOverlays().add(newRoadOverlay);
							if (itemsOverlay == null)
							{
								// As in addItems, the first item given to a new overlay is passed
								// to its constructor, here the finish point.
								itemsOverlay = new MapItemizedOverlay<MapOverlayItem>(finish, mapView, MapKit.this);
								Log.d(log_tag, "setOverlays(listOverlays); ");
								mapView.getOverlays().add(itemsOverlay);
							}

							// The finish marker is added only when the overlay finds no item with
							// its id, so repeated routes to the same id do not stack markers.
							if (itemsOverlay.get(finish.getId()) == null)
							{
								Log.d(log_tag, "addOverlay(finish); ");
								itemsOverlay.addOverlay(finish);
							}
							mapView.invalidate();

							PluginResult pr = new PluginResult(Status.OK);
							callbackContext.sendPluginResult(pr);
						}
						catch (Exception e)
						{
							Log.e(log_tag, "Error en showRoute", e);
							PluginResult pr = new PluginResult(Status.ERROR, e.getMessage());
							callbackContext.sendPluginResult(pr);
						}
					}
				});
				pr = new PluginResult(Status.NO_RESULT);
				pr.setKeepCallback(true);
			}
		}
		return pr;
	}

	/**
	 * The returned stream is handed to the caller, which reads the route from it.
	 */
	private InputStream getConnection(String url) throws MalformedURLException, IOException
	{
		URLConnection conn = new URL(url).openConnection();
		return conn.getInputStream();
	}

	/**
	 * Releases the map state when Cordova destroys the plugin.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		destroy();
	}

	/**
	 * Removes every overlay from the map and stops location updates, then clears all five fields.
	 * Afterwards openMap builds a new map, and addItems and showRoute report "mapView is null".
	 */
	private void destroy()
	{
		if (mapView != null)
		{
			mapView.getOverlays().clear();
		}

		if (myLocationOverlay != null)
		{
			myLocationOverlay.disableMyLocation();
			myLocationOverlay.disableCompass();
		}

		mapView = null;
		itemsOverlay = null;
		myLocationOverlay = null;
		roadOverlay = null;
		decorView = null;
	}
}
