/*
 * Turns a directions response stream into map points and builds the request URL.
 * getRoute(InputStream) reads the stream to text, cuts out the encoded polyline and passes it to
 * getRoute(String), which decodes it into GeoPoints.
 */
package com.quadevio.plugins.map.route;

import com.google.android.maps.GeoPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class RoadProviderDragDir {

	/**
	 * Reads the whole stream as UTF-8 in 1024-char chunks and closes the stream even on failure. A
	 * null stream gives an empty string.
	 */
	public static String convertStreamToString(InputStream is)
			throws IOException {
		if (is != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(is,
						"UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			return writer.toString();
		} else {
			return "";
		}
	}

	public static List<GeoPoint> getRoute(InputStream is) throws IOException {
		String response = convertStreamToString(is);

		// Takes the text between the points:" marker and the next quote-comma. A response without
		// the marker throws ArrayIndexOutOfBoundsException, and doubled backslashes are then
		// reduced to single ones.
		String points = response.split("points:\"")[1].split("\",")[0];
		points = points.replace("\\\\", "\\");

		return getRoute(points);
	}

	public static List<GeoPoint> getRoute(String points) throws IOException {
		// Decodes an encoded polyline into a list of points
		List<GeoPoint> poly = new ArrayList<GeoPoint>();

		int index = 0, len = points.length();
		int lat = 0, lng = 0;

		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				// Each char minus 63 carries five value bits, and a set 0x20 bit means another
				// chunk follows.
				b = points.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// An odd result means a negative value, so 3 gives -2 and 4 gives 2. Each value is a
			// delta added to the running total.
			int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = points.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			// Totals are in 1e-5 degrees, so 3850000 becomes 38.5 degrees, stored as 38500000
			// microdegrees. A truncated string throws from charAt.
			GeoPoint p = new GeoPoint((int) ((lat / 1E5) * 1E6),
					(int) ((lng / 1E5) * 1E6));
			poly.add(p);
		}

		return poly;
	}

	public static String getUrl(GeoPoint start, GeoPoint finish) {
		StringBuffer urlString = new StringBuffer();
		urlString.append("http://maps.google.com/maps?f=d&hl=en");
		urlString.append("&saddr=");// from
		// Converts E6 integers back to degrees, so 40416775 gives 40.416775.
		urlString.append(Double.toString(start.getLatitudeE6() / 1.0E6));
		urlString.append(",");
		urlString.append(Double.toString(start.getLongitudeE6() / 1.0E6));
		urlString.append("&daddr=");// to
		urlString.append(Double.toString(finish.getLatitudeE6() / 1.0E6));
		urlString.append(",");
		urlString.append(Double.toString(finish.getLongitudeE6() / 1.0E6));
		urlString.append("&ie=UTF8&0&om=0&output=dragdir");
		return urlString.toString();
	}
}
