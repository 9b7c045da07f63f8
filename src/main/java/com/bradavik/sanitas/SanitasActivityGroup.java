/*
 * Embeds SanitasActivity inside this activity group. The main layout is inflated first. The child
 * is then started under the id "web", and its window's decor view takes the place of the
 * placeholder view, keeping the same layout parameters. Configuration changes are passed on to a
 * child registered as "map", but only if the local manager has one.
 */
package com.bradavik.sanitas;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public class SanitasActivityGroup extends ActivityGroup {

	public SanitasActivityGroup() {
		// Passing false to ActivityGroup allows more than one child activity to be resumed at the
		// same time.
		super(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		
		ViewGroup contenedor = (ViewGroup)findViewById(R.id.main);

		View contentView = getLocalActivityManager().startActivity("web",
				new Intent(this, SanitasActivity.class))
				.getDecorView();
		
		// Replace the placeholder view with the embedded web activity
		View backView = findViewById(R.id.backView);
		contenedor.removeView(backView);
		// The placeholder's layout params are still readable after its removal, so the child view
		// gets the same size and position.
		contenedor.addView(contentView, backView.getLayoutParams());
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		// Returns null when no child was started under "map", and the null check skips forwarding
		// in that case.
		Activity activity = getLocalActivityManager().getActivity("map");
		if (activity != null) {
			activity.onConfigurationChanged(newConfig);
		}
	}
}
