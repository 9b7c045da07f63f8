package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps v1: follows the device's position through Android's LocationManager.
 * The compass is only a switch, as nothing is drawn.
 */
public class MyLocationOverlay extends Overlay {

	private final LocationManager locationManager;
	private final List<Runnable> firstFixTasks = new ArrayList<Runnable>();
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();
	private Location lastFix;
	private boolean myLocationEnabled;
	private boolean compassEnabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		// The MapView argument is ignored and nothing is drawn; Google Maps v1's overlay draws the
		// position on that map.
		locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean enableMyLocation() {
		List<String> providers = locationManager.getProviders(true);
		// One listener a provider: a listener registered again would leave its first provider.
		for (String provider : providers) {
			LocationListener listener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					onFix(location);
				}
			};
			listeners.add(listener);
			locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
		}
		myLocationEnabled = true;
		return !providers.isEmpty();
	}

	public void disableMyLocation() {
		for (LocationListener listener : listeners)
			locationManager.removeUpdates(listener);
		listeners.clear();
		myLocationEnabled = false;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public boolean enableCompass() {
		compassEnabled = true;
		// Always true here; Google Maps v1 returns false when no orientation sensor is found.
		return true;
	}

	public void disableCompass() {
		compassEnabled = false;
	}

	public boolean isCompassEnabled() {
		return compassEnabled;
	}

	/** Runs the task now when a fix is known, else on the first fix; true when it ran now. */
	public boolean runOnFirstFix(Runnable task) {
		if (lastFix != null) {
			task.run();
			return true;
		}
		firstFixTasks.add(task);
		return false;
	}

	public GeoPoint getMyLocation() {
		if (lastFix == null)
			return null;
		return new GeoPoint((int) Math.round(lastFix.getLatitude() * 1E6), (int) Math.round(lastFix.getLongitude() * 1E6));
	}

	private void onFix(Location location) {
		lastFix = location;
		List<Runnable> tasks = new ArrayList<Runnable>(firstFixTasks);
		firstFixTasks.clear();
		for (Runnable task : tasks)
			task.run();
	}
}
