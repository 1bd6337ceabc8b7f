/*
 * Fetches data for the ShowRequest screen in the background and routes the response on the UI
 * thread according to the Refuza, CheckRequest and CheckOtherRequest flags.
 */
package com.belbezo.drivertaxinova;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

public class WebServiceShowRequest extends AsyncTask<Object, Boolean, String> {
	
	ShowRequest callerActivity;
	Boolean Cancel = false;
	Boolean getCommands = false;
	Boolean CheckRequest = false;
	Boolean Refuza = false;
	Boolean CheckOtherRequest = false;
	
	@Override
	protected String doInBackground(Object... params) {
		 
		 String serviceUrl = (String) params[0]; 
		 // The second argument must be a ShowRequest, or this cast fails.
		 callerActivity = (ShowRequest) params[1];  
		 @SuppressWarnings("unchecked")
		List<NameValuePair> nameValuePairs = (List<NameValuePair>) params[2];  
		 
		 BasicWebService webService = new BasicWebService(serviceUrl);
		 webService.nameValuePairs = nameValuePairs;
		 
		 return webService.webGet();
		 
	}

	
	
	@Override
	protected void onPostExecute(String response) {
		try{
			
			 // The nesting makes Refuza take precedence over CheckRequest, and CheckRequest over
			 // CheckOtherRequest. Cancel and getCommands are not tested, so a task with only those
			 // set calls nothing.
			 if(Refuza)
			 {
				 callerActivity.Refuza(response);
			 }
			 else
			 {
				 if(CheckRequest)
				 {
					callerActivity.GetRequestInfo(response);
				 }
				 else
				 {
					 if(CheckOtherRequest)
					 {
						 callerActivity.FillOtherCommands(response);
					 }
				 }
			 }
			 
		}
		catch(Exception ex)
		{
			 Log.d("Error: ", " "+ex.getMessage());
		}
	    super.onPostExecute(response);
	}
}
