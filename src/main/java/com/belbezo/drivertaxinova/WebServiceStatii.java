/*
 * Fetches the station list for a Statii screen in the background and passes the response text to
 * Statii.Run on the UI thread.
 */
package com.belbezo.drivertaxinova;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

public class WebServiceStatii extends AsyncTask<Object, Boolean, String> {
	
	Statii callerActivity;
	Boolean DoLogin = false;
	
	@Override
	protected String doInBackground(Object... params) {
		 
		 String serviceUrl = (String) params[0]; 
		 callerActivity = (Statii) params[1];  
		 @SuppressWarnings("unchecked")
		List<NameValuePair> nameValuePairs = (List<NameValuePair>) params[2];  
		 
		 BasicWebService webService = new BasicWebService(serviceUrl);
		 webService.nameValuePairs = nameValuePairs;
		 
		 return webService.webGet();
	}
	
	@Override
	protected void onPostExecute(String response) {
		try{
			   
			 // Run also closes the progress dialog that Statii opened; any exception it throws is
			 // logged here and not rethrown.
			 callerActivity.Run(response);
			 
			
		}
		catch(Exception ex)
		{
			Log.d("Eroare la statii: ", " "+ex.getMessage());
		}
	    super.onPostExecute(response);
	}
}
