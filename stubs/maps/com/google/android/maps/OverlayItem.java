// Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves.
// A plain version written from the app's calls, not a map renderer.
package com.google.android.maps;

public class OverlayItem {
	private final GeoPoint point;
	protected final String title;
	protected final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
