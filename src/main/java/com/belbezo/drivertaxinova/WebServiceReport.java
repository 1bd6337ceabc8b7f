package com.belbezo.drivertaxinova;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Task bound to ReportAProblem. A reply goes to its DoSomething; a failed call (null) hands on
 * nothing, so ReportAProblem's timer sends the report again.
 */
public class WebServiceReport extends AsyncTask<Object, Boolean, String> {
	
	ReportAProblem callerActivity;
	
	@Override
	protected String doInBackground(Object... params) {
		 
		 String serviceUrl = (String) params[0]; 
		 callerActivity = (ReportAProblem) params[1];  
		 @SuppressWarnings("unchecked")
		List<NameValuePair> nameValuePairs = (List<NameValuePair>) params[2];  
		 
		 BasicWebService webService = new BasicWebService(serviceUrl);
		 webService.nameValuePairs = nameValuePairs;
		 
		 return webService.webGet();
	}
	
	@Override
	protected void onPostExecute(String response) {
		try{
			if(response != null)
				callerActivity.DoSomething(response);
		}
		catch(Exception ex)
		{
			 Log.d("Error: ", " "+ex.getMessage());
		}
	    super.onPostExecute(response);
	}
}
