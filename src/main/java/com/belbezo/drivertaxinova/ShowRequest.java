/*
 * Shows an incoming order offer (client name, address with optional building, details and
 * distance, all from the launching Intent) and gives the driver about ten seconds to answer. A
 * one-second countdown runs its work on the UI thread, polls the server every third tick for the
 * order's state and for the count of waiting orders, and times out to RequestCanceled. The driver
 * accepts by picking minutes, which leads to ShowWaiting, or refuses. A server reply that the
 * order was cancelled or taken by another device also leads to RequestCanceled. Every exit closes
 * the database, cancels the countdown and leaves through Pleaca once, guarded by Plecat.
 */
package com.belbezo.drivertaxinova;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbezo.drivertaxi.db.Driver;
import com.belbezo.drivertaxi.db.DriverDS;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowRequest extends Activity {
	
    /**
     * Timer and task behind the on-screen countdown; the exits and the accept and refuse buttons
     * cancel it so no further ticks start.
     */
    private TimerTask countdownTask;
    private Timer countdownTimer;
	private String Timp;
	private String Distanta;
	private String Adresa;
	private String Detalii;
	private String NumeClient;
	private String Id;
	private String ComenziInAsteptare;
	private Driver driver;
	private DriverDS driverDatasource;
	private String WEB_SERVICE_URL;
	/**
	 * Device id saved by CheckForRequest and CheckForOtherRequest; GetRequestInfo compares a
	 * reply's driver_uuid with it to tell whether another device took the order.
	 */
	private String myimei;
	private Timer Timer2;
    /**
     * Remaining seconds. Starting at 11, the ticks show 10, 9 and so on down to 1, and the server
     * is polled when the new value is 9, 6 and 3; the tick after 1 leaves with "timp_trecut", so
     * the offer lasts about ten seconds.
     */
    private Integer TimeForWaiting=11;
    private Integer TotalSeconds = 0;
    private Boolean received = false;
    /**
     * Set by the first exit so later ones do nothing: a tick already posted to the UI thread can
     * still run after the timer is cancelled, and a server reply can arrive together with a click.
     */
    private Boolean Plecat = false;
    private TimerTask TimerTask2;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
          
        setContentView(R.layout.show_request);
        
		// Stays open for the life of the screen; each exit closes it before leaving.
		driverDatasource = new DriverDS(this);
		driverDatasource.open();
		
		// Writes status 1111 to the local database while the offer is shown; ShowWaiting writes
		// 1112 when it takes over.
		driverDatasource.updateStatus(1111);
		
		//Stops the Notification from top bar
    	NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancelAll();
		
        WEB_SERVICE_URL = getString(R.string.WEB_URL);
		
		// The alarm plays only when the Intent has no "from_back" extra; an Intent that carries it
		// opens the screen silently.
		if(getIntent().getStringExtra("from_back")==null)
		{
			this.PlaySound();
		}
		
		this.initButtons();
		// initCommandInfo must run before initRequests, because the polls it schedules send the Id
		// read from the Intent here, and the first tick runs at once.
		this.initCommandInfo();
	        
		this.initRequests();   
	}
	
    private void initRequests()
    {
    	final TextView Cronometru =(TextView)findViewById(R.id.textView3);
    	
		 // Timer threads cannot touch views, so each tick posts its work to the UI thread, where
		 // TimeForWaiting is read and written.
		 this.countdownTask = new TimerTask() {
		        public void run() {

		        	runOnUiThread(new Runnable() {
		    			public void run() {
		    				
		    				if(TimeForWaiting == 1)
		    				{
		    					AnuleazaComanda("timp_trecut");
		    				}
		    				else
		    				{
		    					TimeForWaiting--;
		    					// Both requests go out together on every third second rather than
		    					// on every tick.
		    					if(TimeForWaiting%3==0)
		    					{
		    						CheckForRequest();
		    						CheckForOtherRequest();
		    					}
		    				}
		    				
		    				// Also reached on timeout, so the label shows 1 as the screen leaves.
		    				Cronometru.setText(TimeForWaiting.toString());
		    				
		    			}
		    		});
		        }
		    };
		    this.countdownTimer = new Timer();
		    this.countdownTimer.schedule(countdownTask, 0, 1000);
    }
    
    /**
     * Leaves to RequestCanceled (through Map, when Map started this screen) with the given marker
     * and time "0". Called with "timp_trecut" on timeout and "0" when the server reports the order
     * cancelled.
     */
    private void AnuleazaComanda(String response)
    {
    	if(this.Plecat==false)
    	{
    		this.Plecat = true;
    		this.driverDatasource.close();
    		this.countdownTimer.cancel();
    		// The marker travels as "indicativ", the same extra ComandaPreluataDeAltIndicativ
    		// fills with the reply's indicativ value.
    		Intent data = new Intent(ShowRequest.this,RequestCanceled.class);
    		data.putExtra("indicativ",response);
    		data.putExtra("timp","0");
    		Pleaca(this, data, RESULT_CANCELED);
    	}
    }

	private void initCommandInfo()
	{
		// A field keeps its previous value, null on first creation, when its extra is missing.
		if(getIntent().getStringExtra("NumeClient")!=null)
	    {
	    	NumeClient=getIntent().getStringExtra("NumeClient");
	    }
	    
	    if(getIntent().getStringExtra("Id")!=null)
	    {
	    	Id=getIntent().getStringExtra("Id");
	    }
	    
	    TextView nume_client =(TextView)findViewById(R.id.numeClient);
	    nume_client.setText(NumeClient);
	    
	    if(getIntent().getStringExtra("Adresa")!=null)
	    {
	    	Adresa=getIntent().getStringExtra("Adresa");
	    }

	    if(getIntent().getStringExtra("Cladire")!=null && getIntent().getStringExtra("Cladire").length()>0)
	    {
	    	// The building is appended only when non-empty, e.g. an address "Main 5" with Cladire
	    	// "B2" becomes "Main 5, bloc B2".
	    	Adresa=Adresa+", bloc "+getIntent().getStringExtra("Cladire");
	    }
	    
	    
	    if(getIntent().getStringExtra("Detalii")!=null && getIntent().getStringExtra("Detalii").length()>0)
	    {
	    	// Details get a "Detalii: " prefix; with no extra or an empty one the field is left as
	    	// it was.
	    	Detalii="Detalii: "+getIntent().getStringExtra("Detalii");
	    }
	    
	   // hidden until the server reports waiting orders
	   final TextView tv_asteptare =(TextView)findViewById(R.id.textViewComenzi);
	   tv_asteptare.setVisibility(View.GONE);
		
		// Long addresses are cut to 65 characters plus "...", so a 70-character address is shown
		// as 68 characters.
		if(Adresa.length()>65)
    	{
    		Adresa =Adresa.substring(0, 65);
    		Adresa =Adresa+"...";
    	}
	    
	    TextView adresa =(TextView)findViewById(R.id.adresa);
	    adresa.setText(Adresa);
	    
	    TextView detalii_tv =(TextView)findViewById(R.id.detalii);
	    detalii_tv.setText(Detalii);
	    
	    if(getIntent().getStringExtra("Distanta")!=null)
	    {
	    	Distanta=getIntent().getStringExtra("Distanta");
	    }
	    
	    TextView distanta =(TextView)findViewById(R.id.textView1);
	    // The distance is shown as received with a "KM: " prefix, e.g. "3.2" shows as "KM: 3.2".
	    distanta.setText("KM: "+Distanta);
	    
		
	}

	private void initButtons()
	{
        // add button listeners
        findViewById(R.id.minute2).setOnClickListener(buttonMinute2);
        findViewById(R.id.minute4).setOnClickListener(buttonMinute4);
        findViewById(R.id.minute6).setOnClickListener(buttonMinute6);
        findViewById(R.id.minute8).setOnClickListener(buttonMinute8);
        findViewById(R.id.minute10).setOnClickListener(buttonMinute10);
        // The other-minutes button only reveals a layout; the fixed-minute buttons and refuse are
        // the ones that leave or start leaving.
        findViewById(R.id.minuteOther).setOnClickListener(buttonMinuteOther);
        findViewById(R.id.buttonRefuza).setOnClickListener(buttonRefuza);
	}
    
    
    private void PlaySound()
    {
    	int alarma = R.raw.alarm;
    	
    	// Picks the alarm from the "alarma" preference: "1" through "8" select alarm through
    	// alarm8, while any other value or no value keeps the default alarm; e.g. "3" plays
    	// alarm3.
    	if(this.LoadPreferences("alarma")!=null)
    	{
	    	if(this.LoadPreferences("alarma").equalsIgnoreCase("1"))
	    	{
	    		alarma = R.raw.alarm;
	    	}
	    	
	    	if(this.LoadPreferences("alarma").equalsIgnoreCase("2"))
	    	{
	    		alarma = R.raw.alarm2;
	    	}
	    	
	    	if(this.LoadPreferences("alarma").equalsIgnoreCase("3"))
	    	{
	    		alarma = R.raw.alarm3;
	    	}
	    	
	    	if(this.LoadPreferences("alarma").equalsIgnoreCase("4"))
	    	{
	    		alarma = R.raw.alarm4;
	    	}
	    	
	    	if(this.LoadPreferences("alarma").equalsIgnoreCase("5"))
	    	{
	    		alarma = R.raw.alarm5;
	    	}
	    	
	    	if(this.LoadPreferences("alarma").equalsIgnoreCase("6"))
	    	{
	    		alarma = R.raw.alarm6;
	    	}

	    	if(this.LoadPreferences("alarma").equalsIgnoreCase("7"))
	    	{
	    		alarma = R.raw.alarm7;
	    	}
	    	
	    	if(this.LoadPreferences("alarma").equalsIgnoreCase("8"))
	    	{
	    		alarma = R.raw.alarm8;
	    	}
    	}
    	
    	MediaPlayer mp = MediaPlayer.create(ShowRequest.this, alarma);
    	mp.setVolume(1.0f, 1.0f);
        // The player releases itself when playback ends, since no field keeps a reference to free
        // it later.
        mp.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }

        });
        
        mp.start();
    }
	
	//================================= WebService 
    
    public void CheckForRequest()
    {
		TelephonyManager tManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tManager.getDeviceId();
        
        myimei = imei;
        
        WebServiceShowRequest webServiceTask = new WebServiceShowRequest();
        
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
        // Asks for this order's state with action check_request4, the device id and the order Id,
        // setting the task's CheckRequest flag before execute.
        nameValuePairs.add(new BasicNameValuePair("action", "check_request4"));  
        nameValuePairs.add(new BasicNameValuePair("imei",imei));
        nameValuePairs.add(new BasicNameValuePair("id",Id));
                
        webServiceTask.CheckRequest=true;
        webServiceTask.execute(WEB_SERVICE_URL,this,nameValuePairs);
    }
    
    public void CheckForOtherRequest()
    {
		TelephonyManager tManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tManager.getDeviceId();
        
        myimei = imei;
        
        WebServiceShowRequest webServiceTask = new WebServiceShowRequest();
        
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
        // Same request shape as CheckForRequest, but with action check_other_request and the
        // CheckOtherRequest flag.
        nameValuePairs.add(new BasicNameValuePair("action", "check_other_request"));  
        nameValuePairs.add(new BasicNameValuePair("imei",imei));
        nameValuePairs.add(new BasicNameValuePair("id",Id));
                
        webServiceTask.CheckOtherRequest=true;
        webServiceTask.execute(WEB_SERVICE_URL,this,nameValuePairs);
    }
    
	public void FillOtherCommands(String result)
	{
		// Any reply other than "0" is shown as a count, e.g. "2" gives "2 COMENZI IN ASTEPTARE";
		// "0" hides the line again.
		if(!result.equalsIgnoreCase("0"))
		{
			final TextView tv_asteptare =(TextView)findViewById(R.id.textViewComenzi);
			tv_asteptare.setText(result+" COMENZI IN ASTEPTARE");
			tv_asteptare.setVisibility(View.VISIBLE);
		}
		else
		{
			final TextView tv_asteptare =(TextView)findViewById(R.id.textViewComenzi);
			tv_asteptare.setVisibility(View.GONE);
		}
		
	}

	public void GetRequestInfo(String result)
	{
		// "anulata" leaves with marker "0"; "null" leaves the countdown running; anything else
		// stops the countdown and is parsed as JSON.
		if(result.equalsIgnoreCase("anulata"))
		{
			AnuleazaComanda("0");
		}
		else
		{
			if(!result.equalsIgnoreCase("null"))
			{
				try {
					
					countdownTimer.cancel();
					
					JSONObject jObject_userdata = new JSONObject(result);
				    
				    
				    // Only another device's driver_uuid, compared case-insensitively, leaves the
				    // screen, forwarding that reply's indicativ and car_estimated_time; a match
				    // leaves the countdown stopped and the screen waiting for a button.
				    if(!jObject_userdata.getString("driver_uuid").equalsIgnoreCase(myimei))
				    {
				    	this.ComandaPreluataDeAltIndicativ(jObject_userdata.getString("indicativ"),jObject_userdata.getString("car_estimated_time"));
				    }

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Exit for an order taken by another device: RequestCanceled gets that device's indicativ and
	 * time, under the same Plecat guard as the other exits.
	 */
	public void ComandaPreluataDeAltIndicativ(String result,String timp)
	{
    	if(this.Plecat==false)
    	{
    		this.Plecat = true;
    		this.driverDatasource.close();
    		this.countdownTimer.cancel();
    		Intent data = new Intent(ShowRequest.this,RequestCanceled.class);
    		data.putExtra("indicativ",result);
    		data.putExtra("timp",timp);
    		Pleaca(this, data, RESULT_CANCELED);
    	}

	}
	
    /**
     * Sends skip_request for this order with the Cancel flag; RefuzaWebService sends the same
     * pairs and differs only in setting Refuza.
     */
    public void CancelWebService()
    {
		TelephonyManager tManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tManager.getDeviceId();
        
        WebServiceShowRequest webServiceTask = new WebServiceShowRequest();
        
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
        nameValuePairs.add(new BasicNameValuePair("action", "skip_request"));  
        nameValuePairs.add(new BasicNameValuePair("imei",imei));
        nameValuePairs.add(new BasicNameValuePair("id",Id));
                
        webServiceTask.Cancel=true;
        webServiceTask.execute(WEB_SERVICE_URL,this,nameValuePairs);
    }
    
    public void RefuzaWebService()
    {
		TelephonyManager tManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tManager.getDeviceId();
        
        WebServiceShowRequest webServiceTask = new WebServiceShowRequest();
        
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
        nameValuePairs.add(new BasicNameValuePair("action", "skip_request"));  
        nameValuePairs.add(new BasicNameValuePair("imei",imei));
        nameValuePairs.add(new BasicNameValuePair("id",Id));
                
        webServiceTask.Refuza=true;
        webServiceTask.execute(WEB_SERVICE_URL,this,nameValuePairs);
    }
    
    /**
     * Accepts the order with the chosen minutes and moves to ShowWaiting (through Map, when Map
     * started this screen), which submits them. The database is closed here because ShowWaiting
     * opens its own DriverDS.
     */
    public void GetCommand(String minutes)
    {
	    if(this.Plecat==false)
    	{
    		this.Plecat = true;
    		this.driverDatasource.close();
    		this.countdownTimer.cancel();
	    	Intent data = new Intent(ShowRequest.this,ShowWaiting.class);
	    	// Id and minutes are the two extras ShowWaiting reads when it is created.
	    	data.putExtra("Id", Id);
	    	data.putExtra("minutes",minutes);
	    	Pleaca(this, data, RESULT_OK);
    	}

    }
    
    /**
     * Refusal exit: marker "y" with time "0", plus the order Id, which the other exits to
     * RequestCanceled do not send.
     */
    public void Refuza(String result)
    {
    	if(this.Plecat==false)
    	{
    		this.Plecat = true;
	    	this.countdownTimer.cancel();
	    	this.driverDatasource.close();
	    	Intent data = new Intent(ShowRequest.this,RequestCanceled.class);
	    	data.putExtra("Id", Id);
	    	data.putExtra("indicativ","y");
	    	data.putExtra("timp","0");
	    	Pleaca(this, data, RESULT_CANCELED);
    	}
    }

	
    /**
     * Leaves the screen for the next one. When Map started it for a result, the Intent goes back
     * to Map with the given result code; else the screen starts it. Set before finish(), so
     * Android delivers the result. ShowWaiting leaves the same way.
     */
    static void Pleaca(Activity screen, Intent data, int result)
    {
    	if(screen.getCallingActivity()!=null)
    	{
    		screen.setResult(result, data);
    	}
    	else
    	{
    		screen.startActivity(data);
    	}
    	// finish() runs in both branches, so this screen never stays under the next one.
    	screen.finish();
    }

	//================================= Listeners
    private final OnClickListener buttonRefuza = new OnClickListener() {
		public void onClick(View v) {
			// Stops the countdown so no timeout tick starts while the refusal is sent, and hides
			// the button so skip_request cannot be sent twice; the screen stays until Refuza runs.
			countdownTimer.cancel();
			Button refuza_btn=(Button)findViewById(R.id.buttonRefuza);
			refuza_btn.setVisibility(View.GONE);
			RefuzaWebService();
		}
	};
    	
	private final OnClickListener buttonMinute2 = new OnClickListener() {
		public void onClick(View v) {
			// GetCommand cancels the timer again; a second cancel of a Timer has no effect.
			countdownTimer.cancel();
			GetCommand("2");
		}
	};
	
	private final OnClickListener buttonMinute3 = new OnClickListener() {
		public void onClick(View v) {
			countdownTimer.cancel();
			GetCommand("3");
		}
	  };
	  
	  private final OnClickListener buttonMinute4 = new OnClickListener() {
			public void onClick(View v) {
				countdownTimer.cancel();
				GetCommand("4");
			}
		  };
		  
		private final OnClickListener buttonMinute6 = new OnClickListener() {
			public void onClick(View v) {
				countdownTimer.cancel();
				GetCommand("6");
			}
		  };
		  
		  private final OnClickListener buttonMinute8 = new OnClickListener() {
				public void onClick(View v) {
					countdownTimer.cancel();
					GetCommand("8");
				}
			  };
			  
			  private final OnClickListener buttonMinute10 = new OnClickListener() {
					public void onClick(View v) {
						countdownTimer.cancel();
						GetCommand("10");
					}
				  };
				  
				  // ALTE MINUTE BUTTON
				  private final OnClickListener buttonMinuteOther = new OnClickListener() {
						public void onClick(View v) {
							// Only reveals the extra minute choices; the countdown keeps running.
							LinearLayout alte_minute =(LinearLayout)findViewById(R.id.alteMinute);
							alte_minute.setVisibility(View.VISIBLE);
						}
				  };
	
    /**
     * Back does nothing, so the offer can only be left through the exits above.
     */
    @Override
    public void onBackPressed()
    {
    	
    }
    
    private String LoadPreferences(String text) {
    	
    	// Reads the private "USER" preferences and returns null when the key was never saved.
    	SharedPreferences sharedPreferences = getSharedPreferences("USER", MODE_PRIVATE);   	
    	String name = sharedPreferences.getString(text, null);
    	return name;
    }

}
