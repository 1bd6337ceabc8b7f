/*
 * Runs the driver's map screen: it keeps the device awake, follows GPS fixes on the map and polls
 * a web service for ride requests, driver status and messages from dispatch. onCreate opens the
 * DriverDS data source and builds the map, menu and status button. It then starts a 5-minute timer
 * that fetches status and messages, and after a 1 to 3 second delay a 3-second timer that fetches
 * requests. Each poll gives WebServiceMapv2 a flag, the web URL, this activity and its name-value
 * pairs. The public ShowRequests, SetDriverStatus and ShowMessageFromDispatch methods take the
 * response strings. State shared across all of these is the driver status code stored through
 * DriverDS, the wake lock, the last GPS fix and one reusable block dialog.
 */
package com.belbezo.drivertaxinova;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbezo.drivertaxi.db.Driver;
import com.belbezo.drivertaxi.db.DriverDS;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener so that the GPS updates registered in initLocation arrive in
 * onLocationChanged, onStatusChanged and onProviderDisabled.
 */
public class Mapv2  extends MapActivity implements LocationListener {
    private MapView mapView;
    private MapController mapController;
    private Driver driver;
    private WakeLock wl;
    private DriverDS driverDatasource;
    /**
     * Stays null until initRequests first runs, and that runnable uses the null check as its guard
     * against creating a second request timer.
     */
    private TimerTask TimerTaskRequests;
    private Timer TimerRequests;
    /**
     * One full-screen, non-cancelable dialog shared by the block window and the out-of-work
     * window; each show swaps its layout with setContentView.
     */
    private Dialog dialog_blocat_window;
    private Timer TimerMessagesFromDispatch;
    private TimerTask TimerTaskMessagesFromDispatch;
    /**
     * Both periods are in milliseconds and are passed straight to Timer.schedule.
     */
    private int TimeForDispatchMessages = 300000; // 5 min
    private int TimeForRequests = 3000; // 3 sec
	/**
	 * Fields of the most recent request, written by ShowRequests so that MakeSound can put them
	 * into the notification intent without passing them along.
	 */
	private String NumeClientInt;
	private String AdresaInt;
	private String AdresaNrInt;
	private String CladireInt;
	private String DetaliiInt;
	private String DistantaInt;
	private String TimpInt;
	private String IdInt;
	/**
	 * Id of the last request that raised an alarm, so repeated polls returning the same request do
	 * not sound again.
	 */
	private String IdUltimaComanda = "0";
	/**
	 * Null until the first GPS fix arrives; until then GetRequests sends no coordinates.
	 */
	private Location current_location = null;
    private LocationManager locationManager = null;
	private Boolean GpsEnabled = false;
	/**
	 * Created while the activity is constructed, so runnables posted to it run on the main thread.
	 */
	private Handler mHandler = new Handler();
    /**
     * Required by MapActivity; returning false tells the map framework that no route is being
     * drawn.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the data source must be open before the driver is read, and initMap
        // creates the block dialog before GetDriverStatus can lead to SetDriverStatus, which
        // dereferences it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_v2);
        driverDatasource = new DriverDS(this);
        driverDatasource.open();
        driver = driverDatasource.getDriver();
        TimerTaskRequests = null;
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		// A dim-screen wake lock keeps the screen from switching fully off while the map is shown;
		// onResume and ShowRequests replace it later.
		wl.acquire();
        initMap();
        initMeniu();
        initStatusButtons();
        initMessagesFromDispatch();
        GetDriverStatus();
        // Staggers the first request poll by the current second modulo 3, for example unixTime 100
        // gives 100 % 3 = 1 and a 2000 ms delay, while a remainder of 2 keeps the default 1000 ms.
        long unixTime = System.currentTimeMillis() / 1000L;
        int StartSecond = 1000;
        if ((unixTime % 3) == 0) StartSecond=3000;
        else if ((unixTime % 3) == 1) StartSecond=2000;
        mHandler.postDelayed(initRequests, StartSecond);
    }
    /**
     * Starts the 3-second request poll once; StartInchide removes it from the handler if the app
     * closes before the delay expires.
     */
    private Runnable initRequests = new Runnable() {

        @Override
        public void run() {
        	  if (TimerTaskRequests == null)
        	    	{
        		  	TimerTaskRequests = new TimerTask() {
    				public void run() {
    					// TimerTask.run executes on the timer's own thread, so the poll is moved
    					// to the UI thread where the rest of the activity's work happens.
    					runOnUiThread(new Runnable() {
    						public void run() {
		    					GetRequests();	
    						}
    						});
    					}
    				};
        			TimerRequests = new Timer();
        			// First run is immediate, then every TimeForRequests (3000 ms).
        			TimerRequests.schedule(TimerTaskRequests, 0, TimeForRequests);
        			}
        }
    };
    
    @Override
	public void onResume()
    {
    	super.onResume();
    	int Status = GetActualStatus();
    	if ((Status == 110)||(Status == 1114))
    		{
    		driverDatasource.updateStatus(1110);
    		}
    	// Registers GPS updates again on every resume; StartInchide is the only place they are
    	// removed.
    	initLocation();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The held lock is released before a new dim lock is acquired, which also undoes the full
		// wake lock that ShowRequests may have taken.
		wl.release();
		wl = pm.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		wl.acquire();
    	Log.i("NewRalTaxi", "Status actual:"+GetActualStatus());
    }
    
 	@Override
 	public void onBackPressed() {
 	    // will ignore the back button.
 	}
 	
 	/**
 	 * Runs GetDriverStatus and GetMessagesFromDispatch on the UI thread right away and then every
 	 * TimeForDispatchMessages (300000 ms).
 	 */
 	private void initMessagesFromDispatch()
		{
    	    	TimerTaskMessagesFromDispatch = new TimerTask() {
    			public void run() {
    				runOnUiThread(new Runnable() {
    					public void run() {
    						GetDriverStatus();
	    					GetMessagesFromDispatch();	
    						}
    				});
    			}
    		};
    	TimerMessagesFromDispatch = new Timer();
    	TimerMessagesFromDispatch.schedule(TimerTaskMessagesFromDispatch, 0, TimeForDispatchMessages);
				
		}
    
    /**
     * Sends action getmessages with the device id; the getMessages flag on the task marks which
     * kind of response it is.
     */
    private void GetMessagesFromDispatch()
    		{
    		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    		String imei = telephonyManager.getDeviceId();
    		WebServiceMapv2 webServiceTask = new WebServiceMapv2();
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		    nameValuePairs.add(new BasicNameValuePair("action", "getmessages"));
		    nameValuePairs.add(new BasicNameValuePair("imei", imei));		    
		    webServiceTask.getMessages=true;
		    webServiceTask.execute(getString(R.string.WEB_URL), this, nameValuePairs);	
	
			}
    /**
     * A literal "null" body means no message. Otherwise a dialog is shown only when the JSON has a
     * "mesaj" key, and malformed JSON is just logged.
     */
    public void ShowMessageFromDispatch(String response)
    		{
		    	Log.i("NewRalTaxi","Status: " + GetActualStatus()+", Mesaj: "+response);
    			if(!response.equalsIgnoreCase("null"))
    				{
					JSONObject jObject_userdata;
					try {
						jObject_userdata = new JSONObject(response);
					    if (jObject_userdata.has("mesaj"))
					    	{
				            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Mapv2.this);
				            alertDialogBuilder.setTitle(getResources().getString(R.string.MessageFromDispatch));
				            alertDialogBuilder.setMessage(jObject_userdata.getString("mesaj")).setCancelable(true).setNegativeButton(getResources().getString(R.string.Close),new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {		
										dialog.cancel();
									}});
				            AlertDialog alertDialog = alertDialogBuilder.create();
				            alertDialog.show();
					    	}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
    		}
    /**
     * Sends action get_status with the device id and sets the task's getStatus flag.
     */
    private void GetDriverStatus()
    		{
    		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    		String imei = telephonyManager.getDeviceId();
    		WebServiceMapv2 webServiceTask = new WebServiceMapv2();
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		    nameValuePairs.add(new BasicNameValuePair("action", "get_status"));
		    nameValuePairs.add(new BasicNameValuePair("imei", imei));		    
		    webServiceTask.getStatus=true;
		    webServiceTask.execute(getString(R.string.WEB_URL), this, nameValuePairs);	
			}
    /**
     * A "tura_txt" value of the string "null" means the driver is blocked; any other value is
     * shown as an out-of-work text. A response missing "tura_txt" throws JSONException and changes
     * nothing.
     */
    public void SetDriverStatus(String response)
    		{
			if(!response.equalsIgnoreCase("null"))
    			{
				JSONObject jObject_userdata;
				try {
					jObject_userdata = new JSONObject(response);
				    if (jObject_userdata.getString("tura_txt").equalsIgnoreCase("null"))
				    	{
				    	// 1116 is excluded from the background status 110 in GetActualStatus and
				    	// is ignored by ShowRequests.
				    	driverDatasource.updateStatus(1116);
				    	// Fills in the reason and remaining time only when the window is first
				    	// opened; while it stays open, each status poll only refreshes the
				    	// remaining time.
				    	if (dialog_blocat_window.isShowing() != true)
				    	{
				    		ShowBlocatWindow(response);
				    		UpdateTimeBlocat(response);
				    	}
				    	else
				    		{
				    		UpdateTimeBlocat(response);
				    		}
				    	}
				    else
				    	{
				    	// The out-of-work window is not shown over a dialog that is already open,
				    	// including an open block window.
				    	if (dialog_blocat_window.isShowing() != true)
				    	{
				    		ShowOutOfWorkWindow(response);
				    		
				    	}
				    	}
					
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			else
				{
				// A literal "null" response means no block and no shift break. Only a driver who is
				// currently blocked (1116) is returned to 1110, and the window is closed.
				if (GetActualStatus() == 1116)
					driverDatasource.updateStatus(1110);
				if (dialog_blocat_window.isShowing() == true)
					HideBlocatWindow();
				}
			}
    /**
     * When "timp_ramas" falls below 1, for example 0.5, the status returns to 1110 and the window
     * closes; otherwise the "eta" text is refreshed. Right after ShowBlocatWindow, a value already
     * below 1 shows the window and closes it at once.
     */
    private void UpdateTimeBlocat(String result)
    	{
		JSONObject jObject_userdata;
		try {
			jObject_userdata = new JSONObject(result);
		    // getDouble throws JSONException if the key is absent, leaving both the status and the
		    // window unchanged.
		    if (jObject_userdata.getDouble("timp_ramas")<1)
		    {
		    	driverDatasource.updateStatus(1110);
		    	dialog_blocat_window.dismiss();
		    }
		    else
		    {
		    	TextView tv = (TextView)dialog_blocat_window.findViewById(R.id.textView3);
		    	tv.setText(getResources().getString(R.string.AuMaiRamas)+" "+jObject_userdata.getString("eta"));
		    	}
			
			} catch (JSONException e) {
				e.printStackTrace();
				}
		
    	}
    private void ShowOutOfWorkWindow(String result)
    {
    // The layout must be set before findViewById, because the ids looked up below exist only in
    // the layout just applied.
    dialog_blocat_window.setContentView(R.layout.dialog_outofwork_window);
	JSONObject jObject_userdata;
	try {
		jObject_userdata = new JSONObject(result);
		TextView tv = (TextView)dialog_blocat_window.findViewById(R.id.tv);
		tv.setText(jObject_userdata.getString("tura_txt"));
		} catch (JSONException e) {
			e.printStackTrace();
			}
		// The dialog is shown even when parsing fails, just without the server text.
		dialog_blocat_window.show();
    }
    /**
     * Shows the block reason and the remaining time from the "motiv" and "eta" keys in the same
     * shared dialog.
     */
    private void ShowBlocatWindow(String result)
    {
    dialog_blocat_window.setContentView(R.layout.dialog_blocat_window);
	JSONObject jObject_userdata;
	try {
		jObject_userdata = new JSONObject(result);
		TextView tv = (TextView)dialog_blocat_window.findViewById(R.id.textView1);
		tv.setText(getResources().getString(R.string.Motiv)+"\n"+jObject_userdata.getString("motiv"));
		tv = (TextView)dialog_blocat_window.findViewById(R.id.textView3);
		tv.setText(getResources().getString(R.string.AuMaiRamas)+" "+jObject_userdata.getString("eta"));
		} catch (JSONException e) {
			e.printStackTrace();
			}
		dialog_blocat_window.show();
    }
    private void HideBlocatWindow()
    {
    	dialog_blocat_window.dismiss();
    }
    /**
     * Reads the private "USER" preferences and returns null when the key was never saved.
     */
    private String LoadPreferences(String Types){
        SharedPreferences sharedPreferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
        return(sharedPreferences.getString(Types, null));
    }
    /**
     * Each poll reports the device id, the app's version name, the last fix if any, the computed
     * status (110 while the app is in the background) and "1" or "0" for GPS availability.
     */
    private void GetRequests()
    {
    	TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
	    int Status = GetActualStatus();
	    String gpsEnabled = "0";
	    if (GpsEnabled == true) gpsEnabled = "1";
    	WebServiceMapv2 webServiceTask = new WebServiceMapv2();
	    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
	    nameValuePairs.add(new BasicNameValuePair("action", "get_requests"));
	    nameValuePairs.add(new BasicNameValuePair("imei", imei));
	    nameValuePairs.add(new BasicNameValuePair("versiune", getVersionCode(this)));
	    if (current_location != null) {
            Double latitude = current_location.getLatitude();
            Double longitude = current_location.getLongitude();
            nameValuePairs.add(new BasicNameValuePair("latitude", latitude.toString()));
		    nameValuePairs.add(new BasicNameValuePair("longitude", longitude.toString()));
        }
        nameValuePairs.add(new BasicNameValuePair("new_status", String.valueOf(Status)));
        nameValuePairs.add(new BasicNameValuePair("gpsEnabled", gpsEnabled));   
	    webServiceTask.getRequests=true;
	    webServiceTask.execute(getString(R.string.WEB_URL), this, nameValuePairs);
    }
    /**
     * Only statuses 1110 and 110 act on a request, so off duty (10), a menu section (1114),
     * blocked (1116), closed (0) and the excluded 1111 to 1113 ignore any offer.
     */
    public void ShowRequests(String response)
    {
    	
    Log.i("NewRalTaxi","Raspuns:"+response+", Status: " + GetActualStatus());
    int Status = GetActualStatus();
    if ((Status == 1110)||(Status == 110))
		{
    	JSONObject jObject_userdata;
		try {
			// A "total" other than "0" means the response carries a request; a missing key throws
			// JSONException and the response is only logged.
			jObject_userdata = new JSONObject(response);
			// Daca avem o comanda
		    if(!jObject_userdata.getString("total").equalsIgnoreCase("0"))
		    	{
				
		    	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		    	// A full wake lock turns the screen on for an incoming request. It replaces the
		    	// lock acquired earlier, which is released.
		    	wl.release();
		    	wl = pm.newWakeLock(
		    			PowerManager.FULL_WAKE_LOCK, "My Tag");
		    	wl.acquire();
		    	// The fields are stored before branching so that both the direct activity start
		    	// and MakeSound's notification carry the same extras.
		    	NumeClientInt = jObject_userdata.getString("first_name");
			    AdresaInt = jObject_userdata.getString("street");
			    AdresaNrInt = jObject_userdata.getString("street_no");
			    CladireInt = jObject_userdata.getString("building");
			    DetaliiInt = jObject_userdata.getString("details");
			    DistantaInt = jObject_userdata.getString("distance");
			    TimpInt = jObject_userdata.getString("timp_real");
			    IdInt = jObject_userdata.getString("id");
			    // The status is read from the data source again here. In the background, 110
			    // raises a sound and notification keyed by "rid"; in the foreground, ShowRequest
			    // is opened at once.
			    if (GetActualStatus() == 110)
					MakeSound(jObject_userdata.getString("rid"),AdresaInt,"Distanta: "+DistantaInt+" km");
			    else		    
					{
					Intent Intent1 = new Intent(this, ShowRequest.class);
					Intent1.putExtra("NumeClient", NumeClientInt);
					Intent1.putExtra("Adresa", AdresaInt);
					Intent1.putExtra("AdresaNr", AdresaNrInt);
					Intent1.putExtra("Cladire", CladireInt);
					Intent1.putExtra("Detalii", DetaliiInt);
					Intent1.putExtra("Distanta", DistantaInt);
					Intent1.putExtra("Timp", TimpInt);
					Intent1.putExtra("Id", IdInt);
					startActivity(Intent1);
					}
		    	}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }
    /**
     * Alerts for a new request in the background by playing the chosen alarm and posting a
     * notification that opens ShowRequest with the request's details.
     */
    private void MakeSound(String IdComanda, String Strada, String Distanta)
    		{
    		// An empty id or one equal to the last alerted id does nothing; since IdUltimaComanda
    		// starts as "0", an id of "0" is also skipped.
    		if ((IdComanda.length() > 0)&&(IdUltimaComanda.equalsIgnoreCase(IdComanda) != true))
    			{
    			IdUltimaComanda = IdComanda;
        		// Preference "alarma" values "1" through "8" pick alarm through alarm8; a missing
        		// or other value keeps the default alarm.
        		int alarma = R.raw.alarm;
        	    if (LoadPreferences("alarma") != null){
        	    if (LoadPreferences("alarma").equalsIgnoreCase("1")) alarma = R.raw.alarm;
        	    if (LoadPreferences("alarma").equalsIgnoreCase("2")) alarma = R.raw.alarm2;
        	    if (LoadPreferences("alarma").equalsIgnoreCase("3")) alarma = R.raw.alarm3;
        	    if (LoadPreferences("alarma").equalsIgnoreCase("4")) alarma = R.raw.alarm4;
        	    if (LoadPreferences("alarma").equalsIgnoreCase("5")) alarma = R.raw.alarm5;
        	    if (LoadPreferences("alarma").equalsIgnoreCase("6")) alarma = R.raw.alarm6;
        	    if (LoadPreferences("alarma").equalsIgnoreCase("7")) alarma = R.raw.alarm7;
        	    if (LoadPreferences("alarma").equalsIgnoreCase("8")) alarma = R.raw.alarm8;
        	    }
        	    MediaPlayer mp = MediaPlayer.create(this, alarma);
        	    mp.setVolume(1.0f, 1.0f);
        	    // The player releases itself when playback ends, since no reference to it is kept
        	    // elsewhere.
        	    mp.setOnCompletionListener(new OnCompletionListener() {
        	        @Override
        	        public void onCompletion(MediaPlayer mp) {
        	            mp.release();
        	        }
        	    });
        	    mp.start();
        	    Intent notificationIntent = new Intent(this, ShowRequest.class);
        	    notificationIntent.putExtra("NumeClient", NumeClientInt);
        	    notificationIntent.putExtra("Adresa", AdresaInt);
        	    notificationIntent.putExtra("AdresaNr", AdresaNrInt);
        	    notificationIntent.putExtra("Cladire", CladireInt);
        	    notificationIntent.putExtra("Detalii", DetaliiInt);
        	    notificationIntent.putExtra("Distanta", DistantaInt);
        	    notificationIntent.putExtra("Timp", TimpInt);
        	    notificationIntent.putExtra("Id", IdInt);
        	    // Marks for ShowRequest that it was opened from the notification rather than
        	    // directly from this screen.
        	    notificationIntent.putExtra("from_back", "1");
                Notification notification = new Notification(R.drawable.ic_launcher, "Comanda noua", System.currentTimeMillis());
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so every
                // notification opens ShowRequest with the extras of the latest request.
                PendingIntent intent = PendingIntent.getActivity(this, 0,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.setLatestEventInfo(getApplicationContext(), Distanta, Strada, intent);
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // The request id doubles as the notification id, so different requests get
                // separate notifications; a non-numeric id makes parseInt throw
                // NumberFormatException.
                int IdNotificare = Integer.parseInt(IdInt);
                notificationManager.notify(IdNotificare, notification);
    			}
    		}
    /**
     * Toggles between 10 and 1110: from 10 it goes to 1110 and shows the OffDuty text, and from
     * any other status, including 1116, it goes to 10 with the red background.
     */
    private void initStatusButtons() {
        final Button buttonStatus = (Button) findViewById(R.id.buttonStatus);
        buttonStatus.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	if (GetActualStatus() == 10)
            		{
            		buttonStatus.setText(getResources().getString(R.string.OffDuty));
            		buttonStatus.setBackgroundResource(R.drawable.button);
            		driverDatasource.updateStatus(1110);
                    }
            	else
            		{
            		buttonStatus.setText(getResources().getString(R.string.OnDuty));
            		buttonStatus.setBackgroundResource(R.drawable.button_red);
            		driverDatasource.updateStatus(10);
                    }
            }
        });
    }
    /**
     * Sets a fixed zoom of 18, shows the driver's indicativ and builds the shared block dialog
     * once; no centering happens until the first GPS fix.
     */
    private void initMap() {
        mapView = (MapView) findViewById(R.id.city_map_view);
        mapView.setBuiltInZoomControls(true);
        mapController = mapView.getController();
        mapController.setZoom(18);
        TextView indicativ_tv = (TextView) findViewById(R.id.indicativ);
        indicativ_tv.setText(driver.GetIndicativ());
        dialog_blocat_window = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);	
        dialog_blocat_window.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_blocat_window.setCancelable(false);
    }
    /**
     * Builds the menu dialog once and wires its buttons; each item first dismisses the menu and
     * then runs its action.
     */
    private void initMeniu() {
    	final Button meniu = (Button) findViewById(R.id.buttonMeniu);
        final Dialog dialog_meniu = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);	
        dialog_meniu.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_meniu.setCancelable(true);
        dialog_meniu.setContentView(R.layout.dialog_meniu);
        meniu.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	dialog_meniu.show();
                }
            });
        Button inchide_meniu = (Button) dialog_meniu.findViewById(R.id.btnInchideMeniu);
        Button comenzi_vechi = (Button) dialog_meniu.findViewById(R.id.btnComenziVechi);
        Button statii = (Button) dialog_meniu.findViewById(R.id.btnStatii);
    	Button inchide_app = (Button) dialog_meniu.findViewById(R.id.btnInchideAplicatia);
    	// Despite the ids, this button opens the sound change, and the one with btnReportAProblem2
    	// opens the problem report.
    	Button schimba_sunet = (Button) dialog_meniu.findViewById(R.id.btnReportAProblem);
    	Button report_problem = (Button) dialog_meniu.findViewById(R.id.btnReportAProblem2);
    	comenzi_vechi.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                    dialog_meniu.dismiss();
                    StartComenziVechi();
            	}
    	});
    	inchide_meniu.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                    dialog_meniu.dismiss();
            	}
    	});
    	schimba_sunet.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                    dialog_meniu.dismiss();
                    SchimbaSunet();
            	}
    	});
    	statii.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                    dialog_meniu.dismiss();
                    StartStatii();
            	}
    	});
    	inchide_app.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            		dialog_meniu.dismiss();
                    StartInchide();
            	}
    	});
    	report_problem.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            		dialog_meniu.dismiss();
                    StartReportProblem();
            	}
    	});
    	TextView ver = (TextView) dialog_meniu.findViewById(R.id.textView1);
    	// Shows the version name returned by getVersionCode.
    	ver.setText("V. "+getVersionCode(this));
    }
    /**
     * Warns that orders are not received in this section. Continue sets status 1114, which
     * ShowRequests ignores and onResume later puts back to 1110, and then opens ChangeSound.
     */
    private void SchimbaSunet()
		{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Mapv2.this);
        alertDialogBuilder.setTitle("ATENTIE!!!");
        alertDialogBuilder.setMessage("In timpul accesarii acestei sectiuni nu mai puteti participa la comenzi!").setCancelable(true).setNegativeButton(getResources().getString(R.string.Close),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {		
					dialog.cancel();
				}}).setPositiveButton("Continua", new DialogInterface.OnClickListener(){
	        		public void onClick(final DialogInterface dialog, int id) {
    	        		driverDatasource.updateStatus(1114);
    	        		Intent Intent1 = new Intent(Mapv2.this, ChangeSound.class);
    					startActivity(Intent1);
    	                dialog.cancel();  	
    	                }});
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    } 
    
    /**
     * Same confirmation as SchimbaSunet, but Continue opens ReportAProblem.
     */
    private void StartReportProblem()
		{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Mapv2.this);
        alertDialogBuilder.setTitle("ATENTIE!!!");
        alertDialogBuilder.setMessage("In timpul accesarii acestei sectiuni nu mai puteti participa la comenzi!").setCancelable(true).setNegativeButton(getResources().getString(R.string.Close),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {		
					dialog.cancel();
				}}).setPositiveButton("Continua", new DialogInterface.OnClickListener(){
	        		public void onClick(final DialogInterface dialog, int id) {
    	        		driverDatasource.updateStatus(1114);
    	        		Intent Intent1 = new Intent(Mapv2.this, ReportAProblem.class);
    					startActivity(Intent1);
    	                dialog.cancel();  	
    	                }});
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    } 
    /**
     * Sets status 0, releases the wake lock, stops GPS updates and both timers, then closes the
     * data source, finishes and brings up the home screen.
     */
    private void StartInchide()
    {
    	driverDatasource.updateStatus(0);
		wl.release();
		locationManager.removeUpdates(this);
    	TimerMessagesFromDispatch.cancel();
    	// The timers and the pending start runnable are stopped before the data source is closed,
    	// because each poll reads the status from it.
    	mHandler.removeCallbacks(initRequests);
    	if (TimerRequests != null) TimerRequests.cancel();
    	driverDatasource.close();
    	finish();
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }
    /**
     * Same confirmation as SchimbaSunet, but Continue opens Statii.
     */
    private void StartStatii()
    {
	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Mapv2.this);
    alertDialogBuilder.setTitle("ATENTIE!!!");
    alertDialogBuilder.setMessage("In timpul accesarii acestei sectiuni nu mai puteti participa la comenzi!").setCancelable(true).setNegativeButton(getResources().getString(R.string.Close),new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {		
				dialog.cancel();
		}}).setPositiveButton("Continua", new DialogInterface.OnClickListener(){
        public void onClick(final DialogInterface dialog, int id) {
	        		driverDatasource.updateStatus(1114);
	        		Intent Intent1 = new Intent(Mapv2.this, Statii.class);
					startActivity(Intent1);
	                dialog.cancel();  	
	                }});
    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
    }
    /**
     * Reloads the driver from the data source on every call. Any stored status other than 10,
     * 1111, 1112, 1113, 0 or 1116 is reported as 110 while another app is on top, for example a
     * stored 1110 becomes 110, but a stored 10 stays 10; the value is not written back.
     */
    private int GetActualStatus()
    {
    	driver = driverDatasource.getDriver();
    	int Status = driver.GetStatus();
    	if ((Status != 10)&&(Status != 1111)&&(Status != 1112)&&(Status != 1113)&&(Status != 0)&&(Status != 1116)&&(IsActive() == false))
    		Status = 110;
    	return Status;
    }
    /**
     * True when the top activity of the most recent task belongs to this app's package.
     */
    private boolean IsActive()
	{
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1); 
		return taskInfo.get(0).topActivity.getPackageName().equalsIgnoreCase(getApplicationContext().getPackageName());
	}
    /**
     * Returns the version name, or "0" when the package lookup throws NameNotFoundException.
     */
    public static String getVersionCode(Context context){
        PackageManager pm = context.getPackageManager();
        String s = "0";
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            s = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return s;       
    }
    /**
     * Same confirmation as SchimbaSunet, but Continue opens ComenziVechi.
     */
    public void StartComenziVechi()
	   	 {
	   	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Mapv2.this);
	    alertDialogBuilder.setTitle("ATENTIE!!!");
	    alertDialogBuilder.setMessage("In timpul accesarii acestei sectiuni nu mai puteti participa la comenzi!").setCancelable(true).setNegativeButton(getResources().getString(R.string.Close),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {		
					dialog.cancel();
				}}).setPositiveButton("Continua", new DialogInterface.OnClickListener(){
            		public void onClick(final DialogInterface dialog, int id) {
        	        		driverDatasource.updateStatus(1114);
        	        		Intent Intent1 = new Intent(Mapv2.this, ComenziVechi.class);
        					startActivity(Intent1);
        	                dialog.cancel();  	
        	                }});
	    AlertDialog alertDialog = alertDialogBuilder.create();
	    alertDialog.show();
	   	 }
    private void initLocation()
    {
    	 locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
         Criteria criteria = new Criteria();
         criteria.setAccuracy(Criteria.ACCURACY_FINE);
         locationManager.getBestProvider( criteria, false);
         // Uses the GPS provider with a minimum time and distance of 0, so every fix is delivered
         // to onLocationChanged.
         locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }
	@Override
	public void onLocationChanged(Location location) {
		if (location != null){
			current_location = location;
			// GeoPoint takes microdegrees as ints, so a latitude of 44.5 becomes 44500000.
			GeoPoint p = new GeoPoint(
	                (int) (location.getLatitude() * 1E6), (int) (location
	                        .getLongitude() * 1E6));
	        mapController.animateTo(p);
			SetGpsStatus(true);
		}
		}
	@Override
	public void onProviderDisabled(String provider) {
		SetGpsStatus(false);
	}
	@Override
	public void onProviderEnabled(String provider) {		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Out of service and temporarily unavailable both mark GPS as off; only AVAILABLE marks it
		// on.
		switch (status) {
        case LocationProvider.OUT_OF_SERVICE:
            SetGpsStatus(false);
            break;
        case LocationProvider.TEMPORARILY_UNAVAILABLE:
        	SetGpsStatus(false);
            break;
        case LocationProvider.AVAILABLE:
        	SetGpsStatus(true);
            break;        
			}
		}
	/**
	 * The icon changes only on a transition and is chosen from the old value: true to false shows
	 * gps_off, false to true shows gps_on. The field is always updated afterwards.
	 */
	private void SetGpsStatus(Boolean GpsStatus)
	{
		if (GpsEnabled != GpsStatus)
			{
			if (GpsEnabled == true) 
				((ImageView) findViewById(R.id.imageView1)).setImageResource(R.drawable.gps_off);
			else
				((ImageView) findViewById(R.id.imageView1)).setImageResource(R.drawable.gps_on);
			}
		GpsEnabled = GpsStatus;
	}
	}
