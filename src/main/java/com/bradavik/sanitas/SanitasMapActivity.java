/*
 * Map activity that shows the mapa layout. It tells the Maps library that location and route are
 * both displayed. When the orientation changes, it hides its whole window in landscape and shows
 * it again in portrait.
 */
package com.bradavik.sanitas;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.maps.MapActivity;

public class SanitasMapActivity extends MapActivity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.mapa);
	}

	@Override
	protected boolean isLocationDisplayed() {
		// Fixed true: the Maps base class is told a location overlay is shown.
		return true;
	}

	@Override
	protected boolean isRouteDisplayed() {
		// Fixed true, reporting to the Maps library that route information is displayed.
		return true;
	}
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		// Landscape hides the whole window; portrait shows it again.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			getWindow().getDecorView().setVisibility(View.GONE);
			Log.d("On Config Change", "LANDSCAPE");
		}
		else 
		{
			getWindow().getDecorView().setVisibility(View.VISIBLE);
			Log.d("On Config Change", "PORTRAIT");
		}
	}

}
