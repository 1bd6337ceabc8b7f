/*
 * Performs one request for the SplashScreen and routes the response to one of three of its
 * methods. The check_version and DoLogin flags choose the target. Both are read only in
 * onPostExecute, so they must be set before the task finishes.
 */
package com.belbezo.drivertaxinova;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

public class WebServiceLogin extends AsyncTask<Object, Boolean, String> {
	
	SplashScreen callerActivity;
	Boolean DoLogin = false;
	Boolean check_version = false;
	private long time;
	
	@Override
	protected String doInBackground(Object... params) {
		 
		 String serviceUrl = (String) params[0]; 
		 // The cast fails unless the second argument is a SplashScreen.
		 callerActivity = (SplashScreen) params[1];  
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
			   // check_version takes precedence over DoLogin: with both true, only CheckVersion
			   // runs; with neither true, DoSomething receives the response.
			   if(check_version)
			   {
					callerActivity.CheckVersion(response);
			   }
			   else
			   {
					if(DoLogin)
					{
						callerActivity.DoLogin(response);
					}
					else
					{
						callerActivity.DoSomething(response);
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
