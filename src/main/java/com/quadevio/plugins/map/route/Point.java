/*
 * Waypoint holder for coordinates, name, description and icon URL, visible within the package.
 */
package com.quadevio.plugins.map.route;

public class Point{
	double mLatitude;
	double mLongitude;
	String mName;
	String mDescription;
	String mIconUrl;
}
