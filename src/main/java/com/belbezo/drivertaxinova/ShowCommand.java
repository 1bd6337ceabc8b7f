/*
 * Shows one client order on a map while the driver heads to the pickup, and keeps the driver's
 * stored status in step with it. onCreate writes status 10 through DriverDS and loads the driver.
 * It then sets up the map, a GPS listener and the client details read from the Intent extras, and
 * starts a one-second countdown built from the ETA extra. The countdown polls the web service for
 * client messages every other tick and unlocks the close button when it reaches zero. The first
 * GPS fix draws the driving route and a marker at the pickup point. The countdown close button and
 * the client-cancel reply path both write status 1110, stop the timer and GPS updates, and finish
 * the activity.
 */
package com.belbezo.drivertaxinova;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShowCommand extends MapActivity implements LocationListener{
	
	MapController mapController; 
	MapView mapView; 
	TimerTask countdownTaskx;
	Timer countdownx;
	RouteOverlay routeOverlay;
	/**
	 * Set before the first route request so only the first GPS fix builds a route and a marker.
	 */
	private Boolean TraseuFacut=false;
	private DriverDS driverDatasource;
	Driver driver;
	/**
	 * Remaining whole minutes, and seconds within the current minute, shown on the close button;
	 * seconds starts at 59 because the ETA minus one is held in minutes_all.
	 */
	private Integer
		minutes_all=0,
		seconds_all=0,
		seconds=59;
	/**
	 * Overwritten by the from_web extra in FillCommandInfo; the value "1" makes the send-message
	 * button show dialog_cant_send instead of the message dialog.
	 */
	private String from_web="0";
	Button inchide_comanda;
	String add_minutes="",add_seconds="";
	/**
	 * Pickup coordinates from the Intent extras, defaulting to 0.0; they feed navigation, the
	 * route and the marker.
	 */
	Double Latitudine=0.0;
	Double Longitudine=0.0;
	Dialog dialog_mesaj;
	Dialog dialog_info;
	Dialog dialog_raspuns;
	Dialog dialog_cant_send;
	/**
	 * Becomes true only when the countdown reaches 0:00; until then the close button ignores taps.
	 */
	private Boolean CanClose=false;
	/**
	 * Latest GPS fix, written on the UI thread and read by DownloadFilesTask on its worker thread.
	 */
	private Location current_location=null;
	private LocationManager locationManager=null;
	private Boolean GpsEnabled=true;
	  @Override
      public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.show_command);				    	
		  driverDatasource = new DriverDS(this);
		  driverDatasource.open();
		  driverDatasource.updateStatus(10);				    	
		  // driver has to be loaded before initMap, which puts its indicativ into a TextView.
		  driver=driverDatasource.getDriver(); 
		  inchide_comanda=(Button)findViewById(R.id.buttonInchideComanda);
	  	  initMap();
	  	  initLocation();
	  	  FillCommandInfo();
	  	  // Must run before the close button can be used, since both close paths and onDestroy
	  	  // cancel countdownx.
	  	  StartCountdown();	  	  
	  	  initButtons();
	  	  initChatDialogs();
}
	  
private void initLocation() {
	locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	// GPS only, with 0 ms and 0 m thresholds, so every fix is delivered. Both close paths and
	// onDestroy remove this listener.
	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);    	
}

private void initMap() { 
	mapView = (MapView)findViewById(R.id.city_map_view); 
	mapView.setBuiltInZoomControls(true); 
	mapController = mapView.getController(); 
	mapController.setZoom(18);					
	TextView indicativ_tv = (TextView)findViewById(R.id.indicativ);
	indicativ_tv.setText(driver.GetIndicativ());		
	} 

private void initButtons(){
	inchide_comanda.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			// A tap before the countdown ends does nothing.
			if (CanClose){
				countdownx.cancel();				
				driverDatasource.updateStatus(1110);
				locationManager.removeUpdates(ShowCommand.this);
				finish();
			}
		} 
	});

	Button buttonNavigatie=(Button)findViewById(R.id.buttonNavigatie);
    buttonNavigatie.setOnClickListener(new OnClickListener(){
		public void onClick(View v){
			Intent navigation = new Intent(android.content.Intent.ACTION_VIEW, 
		Uri.parse("google.navigation:q="+Latitudine+","+Longitudine));
			startActivity(navigation);		    		
		}
	});

	Button buttonTrimiteMesaj=(Button)findViewById(R.id.buttonTrimiteMesaj);
    buttonTrimiteMesaj.setOnClickListener(new OnClickListener(){
		public void onClick(View v){
			if (from_web.equalsIgnoreCase("1")){
				dialog_cant_send.show();
			}else{
				dialog_mesaj.show();
			}
		}
	});}

private void StartCountdown(){
	// Example: ETA 5 gives minutes_all 4, and the first tick shows 04:58. An ETA below 1 minute
	// makes minutes_all negative and leaves the 0:00 unlock out of reach.
	Integer eta = getIntent().getIntExtra("ETA", 0);

	try{
	minutes_all = eta-1;
	seconds_all = (minutes_all*60)+60;

	// Timer runs its task on a background thread, so every view update is posted back with
	// runOnUiThread.
	countdownTaskx = new TimerTask(){
		   @Override
		   public void run() {	   
		    runOnUiThread(new Runnable() {
		        @Override
		        public void run() {

		        	seconds=seconds-1;		
		        	seconds_all=seconds_all-1;
		        	// When seconds drops to 0 with minutes left, it wraps to 59 and one minute is
		        	// taken off, so 03:01 is followed by 03:59's predecessor 03:00 never being
		        	// shown. The close button unlocks only when seconds falls to 0 with
		        	// minutes_all already 0.
		        	if (seconds<1 && minutes_all==0){
		        		CanClose=true;
		        		inchide_comanda.setText(getResources().getString(R.string.OnDuty));
		        	}else if(seconds==0){
		        		seconds=59;
		        		minutes_all=minutes_all-1;		        		
		        	}
		        	if (seconds<10){
		        		add_seconds="0";
					}else{
						add_seconds="";
					}
		        	if (minutes_all<10){
		        		add_minutes="0";
					}else{
						add_minutes="";
					}

					// Polls about every two seconds. Java's % keeps the sign, so after zero the
					// negative even values (-2, -4, …) keep the polling going.
					if (seconds%2==0){
						CheckMessages();						
					}
		        	if (seconds>=0 || minutes_all!=0)
		        	inchide_comanda.setText(getResources().getString(R.string.OnDuty)+" ("+add_minutes+minutes_all.toString()+":"+add_seconds+seconds.toString()+")");
		        	}
		    });
		   } };		
		   countdownx = new Timer();
		   countdownx.schedule(countdownTaskx, 0, 1000);
		  } catch (NumberFormatException e1) {
		    Log.d("Error:",e1.toString());
		  }	
}

/**
 * Each call starts a new request task carrying the device IMEI. The activity passes itself in, so
 * the task can reach it.
 */
private void CheckMessages(){
    String WEB_SERVICE_URL = getString(R.string.WEB_URL); 		
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
    String imei = telephonyManager.getDeviceId();
	WebServiceShowCommand webServiceTask = new WebServiceShowCommand();
	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	nameValuePairs.add(new BasicNameValuePair("imei", imei));
	nameValuePairs.add(new BasicNameValuePair("action", "check_client_messages"));
	webServiceTask.check_messages=true;
	webServiceTask.execute(WEB_SERVICE_URL,this,nameValuePairs);		
}

public void ShowMessages(String result){
	// An empty result means no message and changes nothing on screen.
	if(result.length()>0){
		// dialog_info and dialog_raspuns were created bare in initChatDialogs, so these isShowing
		// checks work before any message has arrived.
		if(dialog_info.isShowing()){
			dialog_info.dismiss();				
		}
		if (dialog_raspuns.isShowing()){
			dialog_raspuns.dismiss();
		}
		Log.d("Result", result);
		
		// A fresh non-cancelable dialog is built per message, so the driver must tap one of its
		// buttons to leave it.
		dialog_raspuns= new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog_raspuns.requestWindowFeature(Window.FEATURE_NO_TITLE);			
		dialog_raspuns.setCancelable(false);
		dialog_raspuns.setContentView(R.layout.dialog_mesaj_de_la_sofer);		
		dialog_raspuns.show();
		TextView tv=(TextView)dialog_raspuns.findViewById(R.id.tv);
		tv.setText(getResources().getString(R.string.MessageFromClient)+result);	
		Button btnCancel = (Button) dialog_raspuns.findViewById(R.id.btncancel);	
		btnCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				dialog_raspuns.dismiss();				
			}});
		
		Button btnRaspunde = (Button) dialog_raspuns.findViewById(R.id.btntrimite);	
		btnRaspunde.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				dialog_raspuns.dismiss();
		        dialog_mesaj.show();				
			}});

		// For this exact text, ignoring case, the reply and dismiss buttons are hidden and the
		// text enlarged, so the order-cancel button is the action left.
		if (result.equalsIgnoreCase("Doresc anularea comenzii")){
			btnRaspunde.setVisibility(View.GONE);
			btnCancel.setVisibility(View.GONE);			
			tv.setTextSize(24);
		}
			
		Button btnAnuleazaComanda = (Button) dialog_raspuns.findViewById(R.id.buttonAnuleazaComanda);	
		btnAnuleazaComanda.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				dialog_raspuns.dismiss();
				// The status is written here at once and again in AnuleazaComandaRaspuns after the
				// server request returns.
				driverDatasource.updateStatus(1110);
				AnuleazaComanda();
				
			}});
	}
}

/**
 * The info and reply dialogs are created empty here only so ShowMessages can query and dismiss
 * them safely; their content is built later.
 */
private void initChatDialogs(){
	dialog_info= new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	dialog_raspuns= new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	dialog_cant_send=new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	dialog_mesaj= new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);		
	dialog_mesaj.requestWindowFeature(Window.FEATURE_NO_TITLE);			
	dialog_mesaj.setCancelable(true);				
	// The send dialog is kept and reused. Its button handlers are attached once here and read the
	// text field at tap time.
	dialog_mesaj.setContentView(R.layout.dialog);
	Button btnCancel = (Button) dialog_mesaj.findViewById(R.id.btncancel);	
	Button btnTrimite = (Button) dialog_mesaj.findViewById(R.id.btntrimite);	
	btnCancel.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			dialog_mesaj.dismiss();				
		}});

	dialog_cant_send=new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	dialog_cant_send.requestWindowFeature(Window.FEATURE_NO_TITLE);			
	dialog_cant_send.setCancelable(true);				
	dialog_cant_send.setContentView(R.layout.dialog_cant_send);
	Button btnCloseCantSend = (Button) dialog_cant_send.findViewById(R.id.btncancel);	
	btnCloseCantSend.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			dialog_cant_send.dismiss();				
		}});
	
	
	btnTrimite.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View arg0) {
			EditText mesaj_edit = (EditText)dialog_mesaj.findViewById(R.id.etsearch);
			String mesaj = mesaj_edit.getText().toString();
			// The field is cleared as the message is taken, but the dialog stays open until
			// CloseMessageWindow dismisses it.
			mesaj_edit.setText("");
		    String WEB_SERVICE_URL = getString(R.string.WEB_URL); 		
		    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
		    String imei = telephonyManager.getDeviceId();
			WebServiceShowCommand webServiceTask = new WebServiceShowCommand();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
			nameValuePairs.add(new BasicNameValuePair("action", "send_message"));
			nameValuePairs.add(new BasicNameValuePair("imei", imei));
			nameValuePairs.add(new BasicNameValuePair("mesaj", mesaj));
			webServiceTask.trimite_mesaj=true;
			webServiceTask.execute(WEB_SERVICE_URL,ShowCommand.this,nameValuePairs);
			
		}});
		
}

public void CloseMessageWindow(String result){
	dialog_mesaj.dismiss();
	// A new confirmation dialog is built on every call, replacing the previous dialog_info
	// reference.
	dialog_info= new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);		
	dialog_info.requestWindowFeature(Window.FEATURE_NO_TITLE);			
	dialog_info.setCancelable(true);
	dialog_info.setContentView(R.layout.dialog_mesaj_trimis);		
	dialog_info.show();
	Button btnCancel = (Button) dialog_info.findViewById(R.id.btncancel);	
	btnCancel.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			dialog_info.dismiss();				
		}});
}

private void AnuleazaComanda(){
    String WEB_SERVICE_URL = getString(R.string.WEB_URL); 		
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
    String imei = telephonyManager.getDeviceId();
	WebServiceShowCommand webServiceTask = new WebServiceShowCommand();
	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	nameValuePairs.add(new BasicNameValuePair("imei", imei));
	nameValuePairs.add(new BasicNameValuePair("action", "anuleaza_comanda_la_cerere"));
	webServiceTask.anuleaza_comanda=true;
	webServiceTask.execute(WEB_SERVICE_URL,this,nameValuePairs);			
	
}

/**
 * The reply string is ignored; any call closes the screen the same way as the unlocked close
 * button.
 */
public void AnuleazaComandaRaspuns(String raspuns){
	countdownx.cancel();				
	driverDatasource.updateStatus(1110);
	locationManager.removeUpdates(this);
	finish();
}

private void FillCommandInfo(){
	TextView nume_client = (TextView)findViewById(R.id.numeClient);
	nume_client.setText(getIntent().getStringExtra("NumeClient"));
	
	String Adresa="";
	if (getIntent().getStringExtra("Adresa") != null){
		Adresa=getIntent().getStringExtra("Adresa")	;
	}
	// Example: Adresa "Str X 5", Cladire "B2", Detalii "sc 1" gives "Str X 5, bloc B2, sc 1"; null
	// or empty parts are skipped.
	if (getIntent().getStringExtra("Cladire") != null && getIntent().getStringExtra("Cladire").length()>0){
		Adresa=Adresa+", bloc "+getIntent().getStringExtra("Cladire");
	}
	if (getIntent().getStringExtra("Detalii") != null && getIntent().getStringExtra("Detalii").length()>0){
		Adresa=Adresa+", "+getIntent().getStringExtra("Detalii");
	}

	TextView adresa = (TextView)findViewById(R.id.adresa);
	adresa.setText(Adresa);
	
	from_web=getIntent().getStringExtra("from_web");	
	
	Latitudine=getIntent().getDoubleExtra("Latitudine", 0.00);
	Longitudine=getIntent().getDoubleExtra("Longitudine", 0.00);	
}

/**
 * Back is swallowed so the screen leaves only through the close or cancel paths.
 */
public void onBackPressed(){
	return;
}

/**
 * However the screen goes, its countdown, GPS listener and database go with it.
 */
@Override
protected void onDestroy(){
	// After a close path has already run, cancelling the Timer and removing the listener again
	// does no harm.
	countdownx.cancel();
	locationManager.removeUpdates(this);
	driverDatasource.close();
	super.onDestroy();
}

@Override
public void onLocationChanged(Location location) {
	// Example: latitude 44.4268 becomes 44426800 microdegrees for GeoPoint; each fix recenters the
	// map on the driver.
	if (location != null){
	  	current_location=location;
    	GeoPoint p = new GeoPoint( (int) (location.getLatitude()  * 1E6),  
	                               (int) (location.getLongitude() * 1E6)); 
    	mapController.animateTo(p);    	
    	SetGpsStatus(true);
    	if (TraseuFacut==false){
    		MakeTraseu();
    	}
    }	
}

/**
 * Called only from onLocationChanged, where current_location has just been set, so the route is
 * requested whenever this runs.
 */
private void MakeTraseu(){
	TraseuFacut=true;
	if (current_location!=null){
	DrawRoute(Latitudine, Longitudine);
	}
	// The marker goes on the pickup coordinates, not on the driver's position.
	ShowMan(Latitudine,Longitudine);	
}

@Override
public void onProviderDisabled(String provider) {
	SetGpsStatus(false);
}

@Override
public void onProviderEnabled(String provider) {}

@Override
public void onStatusChanged(String provider, int status, Bundle extras) {
	// AVAILABLE turns the icon on; OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE turn it off; other
	// values are ignored.
	switch (status) {
    case LocationProvider.AVAILABLE:
    	SetGpsStatus(true);    	
        break;
    case LocationProvider.OUT_OF_SERVICE:
    	SetGpsStatus(false);
        break;    
    case LocationProvider.TEMPORARILY_UNAVAILABLE:
    	SetGpsStatus(false);  
        break;
    }	
}

private void SetGpsStatus(Boolean GpsStatus){
	// The image is swapped only when the status flips, so repeated fixes don't reload it.
	// GpsEnabled starts true, so the first off status shows gps_off.
	if (GpsEnabled!=GpsStatus){
		if (GpsEnabled){
			((ImageView) findViewById(R.id.imageView1)).setImageResource(R.drawable.gps_off);
		}else{
			((ImageView) findViewById(R.id.imageView1)).setImageResource(R.drawable.gps_on);			
		}
	}
	GpsEnabled=GpsStatus;
}

@Override
protected boolean isRouteDisplayed() {		
	return false;
}

/**
 * Starts downloading the driving route from the current location
 * to the given destination; the route is drawn on the map when ready.
 */
public void DrawRoute(Double Latitudine, Double Longitudine) {
	/* OBTAIN USERS LOCATION */   		
	Double start_lat = current_location.getLatitude();
	Double start_lon = current_location.getLongitude();    
	Double stop_lon = Longitudine;
	Double stop_lat = Latitudine;   		

	mapController.setZoom(18);  
	// The download has to run off the UI thread because GoogleParser fetches the route
	// synchronously. The task reads the start point from current_location when it runs.
	DownloadFilesTask d2 = new DownloadFilesTask();
	d2.Latitudine=stop_lat;
	d2.Longitudine=stop_lon;
	d2.execute("");		
}

private Route directions(final GeoPoint start, final GeoPoint dest) {
	// Builds the Directions request from microdegrees, for example 44426800 becomes
	// origin=44.4268, and asks for a driving route.
	String jsonURL = "http://maps.googleapis.com/maps/api/directions/json?";
	final StringBuffer sBuf = new StringBuffer(jsonURL);
	sBuf.append("origin=");
	sBuf.append(start.getLatitudeE6()/1E6);
	sBuf.append(',');
	sBuf.append(start.getLongitudeE6()/1E6);
	sBuf.append("&destination=");
	sBuf.append(dest.getLatitudeE6()/1E6);
	sBuf.append(',');
	sBuf.append(dest.getLongitudeE6()/1E6);
	sBuf.append("&sensor=true&mode=driving");
	Log.d("URL", sBuf.toString());
	Parser parser = new GoogleParser(sBuf.toString());
	Route r = parser.parse();   
	return r;
}

private class DownloadFilesTask extends AsyncTask<String, Void, Route>{
	private Double Latitudine;
	private Double Longitudine;
	@Override
	protected Route doInBackground(String... params) {
		Route route_result=null;
		try{
		/* OBTAIN USERS LOCATION */   		
		Double start_lat = current_location.getLatitude();
		Double start_lon = current_location.getLongitude();    
			Double stop_lon = this.Longitudine;
			Double stop_lat = this.Latitudine;    
            Route route = directions(new GeoPoint( (int) (start_lat  * 1E6), 
                    (int) (start_lon * 1E6)), 
                    new GeoPoint( (int) (stop_lat * 1E6), 
                    (int) (stop_lon * 1E6)) );
            return route;

		}catch(Exception e){
			e.printStackTrace();
		}
		return route_result;
	}
	
	/**
	 * Runs on the UI thread, adds the blue route overlay and invalidates the map so it redraws.
	 */
	protected void onPostExecute(Route result) {
		routeOverlay = new RouteOverlay(result, Color.BLUE);            
		mapView.getOverlays().add(routeOverlay);                     
		mapView.invalidate();
	}	
}


public void ShowMan(Double lat, Double lng) {
	// Each call adds a new marker overlay; the list returned by getOverlays is changed directly.
	GeoPoint gp = new GeoPoint( (int) (lat  * 1E6), (int) (lng * 1E6) );
	List<Overlay> mapOverlays = mapView.getOverlays();
	Drawable drawable = getResources().getDrawable(R.drawable.om);
	MyItemizedOverlay itemizedoverlay = new MyItemizedOverlay(drawable,this);       
	OverlayItem overlayitem = new OverlayItem(gp, "My Location", "Current location");       
	itemizedoverlay.addOverlay(overlayitem);
	mapOverlays.add(itemizedoverlay);
} 


}
