/*
 * Waits, with the screen kept on, for the server to settle an order the driver accepted with some
 * minutes in ShowRequest. Two Timers post their work to the UI thread. One resends get_command
 * with the minutes every three seconds until SetSubmitedTrue gets a reply other than "null". The
 * other polls check_request4 each second for up to 60 seconds, then shows a no-network dialog. A
 * poll reply naming this device sends the order's details to ShowCommand, while one naming another
 * device or saying "anulata" leads to RequestCanceled; every exit closes the database, stops both
 * timers and leaves through ShowRequest.Pleaca.
 */
package com.belbezo.drivertaxinova;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belbezo.drivertaxi.db.Driver;
import com.belbezo.drivertaxi.db.DriverDS;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowWaiting extends Activity {
	
	
	private String Id;
	String WEB_SERVICE_URL;
	TextView timer;
	TimerTask countdownTask;
	TimerTask countdownTaskSubmit;
	private String minutes = "";
	private DriverDS driverDatasource;
	Driver driver;
	Timer countdownSubmit;
	/**
	 * Poll budget in seconds; seconds_now counts ticks against it.
	 */
	private int SecondsToWaitFor = 60;
	/**
	 * Set once a submission reply other than "null" arrives; a submit tick already posted to the
	 * UI thread checks it and sends nothing.
	 */
	public Boolean Submited = false;
	Integer Seconds = 8;
	Integer seconds_now = 0;
	/**
	 * Device id of the latest poll, compared with driver_uuid in GetRequestInfo.
	 */
	String my_imei = "";
	Integer total_seconds = 0;
	Timer countdown= new Timer();
	Boolean receivedLiber1 = false;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
          
        setContentView(R.layout.show_waiting);

        Window w = getWindow();
        // Keeps the display on while this window is shown, so the wait is not cut short by the
        // screen timing out.
        w.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                          WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
		driverDatasource = new DriverDS(this);
		driverDatasource.open();
		
		// Writes status 1112 to the local database for the waiting phase, replacing the 1111
		// written by ShowRequest.
		driverDatasource.updateStatus(1112);
		
        WEB_SERVICE_URL = getString(R.string.WEB_URL);
        
        this.Id = getIntent().getStringExtra("Id");
	    this.minutes = getIntent().getStringExtra("minutes");
	    
        // Submitting starts first: the exits reached from poll replies cancel countdownSubmit,
        // which exists only once initSubmitMinutes has run.
        this.initSubmitMinutes();
        this.initGetRequestStatus();
        
                 
	}
    
    @Override
    public void onBackPressed()
    {
    	
    }
    
    private void initGetRequestStatus()
    {
 	    this.countdownTask = new TimerTask() {
 	        public void run() {
 	        	
 	        	runOnUiThread(new Runnable() {
 	    			public void run() {
 	    				
 	    				seconds_now++;
 	    				
 	    				
	    				// Ticks 1 through 60 each send a poll; the 61st tick, about a minute in,
	    				// stops polling and shows the dialog.
	    				if(seconds_now>SecondsToWaitFor)
	    				{
	    					// Inside the posted Runnable, this cancel() belongs to the enclosing
	    					// TimerTask. It stops polling; the dialog's OK then stops the countdown
	    					// Timer itself.
	    					cancel();
	    					ShowNoNetError();
	    				}
	    				else
	    				{
	    					CheckForRequest();
	    				}
 	    			      				
 	    			}
 	    		});
 	        }
 	    };
 	    
 	    this.countdown.schedule(countdownTask, 0, 1000);
    }
    
    private void initSubmitMinutes()
    {
 	    this.countdownTaskSubmit = new TimerTask() {
 	        public void run() {

 	        	runOnUiThread(new Runnable() {
 	    			public void run() {
 	    				
 	    				total_seconds++;

 	    				// A tick posted before SetSubmitedTrue ran can still arrive here, so the
 	    				// flag is checked again and the timer is cancelled instead of sending.
 	    				if(Submited)
 	    				{
 	    					countdownSubmit.cancel();
 	    				}

 	    				if(!Submited)
 	    				{

 	    					TelephonyManager tManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
 	    			        String imei = tManager.getDeviceId();
 	    			        
 	    			        WebServiceShowWaiting webServiceTask = new WebServiceShowWaiting();
 	    			        
 	    			        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);        
 	    			        // The same request goes out on every tick, with the order Id and the
 	    			        // chosen minutes.
 	    			        nameValuePairs.add(new BasicNameValuePair("action", "get_command"));
 	    			        nameValuePairs.add(new BasicNameValuePair("imei",imei)); 
 	    			        nameValuePairs.add(new BasicNameValuePair("id",Id)); 
 	    			        nameValuePairs.add(new BasicNameValuePair("minutes",minutes));
 	    			        
 	    			        webServiceTask.getCommands=true;
 	    			        webServiceTask.execute(WEB_SERVICE_URL,ShowWaiting.this,nameValuePairs);

 	    				}
 	    				      				
 	    				
 	    			}
 	    		});
 	        }
 	    };
 	    
 	    this.countdownSubmit = new Timer();
 	    // The first send happens at once, then every three seconds.
 	    this.countdownSubmit.schedule(countdownTaskSubmit, 0, 3000);
    }

	public void CheckForRequest()
    {
		TelephonyManager tManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tManager.getDeviceId();
        
        my_imei = imei;
        
        WebServiceShowWaiting webServiceTask = new WebServiceShowWaiting();
        
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
        // Same request as ShowRequest.CheckForRequest; the device id stored above lets
        // GetRequestInfo compare it with driver_uuid.
        nameValuePairs.add(new BasicNameValuePair("action", "check_request4"));  
        nameValuePairs.add(new BasicNameValuePair("imei",imei));
        nameValuePairs.add(new BasicNameValuePair("id",Id));
                
        webServiceTask.CheckRequest=true;
        webServiceTask.execute(WEB_SERVICE_URL,this,nameValuePairs);
    }
	
    public void SetSubmitedTrue(String result)
    {
    	// Any reply except the literal "null" counts as accepted; cancelling both the task and its
    	// timer stops further submissions.
    	if(!result.equalsIgnoreCase("null"))
    	{
    		this.Submited = true;
    		this.countdownTaskSubmit.cancel();
    		this.countdownSubmit.cancel();
    	}
    }
    
    public void ShowNoNetError()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Message and title come from string resources; the dialog's only button leads out of the
        // screen.
        builder.setMessage(getResources().getString(R.string.NoInternetConnection2));
        
        builder.setTitle(getResources().getString(R.string.Error));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {

				dialog.dismiss();
				driverDatasource.close();
				// Stops polling and resending before leaving; "x" marks the no-network exit for
				// RequestCanceled.
				countdownTask.cancel();
				countdown.cancel();
				countdownSubmit.cancel();
		    	Intent data = new Intent(ShowWaiting.this,RequestCanceled.class);
		    	data.putExtra("indicativ","x");
		    	data.putExtra("timp","0");
		    	ShowRequest.Pleaca(ShowWaiting.this, data, RESULT_CANCELED);
			}
		});
	    AlertDialog dialog = builder.create();
	    dialog.show();

    }

	public void GetRequestInfo(String result)
	{
		// "anulata" leaves with marker "0" through CancelRequest, and "null" keeps polling.
		if(result.equalsIgnoreCase("anulata"))
		{
			CancelRequest("0");
		}
		else
		{
			if(!result.equalsIgnoreCase("null"))
			{
				try {
					
					// Polling stops for any reply other than "anulata" or "null"; one that fails to
					// parse shows the no-network dialog.
					countdownTask.cancel();
					
					JSONObject jObject_userdata = new JSONObject(result);
				    
				    // This device got the order, so its details go to ShowCommand, or back to Map when
				    // Map started this screen. A missing key throws JSONException, which ends the wait
				    // with the no-network dialog.
				    if(jObject_userdata.getString("driver_uuid").equalsIgnoreCase(my_imei))
				    {

						this.driverDatasource.close();
				    	countdown.cancel();
				    	countdownSubmit.cancel();
				    	Intent data = new Intent(ShowWaiting.this,ShowCommand.class);
				    	
				    	data.putExtra("NumeClient", jObject_userdata.getString("first_name"));
						data.putExtra("Adresa",jObject_userdata.getString("street"));
						data.putExtra("AdresaNr",jObject_userdata.getString("street_no"));
						data.putExtra("Cladire",jObject_userdata.getString("building"));
						data.putExtra("Detalii",jObject_userdata.getString("details"));
				    	// Coordinates and ETA go as numbers (double and int), the other details as
				    	// strings.
				    	data.putExtra("Latitudine",jObject_userdata.getDouble("latitude"));
				    	data.putExtra("Longitudine",jObject_userdata.getDouble("longitude"));
				    	data.putExtra("ETA",jObject_userdata.getInt("car_estimated_time"));
				    	data.putExtra("Id",jObject_userdata.getString("id"));
				    	data.putExtra("from_web",jObject_userdata.getString("from_web"));
				    	
				    	
				    	ShowRequest.Pleaca(this, data, RESULT_OK);
				    }
				    else
				    {
				    	// Another device got the order, so its indicativ and car_estimated_time go
				    	// on to RequestCanceled.
				    	this.CancelRequestOther(jObject_userdata.getString("indicativ"),jObject_userdata.getString("car_estimated_time"));
				    }

				} catch (JSONException e) {
					e.printStackTrace();
					ShowNoNetError();
				}
			}
		}
		
	}
	
    public void CancelWebService()
    {
		TelephonyManager tManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tManager.getDeviceId();
        
        WebServiceShowWaiting webServiceTask = new WebServiceShowWaiting();
        
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
        // Sends cancel_request for this order with the Cancel flag, while ShowRequest sends
        // skip_request.
        nameValuePairs.add(new BasicNameValuePair("action", "cancel_request"));  
        nameValuePairs.add(new BasicNameValuePair("imei",imei));
        nameValuePairs.add(new BasicNameValuePair("id",Id));
                
        webServiceTask.Cancel=true;
        webServiceTask.execute(WEB_SERVICE_URL,this,nameValuePairs);
    }
	
	/**
	 * Same exit as CancelRequestOther (to RequestCanceled, or back to Map when Map started this
	 * screen) but with time "0". GetRequestInfo passes "0" when the order was cancelled.
	 */
	public void CancelRequest(String result)
	{
		driverDatasource.close();
		countdown.cancel();
		countdownSubmit.cancel();
    	Intent data = new Intent(ShowWaiting.this,RequestCanceled.class);
    	data.putExtra("indicativ",result);
    	data.putExtra("timp","0");
    	ShowRequest.Pleaca(this, data, RESULT_CANCELED);
	}
	
	/**
	 * Exit when another device got the order; "timp" carries that device's car_estimated_time as
	 * received, and the same cleanup as CancelRequest runs first.
	 */
	public void CancelRequestOther(String result,String timp)
	{
		driverDatasource.close();
		countdown.cancel();
		countdownSubmit.cancel();
    	Intent data = new Intent(ShowWaiting.this,RequestCanceled.class);
    	data.putExtra("indicativ",result);
    	data.putExtra("timp",timp);
    	ShowRequest.Pleaca(this, data, RESULT_CANCELED);
	}
}
