/*
 * Route holder for name, description, color, width, coordinate rows and waypoints, starting empty.
 */
package com.quadevio.plugins.map.route;

public class Road{
	public String mName;
	public String mDescription;
	public int mColor;
	public int mWidth;
	public double[][] mRoute = new double[0][];
	public Point[] mPoints = new Point[0];
}
