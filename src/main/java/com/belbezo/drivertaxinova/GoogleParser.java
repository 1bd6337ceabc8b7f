package com.belbezo.drivertaxinova;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.maps.GeoPoint;

/**
 * Fetches a Directions answer and reads the first leg's steps into a Route.
 * Any failure gives null.
 */
public class GoogleParser implements Parser {
	private final String url;

	public GoogleParser(String url) {
		this.url = url;
	}

	public Route parse() {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			in.close();
			JSONArray steps = new JSONObject(sb.toString()).getJSONArray("routes").getJSONObject(0)
					.getJSONArray("legs").getJSONObject(0).getJSONArray("steps");
			Route route = new Route();
			for (int i = 0; i < steps.length(); i++) {
				JSONObject step = steps.getJSONObject(i);
				// Steps follow each other, so the first start and every end make the line.
				if (i == 0) {
					route.getPoints().add(punct(step.getJSONObject("start_location")));
				}
				route.getPoints().add(punct(step.getJSONObject("end_location")));
			}
			return route;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static GeoPoint punct(JSONObject loc) throws JSONException {
		return new GeoPoint((int) (loc.getDouble("lat") * 1E6), (int) (loc.getDouble("lng") * 1E6));
	}
}
