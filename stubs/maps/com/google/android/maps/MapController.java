// Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves.
// A plain version written from the app's calls, not a map renderer.
package com.google.android.maps;

public class MapController {
	private final MapView mapView;
	GeoPoint centre = new GeoPoint(0, 0);
	int zoom = 1;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
		mapView.invalidate();
	}

	// Recentres at once; the stand-in does not animate.
	public void animateTo(GeoPoint point) {
		centre = point;
		mapView.invalidate();
	}
}
