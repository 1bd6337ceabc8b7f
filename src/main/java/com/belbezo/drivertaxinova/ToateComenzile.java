/*
 * Shows all orders for this device in a list. onCreate wires a button that moves to ComenziVechi,
 * then starts a WebServiceToateComenzile task with the action get_all_commands and the device id.
 * The task later calls Run on the UI thread with the response text. Run turns the JSON array into
 * ComenziList rows and installs them in the list view. The request is sent once per onCreate, with
 * no refresh and no progress dialog.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.weldato.drivertaxi.comenzi.ComenziList;
import com.weldato.drivertaxi.comenzi.ComenziListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToateComenzile extends Activity{

	String WEB_SERVICE_URL;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.comenzi_toate);

		WEB_SERVICE_URL = this.getString(R.string.WEB_URL);
		
		
		final Button button = (Button) findViewById(R.id.button1);
		button.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	            // Perform action on click
	        	finish();
	        	Intent intent = new Intent(ToateComenzile.this,ComenziVechi.class);
	            startActivity(intent);
	        }
	    });
		
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService( Context.TELEPHONY_SERVICE );	
		String imei = telephonyManager.getDeviceId();
		
		
		
		WebServiceToateComenzile webServiceTask = new WebServiceToateComenzile();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("action", "get_all_commands"));
		nameValuePairs.add(new BasicNameValuePair("imei", imei));
		// The argument order is fixed: URL, this activity (cast to ToateComenzile by the task),
		// then the parameter list.
		webServiceTask.execute(WEB_SERVICE_URL, this, nameValuePairs);
		
	}
	
	public void Run(String result)
	{
		
		Log.d("FanTaxiComenzi","Raspuns:"+result);
		
		try{
			 // Extract JSON array from the response
			  JSONArray jArray = new JSONArray(result);
			   ArrayAdapter<String> adapters;
				   adapters = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
					ComenziListAdapter lista;
			ArrayList<ComenziList> results = new ArrayList<ComenziList>();
			  // Extract data from json and store into ArrayList as class objects
			  for(int i=0;i<jArray.length();i++){
			   JSONObject json_data = jArray.getJSONObject(i);
			   String obj = json_data.getString("data");
			   adapters.add(obj);
			   
			   // Arguments are passed in the order data, adresa, participanti.
			   ComenziList sr1 = new ComenziList(json_data.getString("data"), json_data.getString("adresa"), json_data.getString("participanti"));
			   results.add(sr1);
			   }
			  lista = new ComenziListAdapter(this, results);
			    ListView lv1 = (ListView) findViewById(R.id.listView1);
			    lv1.setAdapter(lista);
			    lv1.setFastScrollEnabled(true);
			  }
			  catch(JSONException e)
			        {
				  Log.d("Error: ", e.getMessage());
			        }
			}
	
	
}
