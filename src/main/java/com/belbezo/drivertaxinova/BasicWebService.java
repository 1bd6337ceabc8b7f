/*
 * Builds the request URL by adding each name/value pair, URL-encoded as UTF-8, to the service URL.
 * It then opens the connection and reads the whole reply body into memory as UTF-8 text. Any
 * exception turns into a log line and a null return, including one from encoding, from connecting,
 * or from getInputStream on an error status, so callers only need to test for null.
 */
package com.belbezo.drivertaxinova;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Plain HTTP GET to the dispatch server. Set nameValuePairs, then call webGet from a background
 * thread: it returns the body as text, or null when the call fails.
 */
public class BasicWebService {

	public List<NameValuePair> nameValuePairs;
	private final String serviceUrl;

	public BasicWebService(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	public String webGet() {
		try {
			StringBuilder url = new StringBuilder(serviceUrl);
			if (nameValuePairs != null) {
				String separator = serviceUrl.contains("?") ? "&" : "?";
				for (NameValuePair pair : nameValuePairs) {
					url.append(separator).append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
					// A null value still writes "name=", so the parameter is sent with an empty
					// value.
					if (pair.getValue() != null)
						url.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
					separator = "&";
				}
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
			try {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// Reads until read returns -1 at end of stream, and copies only the n bytes filled
				// on each pass.
				for (int n; (n = in.read(buffer)) != -1;)
					body.write(buffer, 0, n);
				return body.toString("UTF-8");
			} finally {
				// In finally, so the connection is released whether the body was read or reading
				// threw.
				connection.disconnect();
			}
		} catch (Exception ex) {
			Log.d("WebServiceError", "Eroare la internet: " + ex.getMessage());
			return null;
		}
	}
}
