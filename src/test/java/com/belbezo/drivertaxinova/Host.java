package com.belbezo.drivertaxinova;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.belbezo.drivertaxi.db.DriverDS;

import dispatch.DispatchServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The phone's part in the tests, and no more: permissions, device id, the front task, sound and
 * location fixes; plus the dispatch stand-in on the port of WEB_URL.
 */
public class Host {

	public static final String IMEI = "356938035643809";

	/** Raw resource ids of the tones played, in order. */
	public static final List<Integer> played = Collections.synchronizedList(new ArrayList<Integer>());

	public static DispatchServer start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.WAKE_LOCK, Manifest.permission.GET_TASKS);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		front(app.getPackageName());
		played.clear();
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
			for (java.lang.reflect.Field tone : R.raw.class.getFields())
				try {
					if (source.equals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + tone.getInt(null))))
						played.add(tone.getInt(null));
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			return new ShadowMediaPlayer.MediaInfo(200, 0);
		});
		int port = Integer.parseInt(app.getString(R.string.WEB_URL).replaceAll(".*:(\\d+)/.*", "$1"));
		DispatchServer server = new DispatchServer(port);
		server.start();
		return server;
	}

	/** Puts a task of the given package in front, as another app (or this one) would be. */
	public static void front(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** Runs the main looper, its clock in step, while timers and AsyncTasks work, until the condition holds. */
	public static void waitFor(String what, long millis, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** Cancels a screen's own timers, as the end of its process would, so none runs into a later test. */
	public static void stopTimers(Object screen) throws IllegalAccessException {
		for (java.lang.reflect.Field field : screen.getClass().getDeclaredFields())
			if (field.getType() == java.util.Timer.class) {
				field.setAccessible(true);
				if (field.get(screen) != null)
					((java.util.Timer) field.get(screen)).cancel();
			}
	}

	/** Whether the timer was cancelled: a cancelled Timer takes no new task. */
	public static boolean cancelled(java.util.Timer timer) {
		try {
			timer.schedule(new java.util.TimerTask() {
				public void run() {
				}
			}, 60000);
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	/** A request to the stand-in as the app makes it, from the given pairs. */
	public static String ask(String... pairs) {
		BasicWebService web = new BasicWebService(RuntimeEnvironment.getApplication().getString(R.string.WEB_URL));
		web.nameValuePairs = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2)
			web.nameValuePairs.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		return web.webGet();
	}

	/** This device signed in as driver ion, call sign 42, on duty, as SplashScreen leaves it. */
	public static DriverDS signIn(DispatchServer server) {
		server.addDriver("ion", "parola", "42");
		ask("action", "login", "username", "ion", "password", "parola", "imei", IMEI);
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("USER", 0).edit().putString("indicativ", "42").commit();
		DriverDS store = new DriverDS(app);
		store.open();
		store.updateIndicativ("42");
		store.updateStatus(1110);
		return store;
	}

	/** The next activity the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	public static void fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}
}
