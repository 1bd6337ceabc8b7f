package com.belbezo.drivertaxinova;

import java.util.ArrayList;
import java.util.List;

import com.google.android.maps.GeoPoint;

/**
 * The points of a driving route, in order.
 */
public class Route {
	private final List<GeoPoint> points = new ArrayList<GeoPoint>();

	public List<GeoPoint> getPoints() {
		return points;
	}
}
