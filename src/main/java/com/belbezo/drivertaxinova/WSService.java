/*
 * Runs one web-service request off the UI thread and passes the response text to a
 * SchedulerEventService through ShowRequests. doInBackground takes the URL, the caller and the
 * parameter list from params. onPostExecute runs on the UI thread after doInBackground returns.
 */
package com.belbezo.drivertaxinova;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

public class WSService extends AsyncTask<Object, Boolean, String> {
	
	/**
	 * Assigned in doInBackground and read in onPostExecute, so it is null until the task has
	 * started.
	 */
	SchedulerEventService callerActivity;
	private long time;
	
	@Override
	protected String doInBackground(Object... params) {
		 
		 String serviceUrl = (String) params[0]; 
		 
		 callerActivity = (SchedulerEventService) params[1];  
		 @SuppressWarnings("unchecked")
		List<NameValuePair> nameValuePairs = (List<NameValuePair>) params[2];  
		 
		 BasicWebService webService = new BasicWebService(serviceUrl);
		 webService.nameValuePairs = nameValuePairs;
		 
		 return webService.webGet();
	}
	
	@Override
	protected void onPreExecute() {  
	    super.onPreExecute();  
	    // Start time in milliseconds, taken on the UI thread before doInBackground runs.
	    time = System.currentTimeMillis();
	}
	
	@Override
	protected void onPostExecute(String response) {
		try{
			
			 // Any exception thrown by ShowRequests is logged rather than propagated out of the
			 // callback.
			 callerActivity.ShowRequests(response);
			
		}
		catch(Exception ex)
		{
			Log.d("WebServiceError", "Eroare la internet: "+ex.getMessage());
		}
	    super.onPostExecute(response);
	}
}
