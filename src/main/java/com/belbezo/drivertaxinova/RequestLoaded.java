/*
 * Shows the client name and a pickup address built from the intent extras, and keeps the screen on
 * while it is visible. The address starts from "Adresa" and adds the number, building and details
 * only when each extra is present and non-empty. The single button closes the screen and returns
 * RESULT_CANCELED to the caller.
 */
package com.belbezo.drivertaxinova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class RequestLoaded extends Activity {

	/**
	 * NumeClient and Id stay null on a new instance when their extras are missing; Id is read but
	 * never displayed.
	 */
	String NumeClient, Adresa, Distanta, Timp, Id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	        
		setContentView(R.layout.request_loaded);
		
		Window w = getWindow();
		// Keeps the display awake for as long as this window is shown.
		w.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		findViewById(R.id.button1).setOnClickListener(buttonLiber);
		
		if (getIntent().getStringExtra("NumeClient") != null)
			NumeClient = getIntent().getStringExtra("NumeClient");
		if (getIntent().getStringExtra("Id") != null)
			Id = getIntent().getStringExtra("Id");		

		TextView nume_client = (TextView) findViewById(R.id.numeClient);
		nume_client.setText(NumeClient);

		if (getIntent().getStringExtra("Adresa") != null)
			Adresa = getIntent().getStringExtra("Adresa");		
		// Each optional part is added with its own prefix, so Adresa "Str. X", AdresaNr "7" and an
		// empty Cladire give "Str. X, nr. 7". Empty parts are skipped, so no stray comma appears.
		if (getIntent().getStringExtra("AdresaNr") != null)
			if (getIntent().getStringExtra("AdresaNr").length() > 0)
				Adresa += ", nr. " + getIntent().getStringExtra("AdresaNr");
		if (getIntent().getStringExtra("Cladire") != null)
			if (getIntent().getStringExtra("Cladire").length() > 0)
				Adresa += ", bloc " + getIntent().getStringExtra("Cladire");	
		if (getIntent().getStringExtra("Detalii") != null)
			if (getIntent().getStringExtra("Detalii").length() > 0)
				Adresa += ", " + getIntent().getStringExtra("Detalii");	
		
		TextView adresa = (TextView) findViewById(R.id.adresa);
		adresa.setText(Adresa);		

	}
	
	private final android.view.View.OnClickListener buttonLiber = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			
			Intent data = new Intent();
			
			// The empty Intent carries no data; the caller gets only the RESULT_CANCELED code.
			setResult(RESULT_CANCELED, data);
			
			finish();
			
		}
	};
}
