// Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves.
// A plain version written from the app's calls, not a map renderer.
package com.google.android.maps;

import android.graphics.Point;

// A linear projection around the controller's centre: 256 * 2^zoom pixels per 360 degrees.
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint in, Point out) {
		MapController c = mapView.getController();
		double scale = 256 * Math.pow(2, c.zoom) / 360E6;
		out.x = (int) (mapView.getWidth() / 2 + (in.getLongitudeE6() - c.centre.getLongitudeE6()) * scale);
		out.y = (int) (mapView.getHeight() / 2 - (in.getLatitudeE6() - c.centre.getLatitudeE6()) * scale);
		return out;
	}
}
