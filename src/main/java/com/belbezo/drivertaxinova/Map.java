/*
 * Runs the driver's main screen: a map that follows the GPS fix, polls a web service, and swaps
 * status buttons and dialogs as orders arrive. onCreate builds the screen and then starts two
 * timers. One calls GetRequests every 2 seconds, sending the position and the status from
 * GetActualStatus. The other asks for status and dispatch messages every 300 seconds. Public
 * handlers such as SetStatus, ShowRequests and ShowMessages take JSON result strings and update
 * the shared flags (blocat, blocat_window, freeze, from_web) and view visibility. An offer opens
 * ShowRequest, then ShowWaiting; once that returns OK, status 10 is stored, the client's address
 * and an ETA countdown appear, and a route is drawn, while DriverDS keeps the status and the wake
 * lock wl is swapped along the way.
 */
package com.belbezo.drivertaxinova;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbezo.drivertaxi.db.Driver;
import com.belbezo.drivertaxi.db.DriverDS;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener so the activity itself can be registered with the GPS provider in
 * initLocation and removed from it in DoLogout.
 */
public class Map extends MapActivity implements LocationListener {
	
	/**
	 * Request codes that onActivityResult uses to tell results apart; MY_REQUEST_CODE also serves
	 * as the id of the new-order notification in MakeSound.
	 */
	public final static int MY_REQUEST_CODE = 1;
	public final static int MY_WAITING_CODE = 2;
	public final static int MY_REQUEST_LOADED_CODE = 3;


	private MapView mapView;

	private MapController mapController;
	public Float bearing;

	ProgressDialog dialog;
	ProgressDialog dialogGlobal;

	String last_command	= "0";

	/**
	 * Filled once in initOtherStuff from TelephonyManager; GetRequests reads this field, while the
	 * other request builders read the device id again into a local.
	 */
	String imei 			= "0";

	/**
	 * Fetched lazily in initLocation; both GPS updates and their removal in DoLogout go through
	 * this manager.
	 */
	private LocationManager lm_Gps     			= null;
	private LocationManager lm_Network 			= null;
	/**
	 * Stays false if isProviderEnabled throws; DoLogout then skips removeUpdates, matching the
	 * fact that no updates were requested.
	 */
	private Boolean 		gps_enabled     	= false;
	private Boolean 		network_enabled 	= false;
	/**
	 * Null until the first fix arrives; GetRequests then sends no coordinates, and
	 * onActivityResult skips the route and the navigation button.
	 */
	private Location 		current_location 	= null;
	
	/**
	 * Last fix in microdegrees, as GeoPoint needs; onLocationChanged animates the map to it.
	 */
	private GeoPoint p;
	
	/**
	 * Set by DownloadFilesTask.onPostExecute and removed from the overlays by SetLiber,
	 * SetToLiber1 and the MY_REQUEST_LOADED_CODE cancel branch.
	 */
	RouteOverlay routeOverlay;
	
	Dialog dialog_meniu;
	Dialog dialog_mesaj;
	Dialog dialog_raspuns;
	Dialog dialog_blocat_window;
	Dialog dialog_info;
	Dialog dialog_cant_send;
	Boolean online = false;

	/**
	 * Lets onLocationChanged swap the GPS icon only on the first fix that comes from the "gps"
	 * provider.
	 */
	private Boolean am_activat_gps 	= false;
	/**
	 * Set true when an offer is shown, an out-of-work window appears or the ocupat state is
	 * entered; set false when the driver returns to the liber_true state.
	 */
	private Boolean freeze = false;
	/**
	 * Set true together with hiding the comenzi layout in initOtherStuff.
	 */
	private Boolean hidden = false;
	
	
	/**
	 * Reloaded from the WEB_URL string resource by initOtherStuff and the status and message
	 * request builders.
	 */
	String WEB_SERVICE_URL;
	
	/**
	 * The null checks in initRequests keep these from being created twice; DoLogout cancels both
	 * timers.
	 */
	Timer TimerRequests;
	Timer TimerMessagesFromDispatch;
	TimerTask TimerTaskRequests;
	
	/**
	 * Only one lock is held at a time: a dim lock from onCreate, a full lock while ShowRequest is
	 * open, and a dim lock again after it returns. Each swap releases the old lock before
	 * acquiring the new one, and DoLogout releases the current lock.
	 */
	PowerManager.WakeLock wl;  

	/**
	 * Copied from ShowWaiting's result; a value of "1" makes the send-message button open
	 * dialog_cant_send instead of the message composer.
	 */
	String from_web = "";
	Integer total_seconds = 0;
	Boolean CanMakeApel = false;
	/**
	 * Read on each countdown tick; set to false before a countdown starts, and set to true by
	 * SetToLiber1, SetToLiber2 and SetToLiber3 to stop it.
	 */
	Boolean cancel_timer = false;
	private RelativeLayout comanda_acceptata_layout = null;
	private Button liber = null;
	private Button ocupat = null;
	private Button liber_true = null;
	private Button inactiv_button = null;
	private Button trimite_mesaj = null;
	private Button meniu = null;

	TextView eta_tv;
	
	
	Integer minutes_all 		= 0;
	Integer seconds_all 		= 0;
	Integer seconds 		 	= 59;
	Integer seconds_all_time 	= 0;
	
	/**
	 * Set true in onPause.
	 */
	Boolean isInBackground = false;
	/**
	 * blocat_window records whether a block or out-of-work dialog is open, so SetStatus builds it
	 * only once. blocat keeps the dispatch-message poll from running while the driver is blocked.
	 */
	Boolean blocat_window = false;
	Boolean blocat = false;
	
	/**
	 * Countdown state for the accepted order: minutes_all_t counts whole minutes, seconds_t counts
	 * seconds within the minute, and add_minutes and add_seconds hold the "0" padding for the
	 * mm:ss text.
	 */
	Integer minutes_all_t 		= 0;
	Integer seconds_all_t 		= 0;
	Integer seconds_t 		 	= 59;
	Integer seconds_all_time_t 	= 0;
	String add_minutes = "";
	String add_seconds = "";
	
	public boolean Activ = true;
	
	/**
	 * Local store for the driver's status; driver is reloaded from it on every GetActualStatus
	 * call.
	 */
	private DriverDS driverDatasource;
	Driver driver;
	
	Boolean FreezeScreen = false;
	
	Timer countdownTimerLiber1;
	TimerTask countdownTimerTaskLiber1;
	/**
	 * Each receivedLiber flag is set to true by its matching response handler (SetLiber, SetOcupat
	 * or SetLiber2) before that handler cancels its countdown task.
	 */
	Boolean receivedLiber1 = false;
	Integer TotalSecondsLiber1 = 0;
	
	Timer countdownTimerLiber2;
	TimerTask countdownTimerTaskLiber2;
	Boolean receivedLiber2 = false;
	Integer TotalSecondsLiber2 = 0;
	
	Timer countdownTimerLiber3;
	TimerTask countdownTimerTaskLiber3;
	Boolean receivedLiber3 = false;
	Integer TotalSecondsLiber3 = 0;
	
	Timer countdownTimerInchide;
	TimerTask countdownTimerTaskInchide;
	Integer TotalSecondsInchide = 0;
	Boolean receivedInchide = false;
	
	/**
	 * Id of the last order that sounded the alarm; MakeSound compares incoming ids with it, so
	 * each order rings once.
	 */
	String ID_ULTIMA_COMANDA = "0";
	String ultima_comanda = "";
	
	LinearLayout comenzi;
	
	int SecondsStart = 16;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	
    	super.onCreate(savedInstanceState);

    	// MakeSound's notification intent carries this flag, so an instance started from the
    	// notification finishes at once and builds nothing.
    	if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {	 
    	    finish();
    	} 
    	else 
    	{

	    	// The layout must be in place before the init methods below call findViewById.
	    	setContentView(R.layout.activity_map);
	
	    	// The store is opened before anything polls, because GetActualStatus and onResume read
	    	// and write it.
	    	driverDatasource = new DriverDS(this);
	        driverDatasource.open();
	        driver = driverDatasource.getDriver();
	        
	        
	        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	        // A dim screen lock is held for as long as this screen runs; ShowRequests and
	        // onActivityResult replace it, and DoLogout releases it.
	        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
	        wl.acquire();	        	        	        
	        
	        
	        // Order matters: initMap creates mapController, which onLocationChanged uses, and
	        // initOtherStuff sets imei and WEB_SERVICE_URL before initRequests fires GetRequests
	        // with no delay.
	        initMap();
	        initLocation();
	        initMeniu();
	        initStatusButtons();
	        initChatDialogs();	    	
	        initOtherStuff();
	        
	        // initMessagesFromDispatch also schedules with delay 0, so a second get_status request
	        // follows at once.
	        GetStatusRequest();
	
	        initMessagesFromDispatch();
	        initRequests();
    	}
    }
    
    @Override
    public void onResume() {
        
    	super.onResume();
        
        // Each resume writes 1110 over any stored status except 10. For example, a stored 0 or
        // 1111 becomes 1110, and 10 is kept.
        if(GetActualStatus() != 10)
    	{
        	driverDatasource.updateStatus(1110);
    	}
        
    }
    
    @Override 
    public void onPause() {
        super.onPause();  // Always call the superclass method first
        // Only this flag is set here; the timers keep polling while the activity is paused.
        isInBackground = true;
    }
    
    private void initMap() {
    		
			mapView = (MapView) findViewById(R.id.city_map_view);
			mapView.setBuiltInZoomControls(true);
        
			mapController = mapView.getController();
			// Zoom 18 is also restored by SetLiber, DrawRoute and SetToLiber1.
			mapController.setZoom(18); 
	        
	        TextView indicativ_tv = (TextView) findViewById(R.id.indicativ);
	        // Shows the "indicativ" value kept in the USER preferences.
	        indicativ_tv.setText(LoadPreferences("indicativ"));
	        
	} 
    
    private void initLocation() {
    
    	// Return Location Manager instance
        if (lm_Gps == null)
            lm_Gps = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Some error catching, GPS should be on in most android phones but just in case
        try {
            // Any exception leaves gps_enabled false, so no updates are requested.
            gps_enabled = lm_Gps.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {

        } 

        // If GPS is on listen for updates
        if (gps_enabled && gps_enabled){
            // A minimum time and distance of 0 ask for every fix; each one reaches
            // onLocationChanged below.
            lm_Gps.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        }
	}  
    
    private void initMeniu() {

    	meniu = (Button) findViewById(R.id.buttonMeniu);
    	
    	
    	// The menu dialog is built once and only shown and dismissed afterwards, so its listeners
    	// are wired a single time.
    	dialog_meniu = new Dialog(Map.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
         
         dialog_meniu.requestWindowFeature(Window.FEATURE_NO_TITLE);
         dialog_meniu.setCancelable(true);
         dialog_meniu.setContentView(R.layout.dialog_meniu);
          
         meniu.setOnClickListener(new OnClickListener()                     
         {                         
             public void onClick(View v)                     
             {   
            	 dialog_meniu.show();            	 
             }                 
         });
         
         Button inchide_meniu 			= (Button) dialog_meniu.findViewById(R.id.btnInchideMeniu);
         Button comenzi_vechi 			= (Button) dialog_meniu.findViewById(R.id.btnComenziVechi);
         Button statii 			 		= (Button) dialog_meniu.findViewById(R.id.btnStatii);
         Button inchide_app     		= (Button) dialog_meniu.findViewById(R.id.btnInchideAplicatia);
         // This button is bound to the btnReportAProblem id but opens ChangeSound; report_problem
         // on btnReportAProblem2 opens ReportAProblem.
         Button schimba_sunet     		= (Button) dialog_meniu.findViewById(R.id.btnReportAProblem);
         Button report_problem     		= (Button) dialog_meniu.findViewById(R.id.btnReportAProblem2);
         
         // Each menu button dismisses the menu before starting its screen, so the menu is closed
         // when the driver comes back.
         comenzi_vechi.setOnClickListener(new OnClickListener()                     
         {                         
             public void onClick(View v)                     
             {   
            	 dialog_meniu.dismiss();
            	 StartComenziVechi();
             }                 
         });
         
         inchide_meniu.setOnClickListener(new OnClickListener()                     
         {                         
             public void onClick(View v)                     
             {   
            	 dialog_meniu.dismiss();
            	 
             }                 
         });
         
         schimba_sunet.setOnClickListener(new OnClickListener()                     
         {                         
             public void onClick(View v)                     
             {   
            	 dialog_meniu.dismiss();
            	 
            	 StartChangeSound();
            	 
             }                 
         });
         
         
         statii.setOnClickListener(new OnClickListener()                     
         {                         
             public void onClick(View v)                     
             {   
            	 dialog_meniu.dismiss();
            	 StartStatii();
             }                 
         });
         
         inchide_app.setOnClickListener(new OnClickListener()                     
         {                         
             public void onClick(View v)                     
             {   
            	 dialog_meniu.dismiss();
            	 
            	 // Closing the app runs DoLogout through TryConnectionInchide.
            	 StartInchide();
             }                 
         });
         
         report_problem.setOnClickListener(new OnClickListener()                     
         {                         
             public void onClick(View v)                     
             {   
            	 dialog_meniu.dismiss();
            	 StartReportAProblem();
             }                 
         });
         
         TextView ver = (TextView) dialog_meniu.findViewById(R.id.textView1);
         // Shows the package versionName returned by getVersionCode, or "0" if it can't be read.
         ver.setText("V. " + Map.getVersionCode(Map.this));
         
    }
    
    public void StartReportAProblem()
    {
    	Intent intent = new Intent(this, ReportAProblem.class);
		startActivity(intent);
    }
	private void initStatusButtons()
	{
		// button1 (liber) runs SetToLiber1, button2 (ocupat) runs SetToLiber3, and button3
		// (liber_true) runs SetToLiber2.
		liber = (Button) findViewById(R.id.button1);
		ocupat = (Button) findViewById(R.id.button2);
		liber_true = (Button) findViewById(R.id.button3);
		findViewById(R.id.button1).setOnClickListener(buttonLiber);
		findViewById(R.id.button2).setOnClickListener(buttonOcupat);
		findViewById(R.id.button3).setOnClickListener(buttonLiberTrue);		 
	}
	
	private void initChatDialogs()
	{
		dialog_info = new Dialog(Map.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog_raspuns = new Dialog(Map.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);		
		dialog_cant_send = new Dialog(Map.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog_mesaj = new Dialog(Map.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		 
         dialog_mesaj.requestWindowFeature(Window.FEATURE_NO_TITLE);
         dialog_mesaj.setCancelable(true);
         // The composer is shown from the send-message button and from the reply button in
         // ShowMessages.
         dialog_mesaj.setContentView(R.layout.dialog);
         
         Button btnCancel = (Button) dialog_mesaj.findViewById(R.id.btncancel);         
         Button btnTrimite = (Button) dialog_mesaj.findViewById(R.id.btntrimite);
         
         btnCancel.setOnClickListener(new OnClickListener()                     
         {                         
             public void onClick(View v)                     
             {   
            	 dialog_mesaj.dismiss();
            	 
             }                 
         });
         
         dialog_cant_send = new Dialog(Map.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
         
         dialog_cant_send.requestWindowFeature(Window.FEATURE_NO_TITLE);
         dialog_cant_send.setCancelable(true);
         dialog_cant_send.setContentView(R.layout.dialog_cant_send);
          
         Button btnCloseCantSend = (Button) dialog_cant_send.findViewById(R.id.btncancel);
          
         btnCloseCantSend.setOnClickListener(new OnClickListener()                     
         {                         
             public void onClick(View v)                     
             {   
            	 dialog_cant_send.dismiss();
            	 
             }                 
         });
        
         
         
         // Reads and clears the typed text, then posts a send_message request with the
         // trimite_mesaj flag set on the task; the composer stays open here, and
         // CloseMessageWindow is what dismisses it.
         btnTrimite.setOnClickListener(new OnClickListener()                     
 		{                            
 		    public void onClick(View arg0) {                         
 		    	
 		    	EditText mesaj_edit 			= (EditText) dialog_mesaj.findViewById(R.id.etsearch);    	
 		    	String mesaj 					= mesaj_edit.getText().toString();
 		    	mesaj_edit.setText("");
 		    	 		        
 		    	// These locals shadow the fields of the same name; the URL and device id are read
 		    	// again on each send.
 		    	String WEB_SERVICE_URL 			= getString(R.string.WEB_URL);
 		        
 		        TelephonyManager telephonyManager 		= ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
 		        String imei 							= telephonyManager.getDeviceId();  
 		         
 		        WebServiceMap webServiceTask = new WebServiceMap();
     		    
     		    List<NameValuePair> nameValuePairs 	= new ArrayList<NameValuePair>(4);
     		    
     		    nameValuePairs.add(new BasicNameValuePair("action", "send_message"));
     		    nameValuePairs.add(new BasicNameValuePair("imei", imei));
     		    nameValuePairs.add(new BasicNameValuePair("mesaj", mesaj));
     		    
     		    webServiceTask.trimite_mesaj = true;
     		    webServiceTask.execute(WEB_SERVICE_URL, Map.this, nameValuePairs);

 		    }                 
 		});
         inactiv_button = (Button) findViewById(R.id.button4);
         trimite_mesaj = (Button) findViewById(R.id.buttonTrimiteMesaj);
         
         
         trimite_mesaj.setOnClickListener(new OnClickListener()                     
         {                         
             public void onClick(View v)                     
             {   
            	 
            	 // With from_web "1" only the cannot-send dialog opens; any other value opens the
            	 // composer.
            	 if(from_web.equalsIgnoreCase("1"))
            	 {
            		 dialog_cant_send.show();
            	 }
            	 else
            	 {
            		 dialog_mesaj.show();
            	 }
             }                 
         });
         
         
         // Both stay hidden until onActivityResult accepts an order and shows trimite_mesaj.
         inactiv_button.setVisibility(View.INVISIBLE);
         trimite_mesaj.setVisibility(View.INVISIBLE);
		 
		
	}
	
	private void initOtherStuff()
	{
		animShow 			= 	AnimationUtils.loadAnimation( this, R.anim.popup_show_down);
		animHide 			= 	AnimationUtils.loadAnimation( this, R.anim.popup_hide_down);
		
		dialog_blocat_window = new Dialog(Map.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);		
		comenzi 			= (LinearLayout) findViewById(R.id.linear);
		        

		// hidden is set to match this state.
		comenzi.setVisibility(View.GONE);
		hidden = true;
		
		comanda_acceptata_layout = (RelativeLayout) findViewById(R.id.layoutComandaAcceptata);  
		comanda_acceptata_layout.setVisibility(View.INVISIBLE);
		
		WEB_SERVICE_URL = 		getString(R.string.WEB_URL);
        
        TelephonyManager telephonyManager 		= ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
        // Must run before the first GetRequests, which reads this field.
        imei 									= telephonyManager.getDeviceId();  		
        
        
	}
	
	private void initMessagesFromDispatch()
	{
		// Each tick moves to the UI thread, because AsyncTask.execute must be called there and the
		// handlers touch views.
		TimerTask TimerTaskMessagesFromDispatch = new TimerTask() {
        	  @Override
        	  public void run() {
        	    runOnUiThread(new Runnable() {
        	      public void run() {
        	    	  GetStatusRequest();
        	    	  // blocat comes from an earlier status response, because the GetStatusRequest
        	    	  // just issued answers asynchronously.
        	    	  if(!blocat)
        	    	  {
        	    		  GetMessagesFromDispatchRequest();
        	    	  }
        	      }
        	    });
        	  }
        	};

        	TimerMessagesFromDispatch = new Timer();
        	// This runs at once, then every 300 seconds, until DoLogout cancels it.
        	TimerMessagesFromDispatch.schedule(TimerTaskMessagesFromDispatch, 0, 300*1000);
        	
	}
	
	private void initRequests()
	{
		// Makes a repeat call a no-op, so only one 2-second poll ever runs.
		if(TimerRequests == null && TimerTaskRequests == null)
        {
			TimerTaskRequests = new TimerTask() {
	        	  @Override
	        	  public void run() {
	        	    runOnUiThread(new Runnable() {
	        	      public void run() {
	        	    	  GetRequests();
	        	      }
	        	    });
	        	  }
	        	};

	        TimerRequests = new Timer();
	        // No initial delay, then one get_requests call every 2 seconds on the UI thread.
	        TimerRequests.schedule(TimerTaskRequests, 0, 2*1000);
        }
	}
    
    private void initializeDialog() {
        
    	// An indeterminate progress dialog kept in dialogGlobal; SetLiber, SetLiber2 and SetOcupat
    	// dismiss it.
    	dialogGlobal = ProgressDialog.show(Map.this, "",getResources().getString(R.string.Loading), true);
    	dialogGlobal.show();
  } 

    private void initializeDialog2() {
        
    	dialogGlobal = ProgressDialog.show(Map.this, "",getResources().getString(R.string.Loading), true);
    	dialogGlobal.show();
  } 
    
    
  /**
   * Sends action, imei and versiune, then latitude and longitude only when a fix exists, then
   * new_status. For example, with stored status 1110 and this app on top, new_status=1110; with
   * another app on top, it is 110.
   */
  private void GetRequests()
  { 	  
	  WebServiceMap webServiceTask = new WebServiceMap();
	    
	    List<NameValuePair> nameValuePairs 	= new ArrayList<NameValuePair>(4);
	    
	    nameValuePairs.add(new BasicNameValuePair("action", "get_requests"));
	    nameValuePairs.add(new BasicNameValuePair("imei", imei));
	    nameValuePairs.add(new BasicNameValuePair("versiune", getVersionCode(this)));
	    
	    if(current_location != null)
	    {
	    
	    	Double latitude = current_location.getLatitude();
	    	Double longitude = current_location.getLongitude();
	    	
	    	nameValuePairs.add(new BasicNameValuePair("latitude", latitude.toString()));
	    	nameValuePairs.add(new BasicNameValuePair("longitude", longitude.toString()));
	    }
	    
	    int Status = GetActualStatus();
	    
	    nameValuePairs.add(new BasicNameValuePair("new_status", String.valueOf(Status)));
	    
	    webServiceTask.execute(WEB_SERVICE_URL, Map.this, nameValuePairs);
    	
  }
  
  /**
   * Reloads the driver on every call, so writes from updateStatus are seen at once. Any status
   * other than 10, 1111, 1112 or 0 is reported as 110 while this package is not the top task. For
   * example, 1110 in the background gives 110, and 10 in the background stays 10.
   */
  private int GetActualStatus()
  {
	  driver = driverDatasource.getDriver();
  	  
  	  int Status = driver.GetStatus();
  	  
  	  if(Status != 10 && Status != 1111 && Status !=1112 && Status != 0 && !IsActive())
  	  {
  		  Status = 110;
  	  }
  	  
  	  return Status;
  }
  
  private boolean IsActive()
  {
	  // getRunningTasks(1) returns only the top task, and its top activity's package is compared
	  // with this app's package.
	  String packageName = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getPackageName();
	  
	  if (packageName.equalsIgnoreCase(getApplicationContext().getPackageName())) 
	  {
	      return true;
	  }
	  
	  return false;
  }
  
  private void GetStatusRequest()
  {
      
      WEB_SERVICE_URL = 							getString(R.string.WEB_URL);
      
      TelephonyManager telephonyManager 		= ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
      String imei 								= telephonyManager.getDeviceId();  	        
      
      WebServiceMap webServiceTask = new WebServiceMap();
      		    
      List<NameValuePair> nameValuePairs 	= new ArrayList<NameValuePair>(4);
      		    
      nameValuePairs.add(new BasicNameValuePair("action", "get_status"));
      nameValuePairs.add(new BasicNameValuePair("imei", imei));
      // The getStatus flag is set on the task before execute, so it applies to this request.
      webServiceTask.getStatus = true;
      webServiceTask.execute(WEB_SERVICE_URL, Map.this, nameValuePairs);
            
  }
  
  private void GetMessagesFromDispatchRequest()
  {
      
      WEB_SERVICE_URL = 							getString(R.string.WEB_URL);
      
      TelephonyManager telephonyManager 		= ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
      String imei 								= telephonyManager.getDeviceId();  	        
      
      WebServiceMap webServiceTask = new WebServiceMap();
      		    
      List<NameValuePair> nameValuePairs 		= new ArrayList<NameValuePair>(4);
      		    
      nameValuePairs.add(new BasicNameValuePair("action", "getmessages"));
      nameValuePairs.add(new BasicNameValuePair("imei", imei));
      webServiceTask.getMessages = true;
      webServiceTask.execute(WEB_SERVICE_URL, Map.this, nameValuePairs);
            
  }
  
  /**
   * A new dialog that can't be cancelled replaces the field on each call. If the JSON can't be
   * parsed, it is still shown with the layout's own text.
   */
  public void ShowBlocatWindow(String result)
  {
  	   	  
	  	dialog_blocat_window = new Dialog(Map.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        
  		dialog_blocat_window.requestWindowFeature(Window.FEATURE_NO_TITLE);
  		dialog_blocat_window.setCancelable(false);
  		dialog_blocat_window.setContentView(R.layout.dialog_blocat_window);
  	  
      	
      try {
    	  
  		JSONObject jObject_userdata = new JSONObject(result);
   	    
   	    TextView tv = (TextView) dialog_blocat_window.findViewById(R.id.textView1);
   	    // The "motiv" and "eta" keys must be present in the status response, or the catch below is
   	    // taken and the labels keep their layout text.
   	    tv.setText(getResources().getString(R.string.Motiv) +"\n" + jObject_userdata.getString("motiv"));
   	     
   	    TextView tv2 = (TextView) dialog_blocat_window.findViewById(R.id.textView3);
   	    tv2.setText(getResources().getString(R.string.AuMaiRamas) + " " + jObject_userdata.getString("eta"));
   	    
	} catch (JSONException e) {
		e.printStackTrace();
		
	}
   	
   	dialog_blocat_window.show();
  }
  
  public void ShowOutOfWorkWindow(String result)
  {
  	  	 
	  	dialog_blocat_window = new Dialog(Map.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        
  		dialog_blocat_window.requestWindowFeature(Window.FEATURE_NO_TITLE);
  		dialog_blocat_window.setCancelable(false);
  		dialog_blocat_window.setContentView(R.layout.dialog_outofwork_window);      	  	  
      	
      try {
    	  
  		JSONObject jObject_userdata = new JSONObject(result);
   	    
  		TextView tv = (TextView) dialog_blocat_window.findViewById(R.id.tv);
	    // Only the "tura_txt" text is shown; SetStatus never refreshes this window after showing
	    // it.
	    tv.setText(jObject_userdata.getString("tura_txt"));
  		   	   	     
	} catch (JSONException e) {
		e.printStackTrace();
		
	}
   	
   	dialog_blocat_window.show();
  }
  
  public void HideBlocatWindow()
  {  	
	  dialog_blocat_window.dismiss();	 
  }
  
  /**
   * Unblocks once "timp_ramas" is below 1: a value of 0.5 clears both flags and dismisses the
   * window, while 12 only rewrites the remaining-time label from "eta".
   */
  public void UpdateTimeBlocat(String result)
  {			
		try {
			JSONObject jObject_userdata = new JSONObject(result);
			
			if(jObject_userdata.getDouble("timp_ramas") < 1)
			{
				blocat = false;
				blocat_window = false;
				dialog_blocat_window.dismiss();
			}
			else
			{
				TextView tv = (TextView) dialog_blocat_window.findViewById(R.id.textView3);
		   	    tv.setText(getResources().getString(R.string.AuMaiRamas) + " " + jObject_userdata.getString("eta"));
			}
						
			
		} catch (JSONException e) {
			e.printStackTrace();
			
		}
  }
  
  /**
   * The literal text "null" means no restriction. Otherwise, a "tura_txt" of "null" selects the
   * block window with a remaining time, and any other tura_txt selects the out-of-work window and
   * sets freeze. Because blocat_window covers both kinds, switching kinds while one window is open
   * keeps the open window.
   */
  public void SetStatus(String result)
  {
	  
	  Log.d("CabFleetStatus", "Status:" + result);
	  
	  if(!result.equalsIgnoreCase("null"))
	  {	
			try 
			{
				JSONObject jObject_userdata = new JSONObject(result);
				
				if(jObject_userdata.getString("tura_txt").equalsIgnoreCase("null"))
				{	
					blocat = true;
					
					if(!blocat_window)
					{
						blocat_window = true;
						// UpdateTimeBlocat runs right after the window is built; if timp_ramas is
						// already under 1, it dismisses the window and clears both flags.
						ShowBlocatWindow(result);
						UpdateTimeBlocat(result);
					}
					else
					{
						UpdateTimeBlocat(result);
					}
					
				}
				else
				{
					blocat = true;
					freeze = true;
					
					if(!blocat_window)
					{
						blocat_window = true;
						ShowOutOfWorkWindow(result);	
					}
				}
									
			} catch (JSONException e) {
				e.printStackTrace();
				
			}
	  }
	  else
	  {
		  blocat = false;
		  freeze = false;
		  
		  // Hides the window only if one was shown, so repeated "null" responses do nothing.
		  if(blocat_window)
		  {
			  blocat_window = false; 
			  HideBlocatWindow();			
		  }
	  }
  }
  
  public void SetLiber (String response)
  {
      	   	    	   
      if(!response.equalsIgnoreCase(null))
      {
    	    // Dismisses the progress dialog that initializeDialog created.
    	    dialogGlobal.dismiss();    	    
	    	     	
	    	receivedLiber1 = true;
	    	countdownTimerTaskLiber1.cancel();
	    	
			trimite_mesaj.setVisibility(View.INVISIBLE);
			comanda_acceptata_layout.setVisibility(View.INVISIBLE);
			
	    	liber.setVisibility(View.INVISIBLE);
	    	ocupat.setVisibility(View.INVISIBLE);
	    	liber_true.setVisibility(View.VISIBLE);
	    	freeze = false;	    	 	    	
	    	
	    	mapController.setZoom(18);
          
            // Removes the route, then clears every overlay, including the client marker from
            // ShowMan.
            mapView.getOverlays().remove(routeOverlay);   
            mapView.getOverlays().clear();
            mapView.invalidate();
      }
  }

  public void SetLiber2 (String response)
  {
      
	  	if(!response.equalsIgnoreCase(null))
      {
    	  	dialogGlobal.dismiss();    	  	
	    	    	
	    	receivedLiber3 = true;
	    	countdownTimerTaskLiber3.cancel();
	    	
			trimite_mesaj.setVisibility(View.INVISIBLE);
			
	    	ocupat.setVisibility(View.INVISIBLE);
	    	liber_true.setVisibility(View.VISIBLE);
	      	 	    	
	    	freeze = false;	    	 	    	      	 
      }
  }
  
  public void SetOcupat(String response)
  {
	  	  	  
      if(!response.equalsIgnoreCase(null))
      {
    	  dialogGlobal.dismiss();

    	  receivedLiber2 = true;
    	  countdownTimerTaskLiber2.cancel();
    	  
	      	 	    	 
		  // Shows ocupat and hides liber_true, the reverse of what SetLiber2 does.
		  ocupat.setVisibility(View.VISIBLE);
		  liber_true.setVisibility(View.INVISIBLE);    		    	
		    	
		  freeze = true;	    	 	    		    			   
      }
  }
  
  /**
   * Requires current_location to be set; both callers in onActivityResult check it first. The
   * background task reads the start point again from current_location.
   */
  public void DrawRoute(Double Latitudine, Double Longitudine)
  {
	  Double start_lat 	= 0D;
	  Double start_lon 	= 0D;
	  
	  start_lat = current_location.getLatitude();
	  start_lon = current_location.getLongitude();
	  
	  Double stop_lon = Longitudine;
	  Double stop_lat =Latitudine;
	  
	  mapController.setZoom(18); 
	  DownloadFilesTask d2 = new DownloadFilesTask();
	  d2.Latitudine = stop_lat;
	  d2.Longitudine = stop_lon;
	  d2.execute("");
  }
  
  public void onSensorChanged(SensorEvent event) {
  }
    
	
	private boolean IsFree()
    {
    	boolean return_value = false;
    	
    	// The driver counts as free exactly when the liber_true button is visible, so the result
    	// follows the button state, not the stored status.
    	if(liber_true.getVisibility() == View.VISIBLE)
		{
			return_value = true;
		}
    	
    	return return_value;
    }
	
    /**
     * Scans running processes for one with this app's uid and foreground importance; the first
     * match returns true.
     */
    private boolean isAppForground() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> l = mActivityManager.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
            while(i.hasNext()){
            ActivityManager.RunningAppProcessInfo info = i.next();
            if(info.uid == getApplicationInfo().uid && info.importance == 
            		ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                return true;
              }
            }
        return false;
    }
	
	public void ShowMessage(String result)
	{
		// A literal "null" result shows nothing; otherwise the "mesaj" key is shown in a closable
		// alert.
		if(!result.equalsIgnoreCase("null"))
		{	
			try 
			{
				JSONObject jObject_userdata = new JSONObject(result);
				
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Map.this);
			 
				// set title
				alertDialogBuilder.setTitle(getResources().getString(R.string.MessageFromDispatch));
			 
				// set dialog message
				alertDialogBuilder
					.setMessage(jObject_userdata.getString("mesaj"))
					.setCancelable(true)					
					.setNegativeButton(getResources().getString(R.string.Close),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
						}
					});
 
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
 
				// show it
				alertDialog.show();				
				
			} catch (JSONException e) {
				e.printStackTrace();
				
			}
		}
		
	}
    
	public void Dezactivate()
    {
    	// All three status buttons are hidden and only inactiv_button is shown; Activate reverses
    	// this and leaves liber_true as the one visible status button.
    	liber.setVisibility(View.INVISIBLE);
    	ocupat.setVisibility(View.INVISIBLE);
    	liber_true.setVisibility(View.INVISIBLE);
    	inactiv_button.setVisibility(View.VISIBLE);
    	
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Map.this);
	 
		// set title
		alertDialogBuilder.setTitle(getResources().getString(R.string.MessageFromDispatch));
	 
		// set dialog message
		alertDialogBuilder
			.setMessage(getResources().getString(R.string.ActivitySuspended))
			.setCancelable(true)
			
			.setNegativeButton(getResources().getString(R.string.Close),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
			
 
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
 
		// show it
		alertDialog.show();
    }
    
    public void Activate()
    {    	
    	inactiv_button.setVisibility(View.INVISIBLE);
    	liber.setVisibility(View.INVISIBLE);
    	ocupat.setVisibility(View.INVISIBLE);
    	liber_true.setVisibility(View.VISIBLE);
    	
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Map.this);
		 
		// set title
		alertDialogBuilder.setTitle(getResources().getString(R.string.MessageFromDispatch));
	 
		// set dialog message
		alertDialogBuilder
			.setMessage(getResources().getString(R.string.ActivityEnabled))
			.setCancelable(true)
			
			.setNegativeButton(getResources().getString(R.string.Close),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
			
 
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
 
		// show it
		alertDialog.show();
    }
    
    private void MakeSound(String IdComanda)
    {
    	// Sounds only for a non-empty id that differs from the last one. For example, with
    	// ID_ULTIMA_COMANDA "0" and rid "57", it plays and stores "57"; the next poll with "57" is
    	// silent.
    	if(IdComanda.length() > 0)
    	{
	    	Log.d("RideCoApp","Am sunat " +ID_ULTIMA_COMANDA+ ", " +IdComanda);
	    	
	    	if(!ID_ULTIMA_COMANDA.equalsIgnoreCase(IdComanda))
	    	{
	    		ID_ULTIMA_COMANDA = IdComanda;
	    		
	    		int alarma = R.raw.alarm;
	    		
				// Preference values "1" to "8" pick a matching raw sound; any other value, or no
				// value, keeps R.raw.alarm.
				if(LoadPreferences("alarma") != null)
				{
					if(LoadPreferences("alarma").equalsIgnoreCase("1"))
					{
						alarma = R.raw.alarm;
					}
					
					if(LoadPreferences("alarma").equalsIgnoreCase("2"))
					{
						alarma = R.raw.alarm2;
					}
					
					if(LoadPreferences("alarma").equalsIgnoreCase("3"))
					{
						alarma = R.raw.alarm3;
					}
					
					if(LoadPreferences("alarma").equalsIgnoreCase("4"))
					{
						alarma = R.raw.alarm4;
					}
					
					if(LoadPreferences("alarma").equalsIgnoreCase("5"))
					{
						alarma = R.raw.alarm5;
					}
					
					if(LoadPreferences("alarma").equalsIgnoreCase("6"))
					{
						alarma = R.raw.alarm6;
					}
					
					if(LoadPreferences("alarma").equalsIgnoreCase("7"))
					{
						alarma = R.raw.alarm7;
					}
					
					if(LoadPreferences("alarma").equalsIgnoreCase("8"))
					{
						alarma = R.raw.alarm8;
					}
				}
				
				MediaPlayer mp = MediaPlayer.create(Map.this, alarma);
				mp.setVolume(1.0f, 1.0f);
				// Each player releases itself when playback ends, because nothing else keeps a
				// reference to it.
				mp.setOnCompletionListener(new OnCompletionListener() {
	
	                @Override
	                public void onCompletion(MediaPlayer mp) {
	
	                    mp.release();
	                }
	
	            });
				mp.start();
	    		
	    		Notification notification = new Notification(R.drawable.ic_launcher,
	    		        "Comanda noua", System.currentTimeMillis());
	    		
	    		notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    		Intent resultIntent = new Intent(this, Map.class);
	    		// onCreate checks this flag and finishes, so tapping the notification doesn't
	    		// build a second screen.
	    		resultIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
	    		
	    		PendingIntent pi = PendingIntent.getActivity(this, 0,
	    		        resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    		notification.setLatestEventInfo(getApplicationContext(), "Comanda noua",
	    		        "Comanda noua", pi);
	    		NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
	    		// Uses id 1, the same id as initNotification, so either notification replaces the
	    		// other.
	    		nm.notify(MY_REQUEST_CODE, notification);
	    	}
    	}
    }

	
    public void ShowRequests(String result)
    {
    	Log.d("CabFleet", "Raspuns:" + result);
    	
    	int Status = GetActualStatus();
    	
    	// Offers are handled only for status 1110 or 110 as reported by GetActualStatus; a "total"
    	// of "0" means there is no offer.
    	if(Status == 1110 || Status == 110)
		{
    		try 
			{
				JSONObject jObject_userdata = new JSONObject(result);
				
				if(!jObject_userdata.getString("total").equalsIgnoreCase("0"))
				{
		    		
		    		
					// Status 110 means this app isn't the top task, so the driver gets a sound and
					// a notification instead of the offer screen. For example, stored 1110 with
					// the app in the background is reported as 110.
					if(Status == 110)
					{
						MakeSound(jObject_userdata.getString("rid"));
					}
				
					else
					{
						
						
			    		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			    		// A full wake lock keeps the screen bright while ShowRequest waits for the
			    		// driver. It takes the place of the lock wl held until now, which is released.
			    		wl.release();
			    		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
			    		wl.acquire();	        	        
			    		
				    	freeze = true;
				    		
				    		// Every key below must be present, or getString throws and the catch
				    		// skips the offer screen; the values go to ShowRequest as string
				    		// extras.
				    		String NumeClientInt = jObject_userdata.getString("first_name");
				    		String AdresaInt	 = jObject_userdata.getString("street");
				    		String AdresaNrInt	 = jObject_userdata.getString("street_no");
				    		String CladireInt	 = jObject_userdata.getString("building");
				    		String DetaliiInt	 = jObject_userdata.getString("details");
				    		String DistantaInt	 = jObject_userdata.getString("distanta_reala");
				    		String TimpInt		 = jObject_userdata.getString("timp_real");
				    		String IdInt		 = jObject_userdata.getString("id");
				    		
				    		Log.d("CabFleetLog", "Am afisat fereastra");
				    		Intent intent = new Intent(this, ShowRequest.class);
				    		
				    		intent.putExtra("NumeClient", NumeClientInt);
				    		intent.putExtra("Adresa", AdresaInt);
				    		intent.putExtra("AdresaNr", AdresaNrInt);
				    		intent.putExtra("Cladire", CladireInt);
				    		intent.putExtra("Detalii", DetaliiInt);
				    		intent.putExtra("Distanta", DistantaInt);
				    		intent.putExtra("Timp", TimpInt);
				    		intent.putExtra("Id", IdInt);
				    		
				    		
				    		startActivityForResult(intent, MY_REQUEST_CODE);
				    		
				    		Log.d("CabFleetInfo", "Am intrat in request");
					}
				}
	 
			} catch (JSONException e) {
				e.printStackTrace();
				
			}	    		    		    		    	    		    		    			    		    	    		
		}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent pData)
    {
        // Check which request we're responding to
    	
        Log.d("CabFleetLog", "Am revenit din resultCode: " +resultCode + " si requestCode: " + requestCode);
    		// Runs for both results of the offer screen.
    		if ( requestCode == MY_REQUEST_CODE )
    		{
    		    Log.d("CabFleetLog", "Am revenit din buton cu codul:" + resultCode);

    		    // The full lock taken for ShowRequest gives way to a new dim lock, the one DoLogout
    		    // releases.
    		    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    		    wl.release();
    		    wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
    		    wl.acquire();	    	
    		    
    		    Log.d("CabFleetInfo", "Am dat click");

    		    // Make sure the request was successful
    		    if ( resultCode == RESULT_OK )
    		    {
	    	        // On OK, the menu is hidden and ShowWaiting opens with the order Id and
	    	        // minutes from the offer screen's result.
	    	        Log.d("CabFleetLog", "Incerc deschiderea ferestrei de waiting");
	    	        
	    	        meniu.setVisibility(View.INVISIBLE);
    		    	
    		    			    		    			    		    		    	
	    	        Intent intent = new Intent(this, ShowWaiting.class);
		    		
	    	        intent.putExtra("Id", pData.getExtras().getString("Id"));
	    	        intent.putExtra("minutes", pData.getExtras().getString("minutes"));
		    		
		    		
		    		startActivityForResult(intent, MY_WAITING_CODE);
    		    	    		    		
    		    }
    		    
    		    if ( resultCode == RESULT_CANCELED )
    		    {
    		    	// A cancelled offer shows the menu again, opens RequestCanceled with the
    		    	// returned indicativ and timp extras, and clears freeze.
    		    	Log.d("CabFleetLog", "Comanda anulata");
	    	        meniu.setVisibility(View.VISIBLE);
    		    	
    		    	Intent intent = new Intent(this, RequestCanceled.class);
		    		
    		    	intent.putExtra("indicativ", pData.getExtras().getString("indicativ"));
    		    	intent.putExtra("timp", pData.getExtras().getString("timp"));
		    		
		    		startActivity(intent);
		    		freeze = false;
    		    }
    		}
    		
    		if ( requestCode == MY_WAITING_CODE )
    		{
    		    if ( resultCode == RESULT_CANCELED )
    		    {
    		    	meniu.setVisibility(View.VISIBLE);
    		    	
    		    	Intent intent = new Intent(this, RequestCanceled.class);
		    		
    		    	intent.putExtra("indicativ", pData.getExtras().getString("indicativ"));
    		    	intent.putExtra("timp", pData.getExtras().getString("timp"));
		    		
		    		startActivity(intent);
		    		freeze = false;
    		    }
    		        		        		    
    		    // The order is accepted: status 10 is stored, and the client's details, countdown,
    		    // route, marker and navigation button are set up.
    		    if ( resultCode == RESULT_OK )
    		    {
    		    	driverDatasource.updateStatus(10);
    		    	    		    		
    		    	
    		    	
    		    	if(current_location != null)
    		    	{
    		    		Button navigatie = (Button) findViewById(R.id.buttonNavigatie);
        		    	navigatie.setVisibility(View.VISIBLE);
    		    	}
    		    	
    		    	// Cleared before the new countdown, or a true value left by an earlier
    		    	// SetToLiber call would stop it on its first tick.
    		    	cancel_timer = false;
    		    	
    		    	
    		    	
    		        TextView nume_client 	= (TextView) findViewById(R.id.numeClient);
			        nume_client.setText(pData.getExtras().getString("NumeClient"));
			        
    		        // Builds the address text. For example, Adresa "Main 5", Cladire "B2" and an
    		        // empty Detalii give "Main 5, bloc B2".
    		        String Adresa = "";
    		        
    		        from_web = pData.getStringExtra("from_web");
    		        
    		        if(pData.getStringExtra("Adresa") != null)
    		        {
    		        	 Adresa 		= pData.getStringExtra("Adresa");
    		        }
    		        
    		        
    		        if(pData.getStringExtra("Cladire") != null && pData.getStringExtra("Cladire").length() > 0)
    		        {
    		        	Adresa = Adresa + ", bloc " +  pData.getStringExtra("Cladire");
    		        }
    		        
    		        if(pData.getStringExtra("Detalii") != null && pData.getStringExtra("Detalii").length() > 0)
    		        {
    		        	Adresa = Adresa + ", " + pData.getStringExtra("Detalii");
    		        }
			        
			        TextView adresa 		= (TextView) findViewById(R.id.adresa);
			        adresa.setText(Adresa);
			        
			        comanda_acceptata_layout.setVisibility(View.VISIBLE);			        
			       
			        liber.setVisibility(View.VISIBLE);
	    		    	
	    		    liber.setText(getResources().getString(R.string.OnDuty));
	    		    
	    		    ocupat.setVisibility(View.INVISIBLE);
	    		    liber_true.setVisibility(View.INVISIBLE);  
	    		    trimite_mesaj.setVisibility(View.VISIBLE);
			        	        
    		        	
    		        // ETA arrives as an int extra, in minutes, with a default of 0.
    		        Integer eta = pData.getIntExtra("ETA", 0);
    		        
    		        eta_tv = (TextView) findViewById(R.id.textView2);

    		        minutes_all_t 	= 0;
    		        seconds_all_t 	= 0;
    		    	seconds_t 		= 59;
    		    	

    		    	try {
    		    		    		    		
    		    		// For example, eta 5 gives minutes_all_t 4, seconds_all_t 300 and
    		    		// seconds_t 59, so the first tick shows 04:58.
    		    		minutes_all_t = eta - 1;
    		    		seconds_all_t = minutes_all_t*60 + 60;

				        Log.d("Timp", "Minute:" + minutes_all_t + ", Secunde:" + seconds_all_t);
				        
				        TimerTask countdownTaskx_t = new TimerTask() {
				        	  @Override
				        	  public void run() {
				        	    runOnUiThread(new Runnable() {
				        	      public void run() {
				        	    	  
				        	    	  
				        	    	  
				        	    	  seconds_t = seconds_t - 1;
				        	    	  seconds_all_t = seconds_all_t - 1;
				        	    	  
				        	    	  if(cancel_timer)
				        			  {
				        	    		  // Runnable has no cancel method, so this call reaches
				        	    		  // the enclosing TimerTask. The rest of this tick still
				        	    		  // runs, and later ticks don't.
				        	    		  cancel();
				        			  }
				        	    	  
				        	    	  Log.d("Timp", "Minute:" + minutes_all_t + ", Secunde:" + seconds_all_t);
				        	    	  // When seconds reach 0 while minutes remain, they wrap to 59
				        	    	  // and one minute is taken off, so 04:01 is followed by
				        	    	  // 03:59. At 0 minutes the display stops at 00:00.
				        	    	  if((seconds_t >= 1 || minutes_all_t != 0) && seconds_t == 0)
				        	    	  {	    	  
				            			  seconds_t = 59;
				            			  minutes_all_t = minutes_all_t - 1;
				            		  }
					            		  
				            		  if(seconds_t < 10)
				            		  {
				            			 add_seconds = "0";
				            		  }
				            		  else
				            		  {
				            			  add_seconds = "";
				            		  }
				            		  
				            		  if(minutes_all_t < 10)
				            		  {
				            			 add_minutes = "0";
				            		  }
				            		  else
				            		  {
				            			  add_minutes = "";
				            		  }
					            	  
					            	  // Polls client messages on even seconds, about every 2
					            	  // seconds; the wrap from 00 to 59 gives a 3-second gap once
					            	  // a minute.
					            	  if(seconds_t % 2 == 0)
					            	  {
					            		CheckMessages();
					            	  }
				        	    	  
					            	  if(seconds_t >= 0 || minutes_all_t != 0)
				        	    	  {
				        	    		  eta_tv.setText(add_minutes + minutes_all_t.toString() + ":" + add_seconds + seconds_t.toString());
			        	    	  }
				        	      }
				        	    });
				        	  }
				        	};

				        	// A new Timer for each accepted order; only cancel_timer reaches it
				        	// afterwards.
				        	Timer countdownTimer = new Timer();
				        	countdownTimer.schedule(countdownTaskx_t, 0, 1000);
		    		    	
				        	 
			        		    		
    		    	} 
    		    	 	
    		    	catch (NumberFormatException e1) {
    		    		Log.d("Error:", e1.toString());
    		    		
    		    	}
    		    	
    		    	if(current_location != null)
    		    	{
    		    		DrawRoute(pData.getExtras().getDouble("Latitudine"), pData.getExtras().getDouble("Longitudine") );
    		    	}
    		    	
    		    	// The client marker is added even without a fix; DrawRoute above needs
    		    	// current_location.
    		    	ShowMan(pData.getExtras().getDouble("Latitudine"), pData.getExtras().getDouble("Longitudine"));
    		    	// The final copies let the click listener below read the destination after
    		    	// this method returns.
    		    	final Double d_lat  = pData.getExtras().getDouble("Latitudine");
    		    	final Double d_lon  = pData.getExtras().getDouble("Longitudine");    		    	
    		    	
    		    	
    		    	if(current_location != null)
    		    	{
	    		  	    final Double start_lat2 		= current_location.getLatitude();
	    		  	    final Double start_lon2 		= current_location.getLongitude();
    		    	
	    		        Button navigatie = (Button) findViewById(R.id.buttonNavigatie);
	    		        
	    		        navigatie.setOnClickListener(new OnClickListener()                     
	    		        {                         
	    		            public void onClick(View v)                     
	    		            {   
	    		            	// Starts whatever app handles the google.navigation scheme, with
	    		            	// only the destination given.
	    		            	Intent navigation = new Intent(android.content.Intent.ACTION_VIEW, 
	    		    			    Uri.parse("google.navigation:q="+String.valueOf(d_lat)+ ","+String.valueOf(d_lon)));
	    		            	startActivity(navigation);
	    		            }                 
	    		        });
    		    	}
    		    	    		    	
    		    }
    		}
    		
    		
			if ( requestCode == MY_REQUEST_LOADED_CODE )
    		{
			    if ( resultCode == RESULT_CANCELED )
			    {
			    	meniu.setVisibility(View.VISIBLE);
			    	freeze = false;			    	
			    	// Removes the route overlay, leaving the client marker in place, and stores
			    	// status 1110.
			    	mapView.getOverlays().remove(routeOverlay);   			   			   
			    	mapView.invalidate();	
			    	
			    	driverDatasource.updateStatus(1110);
			    }
    		}
    }
    
	
    @Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this method; false states that no route is displayed.
		return false;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a version item before inflating the menu resource.
		MenuItem version 		= menu.add(getResources().getString(R.string.Version) + " " + getVersionCode(Map.this));
		MenuInflater inflater 	= getMenuInflater();
        inflater.inflate(R.menu.meniu, menu);
                
        return super.onCreateOptionsMenu(menu);
    }
	

    public void CheckMessages()
    {    	
    	String WEB_SERVICE_URL = 				getString(R.string.WEB_URL);
          
        TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
        String imei = telephonyManager.getDeviceId();  
        
        WebServiceMap webServiceTask = new WebServiceMap();
        		    
        List<NameValuePair> nameValuePairs 	= new ArrayList<NameValuePair>(2);
        		    
        // Sent with the check_messages flag on the task; called from the countdown on even
        // seconds.
        nameValuePairs.add(new BasicNameValuePair("imei", imei));
        nameValuePairs.add(new BasicNameValuePair("action", "check_client_messages"));
        webServiceTask.check_messages = true;
        webServiceTask.execute(WEB_SERVICE_URL, Map.this, nameValuePairs);
    }
    
    public void ShowMessages(String result)
    {
    	 
    	 // An empty result shows nothing, so polls with no client message leave the screen alone.
    	 if(result.length() > 0)
		 {
			 // Closes any sent-confirmation or earlier client-message dialog first, so only one of
			 // them shows at a time.
			 if(dialog_info.isShowing())
			 {
				 dialog_info.dismiss();
			 }
			 if(dialog_raspuns.isShowing())
			 {
				 dialog_raspuns.dismiss();
			 }
			 
			 
			 Log.d("Result", result);
			 
			 // A new dialog is built for each message and replaces the field, so the isShowing
			 // checks above only see the latest one.
			 dialog_raspuns = new Dialog(Map.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);		 
			 dialog_raspuns.requestWindowFeature(Window.FEATURE_NO_TITLE);
			 dialog_raspuns.setCancelable(false);
			 dialog_raspuns.setContentView(R.layout.dialog_mesaj_de_la_sofer);
			 
			 dialog_raspuns.show();
			 
			 TextView tv = (TextView) dialog_raspuns.findViewById(R.id.tv);
			 tv.setText(getResources().getString(R.string.MessageFromClient) + result);
			 
			 
			 Button btnCancel 				= (Button) dialog_raspuns.findViewById(R.id.btncancel);
			 btnCancel.setOnClickListener(new OnClickListener()                     
	         {                         
	             public void onClick(View v)                     
	             {   
	            	 dialog_raspuns.dismiss();	            	 
	             }                 
	         });		         	          
			 
			 Button btnRaspunde 			= (Button) dialog_raspuns.findViewById(R.id.btntrimite);
			 
			 
			 
			 btnRaspunde.setOnClickListener(new OnClickListener()                     
	         {                         
	             public void onClick(View v)                     
	             {   
	            	 dialog_raspuns.dismiss();
	            	 dialog_mesaj.show();
	             }                 
	         });
			 
			 // For this exact text, compared without regard to case, only the cancel-order button
			 // stays visible, and the text size grows to 24.
			 if(result.equalsIgnoreCase("Doresc anularea comenzii"))
			 {
				 btnRaspunde.setVisibility(View.GONE);
				 btnCancel.setVisibility(View.GONE);
				 tv.setTextSize(24);
			 }
			 
			 Button btnAnuleazaComanda 		= (Button) dialog_raspuns.findViewById(R.id.buttonAnuleazaComanda);
			 btnAnuleazaComanda.setOnClickListener(new OnClickListener()                     
	         {                         
	             public void onClick(View v)                     
	             {   
	            	 dialog_raspuns.dismiss();
	            	 
	                 // Stores 1110 before sending the cancel request; AnuleazaComandaRaspuns then
	                 // resets the screen through SetToLiber1.
	                 driverDatasource.updateStatus(1110);
	            	 
	            	 AnuleazaComanda();
	             }                 
	         });		    		
    	}
    }
    
    public void AnuleazaComanda()
    {
    	String WEB_SERVICE_URL = 				getString(R.string.WEB_URL);
        
        TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
        String imei = telephonyManager.getDeviceId();  
          
          
        WebServiceMap webServiceTask = new WebServiceMap();
        
        List<NameValuePair> nameValuePairs 	= new ArrayList<NameValuePair>(2);
        		    
        nameValuePairs.add(new BasicNameValuePair("imei", imei));
        nameValuePairs.add(new BasicNameValuePair("action", "anuleaza_comanda_la_cerere"));
        webServiceTask.anuleaza_comanda = true;
        webServiceTask.execute(WEB_SERVICE_URL, Map.this, nameValuePairs);
    }
    
    public void AnuleazaComandaRaspuns(String response)
    {
    	// The response text is not read; any answer resets the screen to the free state.
    	SetToLiber1();
    }
    
    /**
     * Returns the package versionName, not the version code, and returns "0" if the package can't
     * be found.
     */
    public static String getVersionCode(Context context)
    {
        PackageManager pm = context.getPackageManager();
        String s = "0";
        try
        {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            s = pi.versionName;
            
        }
        catch (NameNotFoundException e)
        {
        }
        return s;
    }
    
    /**
     * The sound-change item opens ChangeSound through StartChangeSound. Every item, handled or
     * not, returns true.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each handled item opens the same screen as the matching button in the custom menu
        // dialog.
        switch (item.getItemId()) {
        
        case R.id.action_schimbat_sunet:
            StartChangeSound();
            break;

        case R.id.action_statii:
            StartStatii();
            break;

        case R.id.action_comenzi_vechi:
            StartComenziVechi();
            break;
        case R.id.action_inchide:
            StartInchide();
            break;

        default:
            break;
        }

        return true;
    }
    
    public void ShowMan(Double lat, Double lng)
    {
    	// Converts degrees to integer microdegrees, truncating: 44.4268 becomes 44426800.
    	final GeoPoint gp = new GeoPoint( (int) (lat * 1E6),
              (int) (lng * 1E6)); 
    	
    	List<Overlay> mapOverlays = mapView.getOverlays(); 
    	Drawable drawable = getResources().getDrawable(
    			R.drawable.om);
    	
    	MyItemizedOverlay itemizedoverlay = new MyItemizedOverlay(drawable,Map.this);
    	OverlayItem overlayitem = new OverlayItem(gp,
    		"My Location", "Current location");
    	itemizedoverlay.addOverlay(overlayitem);
    	// A new overlay is added on each call; SetLiber and SetToLiber1 clear all of them.
    	mapOverlays.add(itemizedoverlay);  
    }
    
    public void SetToLiber1()
    {
    	// Stores status 1110, stops the countdown through cancel_timer, leaves only liber_true
    	// visible among the status buttons, and clears every map overlay.
    	driverDatasource.updateStatus(1110);
    	
    	Button navigatie = (Button) findViewById(R.id.buttonNavigatie);
    	navigatie.setVisibility(View.GONE);
    	
    	ImageView imageView1 	= (ImageView) findViewById(R.id.imageView1);
    	imageView1.setVisibility(View.VISIBLE);
    	
    	TextView indicativ 		= (TextView) findViewById(R.id.indicativ);	    	
    	indicativ.setVisibility(View.VISIBLE);
    	
    	meniu.setVisibility(View.VISIBLE);
    	cancel_timer = true;
    	trimite_mesaj.setVisibility(View.INVISIBLE);
		comanda_acceptata_layout.setVisibility(View.INVISIBLE);
		
    	liber.setVisibility(View.INVISIBLE);
    	ocupat.setVisibility(View.INVISIBLE);
    	liber_true.setVisibility(View.VISIBLE);
    	freeze = false;	    	 	    	
    	
    	mapController.setZoom(18);
      
        mapView.getOverlays().remove(routeOverlay);   
        mapView.getOverlays().clear();
        mapView.invalidate();
    }
    
    public void ShowNetErrorLiber1()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getResources().getString(R.string.NoInternetConnection))
               .setTitle(getResources().getString(R.string.Error));
        
        // Retry runs SetToLiber1 again.
        builder.setPositiveButton(getResources().getString(R.string.Retry), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                
                SetToLiber1();
            }
        });
        
        builder.setNegativeButton(getResources().getString(R.string.Close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
		
		AlertDialog dialog = builder.create();
		
		dialog.show();
	}
    
    public void SetToLiber2()
    {    	
    	// Stores status 10, shows ocupat, sets freeze, and stops the countdown; the map overlays
    	// and order panel are left as they are.
    	driverDatasource.updateStatus(10);
    	
    	Button navigatie = (Button) findViewById(R.id.buttonNavigatie);
    	navigatie.setVisibility(View.GONE);
    	
    	ImageView imageView1 	= (ImageView) findViewById(R.id.imageView1);
    	imageView1.setVisibility(View.VISIBLE);
    	
    	TextView indicativ 		= (TextView) findViewById(R.id.indicativ);
    	indicativ.setVisibility(View.VISIBLE);
    	
    	meniu.setVisibility(View.VISIBLE);
    	cancel_timer = true;
    	ocupat.setVisibility(View.VISIBLE);
    	liber_true.setVisibility(View.INVISIBLE); 
    	freeze = true;
    	
    }
    
    public void ShowNetErrorLiber2()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getResources().getString(R.string.NoInternetConnection))
               .setTitle(getResources().getString(R.string.Error));
        
        builder.setPositiveButton(getResources().getString(R.string.Retry), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                
                SetToLiber2();
            }
        });
        
        builder.setNegativeButton(getResources().getString(R.string.Close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
		
		AlertDialog dialog = builder.create();
		
		dialog.show();
	}
    
    public void SetToLiber3()
    {
    	// Stores status 1110 and shows liber_true, but leaves the liber button, the order panel
    	// and the map overlays unchanged.
    	driverDatasource.updateStatus(1110);
    	
    	Button navigatie = (Button) findViewById(R.id.buttonNavigatie);
    	navigatie.setVisibility(View.GONE);
    	
    	ImageView imageView1 	= (ImageView) findViewById(R.id.imageView1);
    	imageView1.setVisibility(View.VISIBLE);
    	
    	TextView indicativ 		= (TextView) findViewById(R.id.indicativ);	    	
    	indicativ.setVisibility(View.VISIBLE);
    	cancel_timer = true;
    	meniu.setVisibility(View.VISIBLE);
    	trimite_mesaj.setVisibility(View.INVISIBLE);
    	ocupat.setVisibility(View.INVISIBLE);
    	liber_true.setVisibility(View.VISIBLE);
    	freeze = false;
    }
    
    public void ShowNetErrorLiber3()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getResources().getString(R.string.NoInternetConnection))
               .setTitle(getResources().getString(R.string.Error));
        
        builder.setPositiveButton(getResources().getString(R.string.Retry), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                
                SetToLiber3();
            }
        });
        
        builder.setNegativeButton(getResources().getString(R.string.Close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
		
		AlertDialog dialog = builder.create();
		
		dialog.show();
	}
    
    public void StartComenziVechi() {
        Intent intent = new Intent(this, ComenziVechi.class);
        startActivity(intent);
    }
    
    public void StartChangeSound() {
        Intent intent = new Intent(this, ChangeSound.class);
        startActivity(intent);
    }
    
    public void StartStatii() {
        Intent intent = new Intent(this, Statii.class);
        startActivity(intent);
    }
    
    public void StartInchide() {
        
    	TryConnectionInchide();
    }
    
    private void TryConnectionInchide()
    {
    	// Logout runs at once, without a prior connection check.
    	DoLogout("a");
    }

    public void ShowNetErrorInchide()
  	{
  		AlertDialog.Builder builder = new AlertDialog.Builder(this);

          builder.setMessage(getResources().getString(R.string.NoInternetConnection))
                 .setTitle(getResources().getString(R.string.Error));
          
          builder.setPositiveButton(getResources().getString(R.string.Retry), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                  dialog.cancel();
                  
                  // Retry starts the logout again through the same path as the menu.
                  TryConnectionInchide();
              }
          });
          
          builder.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                  dialog.cancel();
              }
          });
  		
  		AlertDialog dialog = builder.create();
  		
  		dialog.show();
  	}
    
    /**
     * Logout finishes this screen, writes status 0, stops both polls, closes the store, releases
     * the wake lock, stops GPS updates, marks the stored session inactive and offline, and returns
     * to the home screen.
     */
    public void DoLogout(String result)
    {
    	Log.d("CabFleetLog", "Am dat click pe logout");
    	
	    // finish() only schedules the close, so the rest of this method still runs.
	    Map.this.finish();
	    
	    driverDatasource.updateStatus(0);
	    // Both timers were created in onCreate, so both exist here.
	    TimerRequests.cancel();
	    TimerMessagesFromDispatch.cancel();
	    driverDatasource.close();
	    // Releases whichever lock wl holds at this point, dim or full.
	    wl.release();
    	
    	if (gps_enabled) 
    	{
    		lm_Gps.removeUpdates(this);	        	
    	}
    	
		// Stored with commit(), so both values are written before the home screen is started.
		SavePreferences("inactiv", "1");
		
		SavePreferences("online", "false");
		
	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_HOME);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
    }
    
    
	@Override
	public void onBackPressed() {
		
		// Back goes to the home screen instead of finishing, so this activity and its timers keep
		// running.
		Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
	}

    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
    
    private void initNotification()
    {
    	// Uses notification id 1, shared with MakeSound's new-order notification.
    	Notification notification = new Notification(R.drawable.ic_launcher,
			    getResources().getString(R.string.app_name), System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			Intent resultIntent = new Intent(this, Map.class);
			PendingIntent pi = PendingIntent.getActivity(this, 0,
			    resultIntent, 0);
			notification.setLatestEventInfo(getApplicationContext(), getResources().getString(R.string.app_name),
			    getResources().getString(R.string.WaitOrders), pi);
			NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(1, notification);
    } 

    /**
     * Loaded in initOtherStuff.
     */
    private Animation animShow, animHide; 

    /**
     * Fetches a route off the UI thread; the destination fields must be set before execute, as
     * DrawRoute does.
     */
    private class DownloadFilesTask extends AsyncTask<String, Void, Route> {
    	
        private Double Latitudine;
		private Double Longitudine;

		@Override
        protected Route doInBackground(String... params) {
            Route route = null;
            
            try {
            	
            	Double start_lat 	= 0D;
        	    Double start_lon 	= 0D;
        	    
        	    // current_location is read on the background thread; any exception here or in the
        	    // parser is logged, and a null route goes to onPostExecute.
        	    start_lat = current_location.getLatitude();
        	    start_lon = current_location.getLongitude();
        	    
        	    Double stop_lon = Longitudine;
        	    Double stop_lat =Latitudine;
                // Degrees are turned into microdegrees for GeoPoint, and directions divides them
                // back: 44.4268 becomes 44426800, then 44.4268.
                route = directions(new GeoPoint((int)(start_lat*1E6),(int)(start_lon*1E6)), new GeoPoint((int)(stop_lat*1E6),(int)(stop_lon*1E6)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            return route;
        }

        @Override
        protected void onPostExecute(Route result) {
        	// Adds the route as a blue overlay and redraws the map.
        	routeOverlay = new RouteOverlay(result, Color.BLUE);
        	mapView.getOverlays().add(routeOverlay);
        	mapView.invalidate();        	
        	
        } 
	}
    
    /**
     * Builds a Directions web service query with origin, destination, sensor and driving mode.
     * GoogleParser turns that query into the Route returned here; this runs on DownloadFilesTask's
     * background thread.
     */
    private Route directions(final GeoPoint start, final GeoPoint dest) {
        final String jsonURL = "http://maps.googleapis.com/maps/api/directions/json?";
        final StringBuffer sBuf = new StringBuffer(jsonURL);

        sBuf.append("origin=");
        sBuf.append(start.getLatitudeE6() / 1E6);
        sBuf.append(',');
        sBuf.append(start.getLongitudeE6() / 1E6);

        sBuf.append("&destination=");
        sBuf.append(dest.getLatitudeE6() / 1E6);
        sBuf.append(',');
        sBuf.append(dest.getLongitudeE6() / 1E6);

        sBuf.append("&sensor=true&mode=driving");
        Log.d("URL",sBuf.toString());
        Parser parser = new GoogleParser(sBuf.toString());
        Route r = parser.parse();
        return r;
    }
    
    public void ShowNoNetError()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getResources().getString(R.string.NoInternetConnection))
               .setTitle(getResources().getString(R.string.Error));
        
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
		
		AlertDialog dialog = builder.create();
		
		dialog.show();
	}
    
    public void CloseMessageWindow(String result)
    {
    	// Closes the composer and shows a sent-confirmation dialog, which ShowMessages dismisses
    	// if a client message arrives.
    	dialog_mesaj.dismiss();
    	
    	// A new dialog for each confirmation replaces the field.
    	dialog_info = new Dialog(Map.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		 
		 dialog_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 dialog_info.setCancelable(true);
		 dialog_info.setContentView(R.layout.dialog_mesaj_trimis);		         	     
         
         dialog_info.show();
         
         Button btnCancel =  (Button) dialog_info.findViewById(R.id.btncancel);
         btnCancel.setOnClickListener(new OnClickListener()                     
 		{                            
 		    public void onClick(View v) 
 		    {
 		    	dialog_info.dismiss();
 		    }
 		});
    }
    
    @Override  
    public void onLocationChanged(Location location) {  
            
		if(location != null)
          {
    		
    		
          	if(!am_activat_gps)
          	{
          		// The icon changes only for a fix from the "gps" provider; am_activat_gps keeps
          		// this from repeating.
          		if(location.getProvider().equalsIgnoreCase("gps"))
          		{
          			ImageView iv = (ImageView) findViewById(R.id.imageView1);
    				iv.setImageResource(R.drawable.gps_on);
    				
    				am_activat_gps = true;
          		}
          	}
			  
          	// Stored before recentering, so polls after this fix send these coordinates.
          	current_location = location;
            
            p = new GeoPoint((int) (location.getLatitude() * 1E6),
                    (int) (location.getLongitude() * 1E6)); 
              
            // Each fix recenters the map on the driver.
            mapController.animateTo(p);
            
          }
            
    }
  
    @Override  
    public void onProviderDisabled(String provider) {  
    
    }  
  
    @Override  
    public void onProviderEnabled(String provider) {  
              
  
    }  
  
    @Override  
    public void onStatusChanged(String provider, int status, Bundle extras) {  
    }
    
    
    /**
     * MODE_PRIVATE is private storage. commit() writes synchronously, so the value is on disk before the
     * next line runs.
     */
    private void SavePreferences(String key, String value)
	{
		SharedPreferences sharedPreferences = getSharedPreferences("USER", MODE_PRIVATE);
	    SharedPreferences.Editor editor = sharedPreferences.edit();
	    editor.putString(key, value);
	    editor.commit();
	}
	
	private String LoadPreferences(String key)
	{		
		 // Returns null when the key is absent; MakeSound checks for that before comparing.
		 SharedPreferences sharedPreferences = getSharedPreferences("USER", MODE_PRIVATE);
		 String value = sharedPreferences.getString(key, null);
		 return value;
	}
	
	private final OnClickListener buttonLiber = new OnClickListener() {

		public void onClick(View v) {
			SetToLiber1();
	    }
		
	};
	
	private final OnClickListener buttonOcupat = new OnClickListener() {

		public void onClick(View v) {
			SetToLiber3();
	    }
		
	};
	
	private final OnClickListener buttonLiberTrue = new OnClickListener() {

		public void onClick(View v) {
			SetToLiber2();
	    }
		
	};

}
