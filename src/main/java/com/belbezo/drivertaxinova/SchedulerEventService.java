/*
 * Each start of the service sends a "get_requests_from_service" call with the device id to the web
 * address held in resources. ShowRequests parses a JSON reply and keeps the latest request id in
 * last_command, while LocationResponse only logs its text. Clients can also bind to the service
 * and get the instance itself through MyBinder.
 */
package com.belbezo.drivertaxinova;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SchedulerEventService extends Service {

	/**
	 * Holds the latest request id seen by ShowRequests. It is "0" until a reply with a nonzero
	 * total arrives and lasts only as long as this service instance.
	 */
	String last_command = "0";


	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private final IBinder mBinder = new MyBinder();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		String WEB_SERVICE_URL = getString(R.string.WEB_URL);

		TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
		// The device id is sent under the key "imei" so the server can tell which phone is asking.
		String imei = mngr.getDeviceId();   

		WSService myTask = new WSService();

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("action", "get_requests_from_service"));
		nameValuePairs.add(new BasicNameValuePair("imei", imei));

		myTask.execute(WEB_SERVICE_URL, this, nameValuePairs);

		// Each start triggers one request. If the system kills the service, it is not recreated
		// until startService is called again.
		return START_NOT_STICKY;
	}

	public class MyBinder extends Binder {
		SchedulerEventService getService() {
			return SchedulerEventService.this;
		}
	}

	public void LocationResponse(String raspuns) {
		Log.d("ClassIT", raspuns);
	}

	public void ShowRequests(String raspuns) { 
		Log.d("RaspunsFane", raspuns);

		// A reply of the literal text "null" is ignored. Otherwise it must be a JSON object with
		// "total" and, when total is not "0", a "rid" as well; a missing key throws JSONException,
		// which is only printed, and last_command stays unchanged. For example,
		// {"total":"2","rid":"57"} sets last_command to "57".
		if (!raspuns.equalsIgnoreCase("null")) {
			try {	

				JSONObject jObject_userdata = new JSONObject(raspuns);

				String total = jObject_userdata.getString("total");  

				// remember the id of the latest pending request
				if (!total.equalsIgnoreCase("0")) {
					String rid = jObject_userdata.getString("rid");  
					if (!rid.equalsIgnoreCase(last_command))
						last_command = rid;
				}	

			} catch (JSONException e) {

				e.printStackTrace();

			}
		}
	}

	private String LoadPreferences(String key) {

		String strSavedMem1 ; 
		SharedPreferences sharedPreferences = getSharedPreferences("USER", MODE_PRIVATE);
		// Returns null when the key was never saved in the "USER" preferences.
		strSavedMem1 = sharedPreferences.getString(key, null);
		return strSavedMem1;
	}

	private boolean isAppForground() {
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> l = mActivityManager.getRunningAppProcesses();
		Iterator<RunningAppProcessInfo> i = l.iterator(); 
		boolean isActivityFound = false;

		while(i.hasNext()){
			RunningAppProcessInfo info = i.next();

			// The result is true if any process with this app's uid has foreground importance. The
			// loop keeps scanning after a match, but a true result is never reset.
			if(info.uid == getApplicationInfo().uid && info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
				isActivityFound = true;
			}
		}
		return isActivityFound;
	}

}
