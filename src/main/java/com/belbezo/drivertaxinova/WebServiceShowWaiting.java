/*
 * Runs one request for ShowWaiting and hands the response to GetRequestInfo, SetSubmitedTrue or
 * CancelRequest. The target is chosen by CheckRequest, getCommands and Cancel.
 */
package com.belbezo.drivertaxinova;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

public class WebServiceShowWaiting extends AsyncTask<Object, Boolean, String> {
	
	ShowWaiting callerActivity;
	Boolean CheckRequest = false;
	Boolean Cancel = false;
	Boolean getCommands = false;
	
	
	@Override
	protected String doInBackground(Object... params) {
		 
		 String serviceUrl = (String) params[0]; 
		 callerActivity = (ShowWaiting) params[1];  
		 @SuppressWarnings("unchecked")
		List<NameValuePair> nameValuePairs = (List<NameValuePair>) params[2];  
		 
		 BasicWebService webService = new BasicWebService(serviceUrl);
		 webService.nameValuePairs = nameValuePairs;
		 
		 return webService.webGet();
	}
	
	@Override
	protected void onPostExecute(String response) {
		try{
			// Precedence follows the nesting: CheckRequest first, then getCommands, then Cancel;
			// with none true, the response is not used.
			if(CheckRequest)
			{
				callerActivity.GetRequestInfo(response);
			}
			else
			{
				if(getCommands)
				{
					callerActivity.SetSubmitedTrue(response);
				}
				else
				{
					if(Cancel)
					{
						callerActivity.CancelRequest(response);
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
