package com.readystatesoftware.mapviewballoons;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

/**
 * Stand-in for the map balloon library (which no registry serves): the balloon view. Its content
 * is built by setupView and filled for each item by setBalloonData; by default a title and a
 * snippet. The bottom padding lifts it above the marker.
 */
public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {

	private final LinearLayout layout;
	private TextView title;
	private TextView snippet;

	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);
		setPadding(0, 0, 0, balloonBottomOffset);
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		setupView(context, layout);
		addView(layout, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	protected void setupView(Context context, ViewGroup parent) {
		title = new TextView(context);
		snippet = new TextView(context);
		parent.addView(title);
		parent.addView(snippet);
	}

	public void setData(Item item) {
		setBalloonData(item, layout);
	}

	protected void setBalloonData(Item item, ViewGroup parent) {
		// A null title or snippet just leaves its text view empty; the library's balloon hides
		// that view instead.
		title.setText(item.getTitle());
		snippet.setText(item.getSnippet());
	}
}
