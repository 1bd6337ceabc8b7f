/*
 * Sends action comenzi_vechi with the device id as soon as the screen is created. The request goes
 * through a WebServiceComenzi task, given the service URL, this activity and the pairs. Run takes
 * the reply text and parses a JSON array into PromotiiList rows. It then shows those rows in
 * listView1 through a PromotiiListAdapter. button1 leaves for ToateComenzile.
 */
package com.belbezo.drivertaxinova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.weldato.drivertaxi.comenzi.PromotiiList;
import com.weldato.drivertaxi.comenzi.PromotiiListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Old orders of this device, with the winner of each. button1 goes on to all orders.
 */
public class ComenziVechi extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comenzi_vechi);

		findViewById(R.id.button1).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Finishing before starting takes this screen off the back stack, so Back from
				// ToateComenzile does not come back here.
				finish();
				startActivity(new Intent(ComenziVechi.this, ToateComenzile.class));
			}
		});

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		WebServiceComenzi webServiceTask = new WebServiceComenzi();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("action", "comenzi_vechi"));
		// Orders are asked for by device id, not by call sign, so the list follows the phone.
		nameValuePairs.add(new BasicNameValuePair("imei", telephonyManager.getDeviceId()));
		webServiceTask.execute(getString(R.string.WEB_URL), this, nameValuePairs);
	}

	/**
	 * Expects a JSON array of old orders. A reply that is not one leaves the list as it was.
	 */
	public void Run(String result) {
		try {
			JSONArray jArray = new JSONArray(result);
			ArrayList<PromotiiList> results = new ArrayList<PromotiiList>();
			// Every element must carry all eight string keys, because getString throws
			// JSONException on a missing one. The adapter is set only after the loop, so one bad
			// element drops the whole reply. An empty array "[]" sets an adapter with no rows.
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);
				results.add(new PromotiiList(json_data.getString("data"), json_data.getString("adresa"), json_data.getString("castigator_indicativ"), json_data.getString("castigator_distanta"), json_data.getString("castigator_tip"), json_data.getString("eu_distanta"), json_data.getString("eu_tip"), json_data.getString("am_castigat")));
			}
			ListView lv1 = (ListView) findViewById(R.id.listView1);
			lv1.setAdapter(new PromotiiListAdapter(this, results));
		} catch (JSONException e) {
			Log.d("Error: ", e.getMessage());
		}
	}
}
