// Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves.
// A plain version written from the app's calls, not a map renderer.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
