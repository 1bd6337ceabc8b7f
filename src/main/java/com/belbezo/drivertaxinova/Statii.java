/*
 * Shows a list of stations fetched from the web service for this device. onCreate reads the
 * service URL and calls RefreshList, and the button calls it again. RefreshList opens a progress
 * dialog and starts a WebServiceStatii task with the action preia_statii and the device id. When
 * the task finishes, it hands the raw response text to Run on the UI thread, which closes the
 * dialog and rebuilds the list. RefreshList, Run and onDestroy all work on the same dialogGlobal
 * field.
 */
package com.belbezo.drivertaxinova;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.weldato.drivertaxi.comenzi.StatiiList;
import com.weldato.drivertaxi.comenzi.StatiiListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Statii  extends Activity{
	
	/**
	 * Holds the progress dialog from the latest RefreshList call; each call replaces the
	 * reference, and Run and onDestroy dismiss whichever dialog it holds at that moment.
	 */
	ProgressDialog dialogGlobal;
	String WEB_SERVICE_URL;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statii);

		// Must be read before RefreshList runs, because RefreshList passes it to the task as the
		// first argument.
		WEB_SERVICE_URL = this.getString(R.string.WEB_URL);
		RefreshList();
		
		Button refresh = (Button) findViewById(R.id.button1);
		refresh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RefreshList();
			}
		});
		
		}
	
	private void RefreshList() {
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService( Context.TELEPHONY_SERVICE );	
		String imei = telephonyManager.getDeviceId();
		
		
		initializeDialog();
		
		WebServiceStatii webServiceTask = new WebServiceStatii();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("action", "preia_statii"));
		nameValuePairs.add(new BasicNameValuePair("imei", imei));
		// The three arguments must stay in this order: URL, this activity (which the task casts to
		// Statii), and the parameter list.
		webServiceTask.execute(WEB_SERVICE_URL, this, nameValuePairs);
	}
	
	public void Run(String result)
	{
		Log.d("ProDispatch","Raspuns: "+result);
		// Dismissed before parsing, so a response that is not a JSON array still closes the
		// dialog.
		dialogGlobal.dismiss();
		
		try{
		 // Extract JSON array from the response
		  JSONArray jArray = new JSONArray(result);
		   ArrayAdapter<String> adapters;
			adapters = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
			StatiiListAdapter lista;
					ArrayList<StatiiList> results = new ArrayList<StatiiList>();
		  // Extract data from json and store into ArrayList as class objects
		  for(int i=0;i<jArray.length();i++){
		   JSONObject json_data = jArray.getJSONObject(i);
		   String obj = json_data.getString("nume");
		   adapters.add(obj);
		   
		   StatiiList sr1 = new StatiiList();
		   
		   sr1.setStatie(json_data.getString("nume"));
		   sr1.setDistanta(json_data.getString("distanta"));
		   sr1.setMasini(json_data.getString("masini"));
		   sr1.setInStatie(json_data.getString("in_statie"));
		   sr1.setMasiniInStatie(json_data.getString("masini_in_statie"));
		   
		   results.add(sr1);
		  }
		  // The adapter is installed only after every element has parsed; if the server sends
		  // three stations and the third is bad, none of the three appear.
		  lista = new StatiiListAdapter(this, results);
		    ListView lv1 = (ListView) findViewById(R.id.listView1);
		    lv1.setAdapter(lista);
		    lv1.setFastScrollEnabled(true);
		  }
		  catch(JSONException e)
		        {
			  Log.d("Error: ", e.getMessage());
		        }
		}
	
	/**
	 * A screen that goes before the response arrives takes its progress dialog with it; the late
	 * Run then dismisses a dialog that is already closed.
	 */
	@Override
	protected void onDestroy() {
		dialogGlobal.dismiss();
		super.onDestroy();
	}

	private void initializeDialog() {
		dialogGlobal = ProgressDialog.show(this, "",getResources().getString(R.string.Loading), true);
		dialogGlobal.show();
	}

}
