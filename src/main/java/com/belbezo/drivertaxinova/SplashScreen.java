/*
 * Runs sign-in in steps: first a version check. Only when the server's version name equals ours
 * does it sign in by device id. Only when that sign-in answers "null" does it show the username
 * and password form. Each request uses its own WebServiceLogin task, with a flag set on the task
 * for the version check and for the form. Either successful sign-in ends in GoOn, which stores the
 * call sign, sets status 1110 and replaces this screen with Mapv2. A failed call at any step shows
 * the retry dialog, which starts again from the version check.
 */
package com.belbezo.drivertaxinova;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belbezo.drivertaxi.db.DriverDS;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start: checks the version, signs in by device id or with the form, then opens Mapv2.
 */
public class SplashScreen extends Activity {

	String WEB_SERVICE_URL;
	String imei;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

		WEB_SERVICE_URL = getString(R.string.WEB_URL);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Read once and reused by the sign-in by id and by the form.
		imei = telephonyManager.getDeviceId();

		TextView version = (TextView) findViewById(R.id.textView1);
		version.setText(getResources().getString(R.string.Version) + " " + Mapv2.getVersionCode(this));

		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The fields are read when the button is clicked, so the text typed at that moment
				// is sent, together with the device id.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
				nameValuePairs.add(new BasicNameValuePair("action", "login"));
				nameValuePairs.add(new BasicNameValuePair("username", ((EditText) findViewById(R.id.username)).getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("password", ((EditText) findViewById(R.id.password)).getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("imei", imei));
				WebServiceLogin webServiceTask = new WebServiceLogin();
				// Marks this task as the form's sign-in. The sign-in by id sent from CheckVersion
				// sets no flag.
				webServiceTask.DoLogin = true;
				webServiceTask.execute(WEB_SERVICE_URL, SplashScreen.this, nameValuePairs);
			}
		});

		// The version check goes out on every create, before any sign-in.
		SendCheckVersion();
	}

	private void SendCheckVersion() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("action", "check_version"));
		nameValuePairs.add(new BasicNameValuePair("versiune", Mapv2.getVersionCode(this)));
		WebServiceLogin webServiceTask = new WebServiceLogin();
		webServiceTask.check_version = true;
		webServiceTask.execute(WEB_SERVICE_URL, this, nameValuePairs);
	}

	/**
	 * The server answers with the newest version name. Another name than ours asks for the update;
	 * no answer offers a retry; else the device signs in by its id.
	 */
	public void CheckVersion(String response) {
		if (response == null) {
			ShowNoInternet();
		} else if (!response.equalsIgnoreCase(Mapv2.getVersionCode(this))) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Not cancelable, so OK is the only way on: it opens WEB_URL_APP and closes this
			// screen.
			builder.setMessage(getResources().getString(R.string.NewUpdateText)).setCancelable(false).setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.WEB_URL_APP))));
					finish();
				}
			});
			builder.create().show();
		} else {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("action", "login_imei"));
			nameValuePairs.add(new BasicNameValuePair("imei", imei));
			WebServiceLogin webServiceTask = new WebServiceLogin();
			webServiceTask.execute(WEB_SERVICE_URL, this, nameValuePairs);
		}
	}

	private void ShowNoInternet() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so Retry is the only way out, and it sends the version check again,
		// repeating the whole chain.
		builder.setMessage(getResources().getString(R.string.NoInternetConnection)).setTitle(getResources().getString(R.string.Error)).setCancelable(false).setPositiveButton(getResources().getString(R.string.Retry), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				SendCheckVersion();
			}
		});
		builder.create().show();
	}

	/**
	 * Answer to the sign-in by device id: "null" shows the form, a driver goes on.
	 */
	public void DoSomething(String response) throws JSONException {
		// A Java null means the call failed. The text "null" is the server's own answer that no
		// driver matches this device, so relativeLayout1 is shown.
		if (response == null)
			ShowNoInternet();
		else if (response.equalsIgnoreCase("null"))
			findViewById(R.id.relativeLayout1).setVisibility(View.VISIBLE);
		else
			GoOn(response);
	}

	/**
	 * Answer to the form: "null" means a wrong user or password, and the form stays.
	 */
	public void DoLogin(String response) throws JSONException {
		if (response == null) {
			ShowNoInternet();
		} else if (response.equalsIgnoreCase("null")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.UserOrPasswordWrong)).setNegativeButton(getResources().getString(R.string.Close), null);
			builder.create().show();
		} else {
			GoOn(response);
		}
	}

	private void GoOn(String response) throws JSONException {
		// The answer must be a JSON object with "indicativ". Otherwise the JSONException goes to
		// the caller before anything is stored or started.
		String indicativ = new JSONObject(response).getString("indicativ");
		DriverDS driverDatasource = new DriverDS(this);
		// DriverDS creates its single row along with the database, so both updates have a row to
		// change.
		driverDatasource.open();
		driverDatasource.updateIndicativ(indicativ);
		// Status 1110 is written on every sign-in, and Host.signIn sets the same value for the
		// tests.
		driverDatasource.updateStatus(1110);
		driverDatasource.close();
		// The call sign is also kept in the USER preferences, next to the DriverDS row.
		SharedPreferences.Editor editor = getSharedPreferences("USER", MODE_PRIVATE).edit();
		editor.putString("indicativ", indicativ);
		editor.commit();
		startActivity(new Intent(this, Mapv2.class));
		// Finishing keeps Back on Mapv2 from returning to this screen.
		finish();
	}
}
