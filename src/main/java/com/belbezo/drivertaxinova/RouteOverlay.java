/*
 * Rebuilds one Path from the route's GeoPoints, in screen pixels, on every draw, so the line
 * follows the current pan and zoom.
 */
package com.belbezo.drivertaxinova;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * Draws a route as a line in one colour. A null route draws nothing.
 */
public class RouteOverlay extends Overlay {
	private final Route route;
	private final int color;

	public RouteOverlay(Route route, int color) {
		this.route = route;
		this.color = color;
	}

	public Route getRoute() {
		return route;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (route == null) {
			return;
		}
		Paint paint = new Paint();
		paint.setColor(color);
		// STROKE style draws only the outline, so a closed-looking route is not filled in as a
		// shape.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		Path path = new Path();
		Point pt = new Point();
		// The first point starts the path with moveTo and each later point adds a segment. A route
		// with one point or none therefore strokes no visible line.
		for (int i = 0; i < route.getPoints().size(); i++) {
			mapView.getProjection().toPixels(route.getPoints().get(i), pt);
			if (i == 0) {
				path.moveTo(pt.x, pt.y);
			} else {
				path.lineTo(pt.x, pt.y);
			}
		}
		canvas.drawPath(path, paint);
	}
}
