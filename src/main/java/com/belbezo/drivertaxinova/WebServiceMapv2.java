/*
 * Requests data for the Mapv2 screen and passes the response to one of three Mapv2 methods. The
 * choice depends on getMessages, getStatus and getRequests, tested in that order on the UI thread.
 */
package com.belbezo.drivertaxinova;

import android.os.AsyncTask;

import java.util.List;

import org.apache.http.NameValuePair;

public class WebServiceMapv2 extends AsyncTask<Object, Boolean, String> {
	
	Mapv2 callerActivity;
	Boolean getMessages = false;
	Boolean getStatus = false;
	Boolean getRequests = false;
	private long time;
	
	@Override
	protected String doInBackground(Object... params) {
		 
		 String serviceUrl = (String) params[0]; 
		 callerActivity = (Mapv2) params[1];  
		 @SuppressWarnings("unchecked")
		List<NameValuePair> nameValuePairs = (List<NameValuePair>) params[2];  
		 
		 BasicWebService webService = new BasicWebService(serviceUrl);
		 webService.nameValuePairs = nameValuePairs;
		 
		 return webService.webGet();
	}
	
	@Override
	protected void onPreExecute() {  
	    super.onPreExecute();  
	    time = System.currentTimeMillis();
	}
	
	@Override
	protected void onPostExecute(String response) {
		try{
			
			 // With all three flags false, no method is called and the response goes unused; with
			 // several true, only the first in this order runs.
			 if(getMessages)
			 {
				 callerActivity.ShowMessageFromDispatch(response);
			 }
			 else if(getStatus)
			 {
				 callerActivity.SetDriverStatus(response);
			 }
			 else if(getRequests)
			 {
				 callerActivity.ShowRequests(response);
			 }
			
		}
		catch(Exception ex)
		{
			
		}
	    // Exceptions from the called method are discarded above without logging, and this call
	    // still runs after them.
	    super.onPostExecute(response);
	}
}
