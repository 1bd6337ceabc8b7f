/*
 * Fetches all orders for a ToateComenzile screen in the background and passes the response text to
 * its Run method on the UI thread.
 */
package com.belbezo.drivertaxinova;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

public class WebServiceToateComenzile extends AsyncTask<Object, Boolean, String> {
	
	ToateComenzile callerActivity;
	Boolean DoLogin = false;
	
	@Override
	protected String doInBackground(Object... params) {
		 
		 String serviceUrl = (String) params[0]; 
		 // params must be, in order, the URL String, the ToateComenzile caller and the parameter
		 // list; a wrong type fails this cast.
		 callerActivity = (ToateComenzile) params[1];  
		 @SuppressWarnings("unchecked")
		List<NameValuePair> nameValuePairs = (List<NameValuePair>) params[2];  
		 
		 BasicWebService webService = new BasicWebService(serviceUrl);
		 webService.nameValuePairs = nameValuePairs;
		 
		 return webService.webGet();
	}
	
	@Override
	protected void onPostExecute(String response) {
		try{
			   
			 callerActivity.Run(response);
			 
			
		}
		catch(Exception ex)
		{
			 Log.d("Error: ", " "+ex.getMessage());
		}
	    super.onPostExecute(response);
	}
}
