/*
 * Exposes app resource ids under fixed names for the map plugin, alongside a static boolean flag.
 */
package com.quadevio.plugins.map;

import com.bradavik.sanitas.R;

public class RMapKit {

	public static final int centerView = R.id.centerView;
	public static final int main = R.id.main;
	public static final int mapview = R.id.mapview;
	public static final int rclass = R.string.rclass;

	public static boolean returnSameDip = false;

}
