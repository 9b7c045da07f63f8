/*
 * Drives the MapKit plugin against the map child activity the launcher group hosts as "map". The
 * map is opened, shown, hidden and closed inside the group's main layout. The test then checks
 * item placement and auto-zoom, the three popup kinds and the route overlay. It also checks that
 * pausing, resuming and rotating the group reach the map. Coordinates are in microdegrees, and the
 * page side is checked by reading the script text the plugin sends through the bridge opened in
 * setup.
 */
package com.quadevio.plugins.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.robolectric.shadows.ShadowInstrumentation;

import com.bradavik.sanitas.R;
import com.bradavik.sanitas.SanitasActivity;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.quadevio.plugins.map.popups.DetallePopup;
import com.quadevio.plugins.map.popups.UbicacionPopup;
import com.quadevio.plugins.map.route.RoadOverlayDragDir;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.Host;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapKitTest {

	private static final int OK = PluginResult.Status.OK.ordinal();
	private static final int ERROR = PluginResult.Status.ERROR.ordinal();
	/**
	 * 40416775 and −3703790 are 40.416775° and −3.703790°, stored as whole microdegrees the way
	 * GeoPoint expects.
	 */
	private static final String CENTER = "{lat:40416775,lon:-3703790}";
	private static final String PIN = "{pin_image:'pin_red',popup:'popup_detalle'}";

	private ActivityGroup group;
	private SanitasActivity web;
	private CordovaPlugin mapKit;
	private int secret;

	@Before
	public void launch() throws Exception {
		group = Host.launch();
		web = (SanitasActivity) group.getLocalActivityManager().getActivity("web");
		mapKit = Host.plugin(web, "MapKit");
		// openBridge returns the secret that page() later needs to read what was sent to the page.
		secret = Host.openBridge(Host.webView(web));
	}

	/**
	 * Waits for at least one result because map actions answer asynchronously.
	 */
	private Host.Callback exec(String action, String args) throws Exception {
		Host.Callback callback = Host.execute(mapKit, action, args);
		Host.await(() -> !callback.results.isEmpty());
		return callback;
	}

	private MapView mapView() {
		return (MapView) group.getLocalActivityManager().getActivity("map").findViewById(R.id.mapview);
	}

	private View mapWindow() {
		return group.getLocalActivityManager().getActivity("map").getWindow().getDecorView();
	}

	/**
	 * Returns the script the plugin has sent to the page; the tests call it once before a tap so
	 * that the check after the tap looks at a later read.
	 */
	private String page() throws Exception {
		return Host.sentToPage(Host.webView(web), secret);
	}

	/**
	 * Filters the map's overlays by type, keeping their order, so get(0) is the first overlay of
	 * that kind.
	 */
	private <T> List<T> overlays(Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Overlay overlay : mapView().getOverlays())
			if (type.isInstance(overlay))
				found.add(type.cast(overlay));
		return found;
	}

	private static void assertAt(int lat, int lon, GeoPoint point) {
		assertEquals(lat, point.getLatitudeE6());
		assertEquals(lon, point.getLongitudeE6());
	}

	@Test
	public void openMapCentresWaitsForFirstFixAndAppliesMargins() throws Exception {
		// The second argument sets margins in dp, which the plugin converts to pixels.
		assertEquals(OK, exec("openMap", "[" + CENTER + ",{left:10,top:20}]").last().getStatus());
		ViewGroup main = (ViewGroup) group.findViewById(R.id.main);
		assertSame(main, mapWindow().getParent());
		assertNull(group.findViewById(R.id.centerView));
		assertAt(40416775, -3703790, mapView().getMapCenter());
		RelativeLayout.LayoutParams margins = (RelativeLayout.LayoutParams) mapWindow().getLayoutParams();
		float density = web.getResources().getDisplayMetrics().density;
		// The margin is dp times density, truncated: left 10 at density 1.5 gives 15, and top 20
		// gives 30.
		assertEquals((int) (10 * density), margins.leftMargin);
		assertEquals((int) (20 * density), margins.topMargin);

		// openMap without a centre does not answer until a location fix arrives, so the results
		// stay empty after the queued work has run.
		Host.Callback located = Host.execute(mapKit, "openMap", "[]");
		Host.await(() -> true);
		assertTrue(located.results.isEmpty());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.3851);
		fix.setLongitude(2.1734);
		shadowOf((LocationManager) web.getApplicationContext().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Host.await(() -> !located.results.isEmpty());
		// The message is JSON text wrapped in a JSON string; parsing it as {m:…} and reading m
		// unwraps the string so it can be parsed again.
		JSONObject reply = new JSONObject(new JSONObject("{m:" + located.last().getStrMessage() + "}").getString("m"));
		// A fix of 41.3851° becomes 41.3851 × 1e6 = 41385100 microdegrees, and 2.1734° becomes
		// 2173400; the map recentres there.
		assertEquals(41385100, reply.getInt("lat"));
		assertEquals(2173400, reply.getInt("lon"));
		assertAt(41385100, 2173400, mapView().getMapCenter());
	}

	@Test
	public void showAndHideMapNeedAMapAndSwitchLocation() throws Exception {
		// showMap and hideMap answer ERROR when no map is open.
		assertEquals(ERROR, exec("showMap", "[]").last().getStatus());
		assertEquals(ERROR, exec("hideMap", "[]").last().getStatus());

		exec("openMap", "[" + CENTER + "]");
		MyLocationOverlay location = overlays(MyLocationOverlay.class).get(0);
		// Hiding the map sets its window GONE and turns off both my-location and the compass;
		// showing it turns them back on.
		assertEquals(OK, exec("hideMap", "[]").last().getStatus());
		assertEquals(View.GONE, mapWindow().getVisibility());
		assertFalse(location.isMyLocationEnabled());
		assertFalse(location.isCompassEnabled());

		assertEquals(OK, exec("showMap", "[]").last().getStatus());
		assertTrue(mapWindow().isShown());
		assertTrue(location.isMyLocationEnabled());
		assertTrue(location.isCompassEnabled());
	}

	@Test
	public void closeMapRemovesTheMapAndOpenMapBuildsANewOne() throws Exception {
		exec("openMap", "[" + CENTER + "]");
		MapView first = mapView();
		View window = mapWindow();
		MyLocationOverlay location = overlays(MyLocationOverlay.class).get(0);
		// closeMap removes the "map" child, detaches its window and stops location updates.
		assertEquals(OK, exec("closeMap", "[]").last().getStatus());
		assertNull(group.getLocalActivityManager().getActivity("map"));
		assertNull(window.getParent());
		assertFalse(location.isMyLocationEnabled());
		assertFalse(location.isCompassEnabled());

		assertEquals(OK, exec("openMap", "[" + CENTER + "]").last().getStatus());
		// Reopening builds a new MapView, not the one that was closed, and attaches it to main
		// again.
		assertNotSame(first, mapView());
		assertSame(group.findViewById(R.id.main), mapWindow().getParent());
	}

	@Test
	public void addItemsNeedsAMapThenZoomsToItsItems() throws Exception {
		// With no map open, addItems answers ERROR with the message "mapView is null".
		PluginResult none = exec("addItems", "[[{lat:1,lon:1}]," + PIN + "]").last();
		assertEquals(ERROR, none.getStatus());
		assertEquals("mapView is null", none.getStrMessage());

		exec("openMap", "[" + CENTER + "]");
		assertEquals(OK, exec("addItems", "[[{id:'1',lat:40000000,lon:-4000000},{id:'2',lat:40200000,lon:-3600000}]," + PIN + "]")
				.last().getStatus());
		MapItemizedOverlay<?> items = overlays(MapItemizedOverlay.class).get(0);
		assertEquals(2, items.size());
		// The map centres on the midpoint of the items: (40000000+40200000)/2 = 40100000 and
		// (−4000000−3600000)/2 = −3800000.
		assertAt(40100000, -3800000, mapView().getMapCenter());
		MapView map = mapView();
		for (int i = 0; i < 2; i++) {
			Point at = map.getProjection().toPixels(items.getItem(i).getPoint(), null);
			// The zoom is chosen so that every item projects inside the view's pixel bounds.
			assertTrue(at.x >= 0 && at.x <= map.getWidth() && at.y >= 0 && at.y <= map.getHeight());
		}
		assertTrue(map.getZoomLevel() > 5);

		// The trailing true replaces the earlier items; a lone item centres the map on itself at
		// zoom 18.
		exec("addItems", "[[{id:'3',lat:10000000,lon:10000000}]," + PIN + ",true]");
		assertEquals(1, items.size());
		assertNull(items.get("1"));
		assertAt(10000000, 10000000, map.getMapCenter());
		assertEquals(18, map.getZoomLevel());

		// With center_limit 2, only the first two items set the centre: (0+2000000)/2 = 1000000 in
		// both axes, so the far third item does not pull it.
		exec("addItems", "[[{id:'4',lat:0,lon:0},{id:'5',lat:2000000,lon:2000000},{id:'6',lat:-60000000,lon:90000000}],"
				+ "{pin_image:'pin_red',extra_data:{center_limit:2}},true]");
		assertAt(1000000, 1000000, map.getMapCenter());

		items.clear();
		// On an empty overlay, a tap is not consumed.
		assertFalse(items.onTap(new GeoPoint(0, 0), map));
	}

	@Test
	public void detallePopupOpensOnTapAndReportsSelectionAndClick() throws Exception {
		exec("openMap", "[" + CENTER + "]");
		exec("addItems", "[[{id:'7',title:'Centro',subTitle:'Calle Mayor',lat:40416775,lon:-3703790,extra_data:"
				+ "{distanciaTexto:'2 km',tipoCentro:'centro_sanitas',showFavorite:true,isFavorite:true}}]," + PIN + "]");
		MapItemizedOverlay<?> items = overlays(MapItemizedOverlay.class).get(0);
		// Reads what the page was sent before the tap, so the next read holds only what the tap
		// sent.
		page();

		// A tap on the item's point selects it and tells the page the selected id, 7.
		assertTrue(items.onTap(new GeoPoint(40416775, -3703790), mapView()));
		assertTrue(page().contains("MapKit.prototype._isAnyAnnotationSelectedPhonegapResult(7);"));
		DetallePopup<?> balloon = (DetallePopup<?>) mapView().getChildAt(0);
		assertTrue(balloon.isShown());
		assertEquals("Centro", ((TextView) balloon.findViewById(R.id.textTitle)).getText().toString());
		// The snippet is the subtitle, a tab, a space and the distance text in brackets.
		assertEquals("Calle Mayor\t (2 km)", ((TextView) balloon.findViewById(R.id.textSnippet)).getText().toString());
		assertEquals(View.VISIBLE, balloon.findViewById(R.id.imageLogo).getVisibility());
		// isFavorite true shows the star icon; the logo shows because tipoCentro is
		// centro_sanitas.
		assertEquals(R.drawable.ico_estrella,
				shadowOf(((ImageView) balloon.findViewById(R.id.imageFavorite)).getDrawable()).getCreatedFromResId());

		balloon.findViewById(R.id.buttonDetalle).performClick();
		String sent = page();
		assertTrue(sent.contains("MapKit.prototype._popupActionClick(7);"));
		// The detail button reports the click, clears the selection to −1 and hides the balloon.
		assertTrue(sent.contains("MapKit.prototype._isAnyAnnotationSelectedPhonegapResult(-1);"));
		assertFalse(balloon.isShown());

		items.onTap(new GeoPoint(40416775, -3703790), mapView());
		page();
		// A tap away from every item returns false, reports −1 and clears the focus.
		assertFalse(items.onTap(new GeoPoint(0, 0), mapView()));
		assertTrue(page().contains("MapKit.prototype._isAnyAnnotationSelectedPhonegapResult(-1);"));
		assertNull(items.getFocus());
	}

	@Test
	public void ubicacionPopupOpensByItselfAndTogglesFavorite() throws Exception {
		exec("openMap", "[" + CENTER + "]");
		exec("addItems", "[[{id:'8',title:'Casa',lat:40416775,lon:-3703790,extra_data:{isFavorite:false}}],"
				+ "{pin_image:'pin_red',popup:'popup_ubicacion'}]");
		// The ubicacion popup opens as soon as the item is added, without any tap.
		UbicacionPopup<?> balloon = (UbicacionPopup<?>) mapView().getChildAt(0);
		assertTrue(balloon.isShown());
		MapOverlayItem item = overlays(MapItemizedOverlay.class).get(0).get("8");

		balloon.findViewById(R.id.buttonDetalle).performClick();
		// Its button flips isFavorite on the item itself, from false to true, and reports the
		// click.
		assertTrue(item.getExtra_data().getBoolean("isFavorite"));
		assertTrue(page().contains("MapKit.prototype._popupActionClick(8);"));
	}

	@Test
	public void rutaPopupShowsTheLogoOnlyForSanitasCentres() throws Exception {
		exec("openMap", "[" + CENTER + "]");
		exec("addItems", "[[{id:'1',lat:40000000,lon:-4000000,extra_data:{tipoCentro:'centro_sanitas'}},"
				+ "{id:'2',lat:40200000,lon:-3600000,extra_data:{tipoCentro:'farmacia'}}],{pin_image:'pin_red',popup:'popup_ruta'}]");
		MapItemizedOverlay<?> items = overlays(MapItemizedOverlay.class).get(0);
		items.onTap(new GeoPoint(40000000, -4000000), mapView());
		// The balloon view is reused between items, so the same logo view is checked again after
		// the second tap.
		View logo = mapView().getChildAt(0).findViewById(R.id.imageLogo);
		assertEquals(View.VISIBLE, logo.getVisibility());
		items.onTap(new GeoPoint(40200000, -3600000), mapView());
		// The logo shows only for tipoCentro centro_sanitas; a farmacia item hides it.
		assertEquals(View.GONE, logo.getVisibility());
	}

	@Test
	public void showRouteDrawsTheDecodedRouteAndAddsTheFinishOnce() throws Exception {
		exec("openMap", "[" + CENTER + "]");
		String finish = "{id:'99',lat:43252000,lon:-126453000,pin_image:'pin_red'}";
		// A missing finish point gives ERROR with the message "finish no puede ser null".
		PluginResult noFinish = exec("showRoute", "[null,null,'_p~iF~ps|U']").last();
		assertEquals(ERROR, noFinish.getStatus());
		assertEquals("finish no puede ser null", noFinish.getStrMessage());

		assertEquals(OK, exec("showRoute", "[null," + finish + ",'_p~iF~ps|U_ulLnnqC_mqNvxq`@']").last().getStatus());
		// A second showRoute replaces the route overlay and does not add another finish item,
		// leaving one route and one item.
		assertEquals(OK, exec("showRoute", "[null," + finish + ",'_p~iF~ps|U_ulLnnqC']").last().getStatus());
		List<RoadOverlayDragDir> routes = overlays(RoadOverlayDragDir.class);
		assertEquals(1, routes.size());
		assertEquals(1, overlays(MapItemizedOverlay.class).get(0).size());

		final List<float[]> lines = new ArrayList<float[]>();
		// The Canvas subclass records each drawLine call, so the segments can be compared with the
		// projection of the expected points.
		routes.get(0).draw(new Canvas() {
			@Override
			public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
				lines.add(new float[] { startX, startY, stopX, stopY });
			}
		}, mapView(), false);
		// A single segment means the remaining route has exactly two points, here the two
		// GeoPoints projected below.
		assertEquals(1, lines.size());
		Point from = mapView().getProjection().toPixels(new GeoPoint(38500000, -120200000), null);
		Point to = mapView().getProjection().toPixels(new GeoPoint(40700000, -120950000), null);
		assertEquals(from.x, lines.get(0)[0], 0);
		assertEquals(from.y, lines.get(0)[1], 0);
		assertEquals(to.x, lines.get(0)[2], 0);
		assertEquals(to.y, lines.get(0)[3], 0);
	}

	@Test
	public void lifecycleUnknownActionAndTurnsReachTheMap() throws Exception {
		// An unknown action is reported as not handled.
		assertFalse(Host.execute(mapKit, "zoomIn", "[]").handled);

		exec("openMap", "[" + CENTER + "]");
		MyLocationOverlay location = overlays(MyLocationOverlay.class).get(0);
		// Pausing the group turns my-location off in the map child, and resuming turns it back on.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(group);
		Host.await(() -> true);
		assertFalse(location.isMyLocationEnabled());
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(group);
		Host.await(() -> true);
		assertTrue(location.isMyLocationEnabled());

		// Landscape hides the map window and portrait shows it again, while the same map stays in
		// place.
		Configuration turned = new Configuration(group.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		group.onConfigurationChanged(turned);
		assertEquals(View.GONE, mapWindow().getVisibility());
		turned.orientation = Configuration.ORIENTATION_PORTRAIT;
		group.onConfigurationChanged(turned);
		assertEquals(View.VISIBLE, mapWindow().getVisibility());
		assertNotNull(mapView());
	}
}
