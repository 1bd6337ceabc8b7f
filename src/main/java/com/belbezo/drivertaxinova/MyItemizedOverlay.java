/*
 * Keeps its own list of OverlayItems, filled through addOverlay. On each draw it projects every
 * item's GeoPoint to screen pixels and paints the single shared marker there. getItems returns the
 * live list, so items added by callers appear at the next draw.
 */
package com.belbezo.drivertaxinova;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * Draws the marker with its bottom centre on each item's point.
 */
public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private final Drawable marker;
	private final List<OverlayItem> items = new ArrayList<OverlayItem>();

	public MyItemizedOverlay(Drawable marker, Context context) {
		this.marker = marker;
	}

	public void addOverlay(OverlayItem item) {
		items.add(item);
	}

	public List<OverlayItem> getItems() {
		return items;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point pt = new Point();
		// Half the width goes to each side and the full height sits above the point. For example,
		// a 20x30 marker at pixel (100, 200) gets left 90, top 170, right 110, bottom 200.
		int w = marker.getIntrinsicWidth() / 2;
		int h = marker.getIntrinsicHeight();
		for (OverlayItem item : items) {
			mapView.getProjection().toPixels(item.getPoint(), pt);
			marker.setBounds(pt.x - w, pt.y - h, pt.x + w, pt.y);
			marker.draw(canvas);
		}
	}
}
