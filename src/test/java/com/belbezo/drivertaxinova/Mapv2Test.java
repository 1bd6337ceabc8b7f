/*
 * Drives the Mapv2 activity under Robolectric against a DispatchServer and checks what its poll,
 * duty button, menu, dialogs and GPS listener change. Each test starts a server and signs in
 * during setUp, then calls start(). start() advances the main looper three seconds so the first
 * poll fires. Results are read from three places: the DriverDS status, the server's own views
 * (status, position, orders) and what Host recorded as started intents and played tones. tearDown
 * calls Host.stopTimers on the activity before it stops the server.
 */
package com.belbezo.drivertaxinova;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbezo.drivertaxi.db.DriverDS;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import dispatch.DispatchServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The main screen Mapv2. */
@RunWith(RobolectricTestRunner.class)
public class Mapv2Test {

	DispatchServer server;
	DriverDS ds;
	/**
	 * Kept so tests can pause and resume the same activity that map points to.
	 */
	ActivityController<Mapv2> ctl;
	Mapv2 map;
	/**
	 * A field rather than a local, because the waitFor lambda in the first test assigns it and a
	 * lambda cannot assign a local.
	 */
	Intent started;

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh server. signIn returns the DriverDS whose driver status status()
		// reads.
		server = Host.start();
		ds = Host.signIn(server);
	}

	@After
	public void tearDown() throws Exception {
		// map is still null if setUp failed before start(), so timers are stopped only for an
		// activity that was built.
		if (map != null)
			Host.stopTimers(map);
		server.stop();
	}

	/** Opens Mapv2 as SplashScreen does and lets the delayed first poll start. */
	void start() {
		// setup() runs create, start and resume, so the activity's timers are scheduled before the
		// looper is advanced.
		ctl = Robolectric.buildActivity(Mapv2.class).setup();
		map = ctl.get();
		// The main looper only moves when told to; three simulated seconds let the delayed first
		// poll run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	int status() {
		return ds.getDriver().GetStatus();
	}

	int res(View v) {
		// An ImageView's state is its drawable and a Button's is its background. Either way
		// Robolectric reports the resource id it was inflated from, so tests compare against
		// R.drawable ids.
		return shadowOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void pollOpensOfferOnScreenAndRingsChosenToneInBackground() throws Exception {
		// Tone "3" is saved under USER before the activity exists, so the later background offer
		// rings R.raw.alarm3.
		RuntimeEnvironment.getApplication().getSharedPreferences("USER", 0).edit().putString("alarma", "3").commit();
		server.addOrder("Ana", "Lalelelor", "5", "B2", "scara 1", 44.5, 26.1, false);
		start();
		// The poll runs on timers, so the test waits up to eight seconds for the first started
		// activity.
		Host.waitFor("offer", 8000, () -> (started = Host.nextStarted()) != null);
		assertEquals(ShowRequest.class.getName(), started.getComponent().getClassName());
		assertEquals("Ana", started.getStringExtra("NumeClient"));
		// The first order added to a fresh server gets id 1.
		assertEquals("1", started.getStringExtra("Id"));
		// The server recorded 1110 for driver ion from the poll that carried this offer.
		assertEquals(1110, server.status("ion"));

		// With another app in front, the next offer starts no screen; it rings and posts a
		// notification instead.
		Host.front("com.other.app");
		int id = server.addOrder("Bogdan", "Crinului", "7", "", "", 44.5, 26.1, false);
		Host.waitFor("ring", 8000, () -> !Host.played.isEmpty());
		assertEquals(Arrays.asList(R.raw.alarm3), Host.played);
		// The poll that found the background offer reported 110, not the 1110 seen while Mapv2 was
		// in front.
		assertEquals(110, server.status("ion"));
		NotificationManager nm = (NotificationManager) map.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is keyed by the order id. Its PendingIntent's saved intent carries the
		// client name and from_back "1".
		Intent back = shadowOf(shadowOf(nm).getNotification(id).contentIntent).getSavedIntent();
		assertEquals("Bogdan", back.getStringExtra("NumeClient"));
		assertEquals("1", back.getStringExtra("from_back"));
		assertNull(Host.nextStarted());
	}

	@Test
	public void onlyDriversOnDutyTakeOffersAndEachRidRingsOnce() {
		start();
		Host.front("com.other.app");
		String offer = "{\"total\":\"1\",\"rid\":\"77\",\"id\":\"7\",\"first_name\":\"A\",\"street\":\"S\",\"street_no\":\"1\","
				+ "\"building\":\"\",\"details\":\"\",\"distance\":\"1\",\"timp_real\":\"2\"}";
		// Status 10 (what the duty button sets) and 1116 (what a block sets) both make
		// ShowRequests ignore the offer: no tone and no screen.
		for (int s : new int[] { 10, 1116 }) {
			ds.updateStatus(s);
			map.ShowRequests(offer);
		}
		assertTrue(Host.played.isEmpty());
		assertNull(Host.nextStarted());
		ds.updateStatus(1110);
		// The wake lock is fetched by reflection so the test can check it is not held once
		// ShowRequests has handled an offer at status 1110.
		PowerManager.WakeLock held = ReflectionHelpers.getField(map, "wl");
		map.ShowRequests(offer);
		assertFalse(held.isHeld());
		// Repeating rid 77 plays nothing more. The list holds one R.raw.alarm, the tone used here
		// with no alarma preference set.
		map.ShowRequests(offer);
		assertEquals(Arrays.asList(R.raw.alarm), Host.played);
	}

	@Test
	public void dutyButtonTogglesStatusLabelAndBackground() throws Exception {
		start();
		Button b = map.findViewById(R.id.buttonStatus);
		b.performClick();
		// One click turns 1110 into 10, shows the OnDuty label and the button_red background.
		assertEquals(10, status());
		assertEquals(map.getString(R.string.OnDuty), b.getText().toString());
		assertEquals(R.drawable.button_red, res(b));
		// The next poll carries status 10 to the server.
		Host.waitFor("off duty polled", 8000, () -> server.status("ion") == 10);

		// The second click restores 1110, the OffDuty label and the plain button background.
		b.performClick();
		assertEquals(1110, status());
		assertEquals(map.getString(R.string.OffDuty), b.getText().toString());
		assertEquals(R.drawable.button, res(b));
	}

	@Test
	public void dispatchMessageBlockedWindowAndOutOfWork() throws Exception {
		// The message and the block for callsign 42 are queued before start, so the first poll
		// returns both.
		server.sendDispatchMessage("ion", "Treceti pe la sediu");
		server.block("42", "Intarziere", 5);
		start();
		// One Dialog serves both the blocked view and the out-of-shift view, so this reference is
		// checked through every stage below.
		Dialog w = ReflectionHelpers.getField(map, "dialog_blocat_window");
		Host.waitFor("message and block", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null && w.isShowing());
		assertEquals("Treceti pe la sediu", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Being blocked sets the status to 1116.
		assertEquals(1116, status());
		TextView reason = w.findViewById(R.id.textView1), left = w.findViewById(R.id.textView3);
		assertEquals("Motiv:\nIntarziere", reason.getText().toString());
		assertEquals("Timp ramas (minute): 5 minute", left.getText().toString());

		// Running the TimerTask directly triggers one check without waiting for its period.
		TimerTask check = ReflectionHelpers.getField(map, "TimerTaskMessagesFromDispatch");
		server.block("42", "Alt motiv", 3);
		check.run();
		Host.waitFor("time refreshed", 5000, () -> left.getText().toString().endsWith(" 3 minute"));
		// Only the minutes follow the server while the window stays open; the reason keeps its
		// first text.
		assertEquals("Motiv:\nIntarziere", reason.getText().toString());

		// An empty reason with zero minutes lifts the block: the window hides and the status
		// returns to 1110.
		server.block("42", "", 0);
		check.run();
		Host.waitFor("block cleared", 5000, () -> !w.isShowing());
		assertEquals(1110, status());

		server.outOfShift("ion", "Tura incepe la 8");
		check.run();
		Host.waitFor("out of work", 5000, () -> w.isShowing());
		assertEquals("Tura incepe la 8", ((TextView) w.findViewById(R.id.tv)).getText().toString());

		// A null out-of-shift text ends the out-of-work state and hides the window.
		server.outOfShift("ion", null);
		check.run();
		Host.waitFor("shift back", 5000, () -> !w.isShowing());
	}

	/**
	 * Clicks the menu button and returns the dialog it showed, taken as the latest dialog
	 * Robolectric tracked.
	 */
	Dialog menu() {
		map.findViewById(R.id.buttonMeniu).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void menuWarnsOpensSideScreensAndClosesTheApp() {
		start();
		// buttons and screens are parallel arrays: btnReportAProblem opens ChangeSound and
		// btnReportAProblem2 opens ReportAProblem.
		int[] buttons = { R.id.btnComenziVechi, R.id.btnStatii, R.id.btnReportAProblem, R.id.btnReportAProblem2 };
		Class<?>[] screens = { ComenziVechi.class, Statii.class, ChangeSound.class, ReportAProblem.class };
		for (int i = 0; i < buttons.length; i++) {
			Dialog m = menu();
			m.findViewById(buttons[i]).performClick();
			assertFalse(m.isShowing());
			AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(warning.isShowing());
			// Confirming the warning sets status 1114 and starts the side screen; idling runs what
			// the click posted.
			warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1114, status());
			assertEquals(screens[i].getName(), Host.nextStarted().getComponent().getClassName());
			PowerManager.WakeLock held = ReflectionHelpers.getField(map, "wl");
			// Pausing and resuming Mapv2, as when coming back from the side screen, restores 1110
			// and leaves the wake lock released.
			ctl.pause().resume();
			assertEquals(1110, status());
			assertFalse(held.isHeld());
		}
		Dialog m = menu();
		m.findViewById(R.id.btnInchideMeniu).performClick();
		assertFalse(m.isShowing());

		// Closing the app sets status 0, cancels TimerRequests, finishes Mapv2 and starts the home
		// screen.
		menu().findViewById(R.id.btnInchideAplicatia).performClick();
		assertEquals(0, status());
		assertTrue(Host.cancelled(ReflectionHelpers.getField(map, "TimerRequests")));
		assertTrue(map.isFinishing());
		assertTrue(Host.nextStarted().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void gpsFixMovesMapLightsIconAndReachesServer() throws Exception {
		start();
		ImageView icon = map.findViewById(R.id.imageView1);
		// Host.fix reports 44.5, 26.25; idling lets the listener recentre the map.
		Host.fix(44.5, 26.25);
		shadowOf(Looper.getMainLooper()).idle();
		GeoPoint centre = ReflectionHelpers.getField(((MapView) map.findViewById(R.id.city_map_view)).getController(), "centre");
		// GeoPoint stores microdegrees: 44.5 × 1e6 = 44500000 and 26.25 × 1e6 = 26250000.
		assertEquals(44500000, centre.getLatitudeE6());
		assertEquals(26250000, centre.getLongitudeE6());
		assertEquals(R.drawable.gps_on, res(icon));
		// Besides moving the map, the fix is sent to the server for driver ion.
		Host.waitFor("position sent", 8000, () -> server.position("ion") != null);
		assertArrayEquals(new double[] { 44.5, 26.25 }, server.position("ion"), 0);

		LocationManager lm = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		// Turning the GPS provider off switches the icon to gps_off.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.gps_off, res(icon));
	}
}
