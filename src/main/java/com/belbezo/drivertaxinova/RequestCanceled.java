/*
 * Shows a short notice when an order ends without being carried out. It writes status 1110 through
 * DriverDS, picks a message from the "indicativ" extra, plays an alarm sound and closes itself
 * after two seconds; the back key does nothing, so only the timer ends it.
 */
package com.belbezo.drivertaxinova;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.belbezo.drivertaxi.db.Driver;
import com.belbezo.drivertaxi.db.DriverDS;

public class RequestCanceled extends Activity {

	Driver driver;
	private DriverDS driverDatasource;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	    overridePendingTransition(R.anim.popup_show_down, R.anim.popup_hide_down);
		
		setContentView(R.layout.activity_request_canceled);
		
		driverDatasource = new DriverDS(this);
		// The datasource is opened only for this one status write and closed straight after it.
		driverDatasource.open();

		driverDatasource.updateStatus(1110);
		driverDatasource.close();
		
		String indicativ = getIntent().getStringExtra("indicativ");
		String timp = getIntent().getStringExtra("timp");
				
		TextView tv = (TextView) findViewById(R.id.textView1);
		
		// The extra is compared with the literal text "null", not with a null reference, and that
		// text selects OrderRefused. "0" means canceled, "timp_trecut" means sent to dispatch, "y"
		// means refused by the driver and "x" means no internet. Any other value is shown as a
		// call sign with the "timp" extra, so "12" and "5" give "... indicativul 12 in 5 minute".
		if (!indicativ.equalsIgnoreCase("null")) {
			if (indicativ.equalsIgnoreCase("0")) {
				tv.setText(getResources().getString(R.string.OrderCanceled));
				tv.setTextSize(24);		
			} else {
				if (indicativ.equalsIgnoreCase("timp_trecut")) {
					tv.setText(getResources().getString(R.string.OrderSentToDispatch));
				} else {
					if (indicativ.equalsIgnoreCase("y"))
						tv.setText(getResources().getString(R.string.OrderRefusedByDriver));
					else if (indicativ.equalsIgnoreCase("x"))
						tv.setText(getResources().getString(R.string.NoInternetConnection2));
					else
						tv.setText("Comanda preluata de indicativul " + indicativ + " in " + timp + " minute");
				}
			}
		} else {
		 	tv.setText(getResources().getString(R.string.OrderRefused));
		 	tv.setTextSize(24);
		}

		final MediaPlayer mp = MediaPlayer.create(this, R.raw.alarm3);
		
	     mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    	    @Override
	    	    public void onCompletion(MediaPlayer mp) {
	    	      // Frees the player once the sound ends, so each opening of the screen releases
	    	      // its own player.
	    	      mp.release();
	    	    }
	    	  });
	     mp.start();
		
		Handler handler = new Handler();
		
		// Runs on the main thread after 2000 ms and closes the notice whether or not the sound has
		// finished.
		handler.postDelayed(new Runnable() {
			public void run() {
				RequestCanceled.this.finish();
			}
		}, 2000);	
		
	}
	
	@Override
	public void onBackPressed() 
	{
		
	}
}
