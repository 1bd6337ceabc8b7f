/*
 * Sends one request for the Map screen and passes the response to the Map method chosen by a set
 * of Boolean flags. doInBackground reads the URL, caller and parameters from params and returns
 * the response text. onPostExecute runs on the UI thread and tests the flags in a fixed order. An
 * AsyncTask can be executed only once, so each request needs a new instance with its own flags.
 */
package com.belbezo.drivertaxinova;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

public class WebServiceMap extends AsyncTask<Object, Boolean, String> {
	
	/**
	 * Assigned in doInBackground, so it is null before the task runs.
	 */
	Map callerActivity;
	Boolean DoLogin = false;
	Boolean DoLogout = false;
	Boolean getWaiting = false;
	Boolean Draw = false;
	Boolean getMessages = false;
	Boolean setLiber = false;
	Boolean setOcupat = false;
	Boolean setLiber2 = false;
	Boolean getStatus = false;
	Boolean trimite_mesaj = false;
	Boolean anuleaza_comanda = false;
	Boolean check_messages = false;
	private long time;
	
	@Override
	protected String doInBackground(Object... params) {
		 
		 String serviceUrl = (String) params[0]; 
		 callerActivity = (Map) params[1];  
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
			
			 // Flags are tested top to bottom and the first true one wins; for example, with
			 // setLiber and getStatus both true, only SetLiber runs. If none of the tested flags
			 // is true, ShowRequests receives the response.
			 if(DoLogout)
			 {
				 callerActivity.DoLogout(response);
			 }
			 else if(getMessages)
			 {
				 callerActivity.ShowMessage(response);
			 }
			 else if(setLiber)
			 {
				 callerActivity.SetLiber(response);
			 }
			 else if(setOcupat)
			 {
				 callerActivity.SetOcupat(response);
			 }
			 else if(setLiber2)
			 {
				 callerActivity.SetLiber2(response);
			 }
			 else if(getStatus)
			 {
				 callerActivity.SetStatus(response);
			 }
			 else if(trimite_mesaj)
			 {
				 callerActivity.CloseMessageWindow(response);
			 }
			 else if(check_messages)
			 {
				callerActivity.ShowMessages(response);
			 }
			 else if(anuleaza_comanda)
			 {
				 callerActivity.AnuleazaComandaRaspuns(response);
			 }
			else
			 {
				 callerActivity.ShowRequests(response);
				
			 }
			
		}
		catch(Exception ex)
		{
			// Exceptions from the chosen method are logged here instead of propagating.
			Log.d("WebServiceError", "Eroare la internet: "+ex.getMessage());
		}
	    super.onPostExecute(response);
	}
}
