/*
 * Runs one request for the ShowCommand screen. The response goes to CloseMessageWindow,
 * ShowMessages or AnuleazaComandaRaspuns, depending on which of trimite_mesaj, check_messages and
 * anuleaza_comanda is true. The URL, caller and parameters come from params on the background
 * thread. Dispatch happens on the UI thread.
 */
package com.belbezo.drivertaxinova;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

public class WebServiceShowCommand extends AsyncTask<Object, Boolean, String> {
	
	ShowCommand callerActivity;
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
		 callerActivity = (ShowCommand) params[1];  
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
			
			
			 // Order settles ties: trimite_mesaj first, then check_messages, then
			 // anuleaza_comanda. The other flags are not read here, so a task with only those set
			 // calls no method and the response goes unused.
			 if(trimite_mesaj)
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
			 
			
		}
		catch(Exception ex)
		{
			// Errors from the called method are logged and not rethrown.
			Log.d("WebServiceError", "Eroare la internet: "+ex.getMessage());
		}
	    super.onPostExecute(response);
	}
}
