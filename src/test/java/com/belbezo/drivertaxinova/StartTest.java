package com.belbezo.drivertaxinova;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belbezo.drivertaxi.db.DriverDS;

import dispatch.DispatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start and sign in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	DispatchServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.start();
		server.addDriver("ion", "parola", "42");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void newDeviceSignsInWithTheFormAndReachesMapv2() throws Exception {
		final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		final View form = splash.findViewById(R.id.relativeLayout1);
		Host.waitFor("sign-in form", 5000, () -> form.getVisibility() == View.VISIBLE);

		((EditText) splash.findViewById(R.id.username)).setText("ion");
		((EditText) splash.findViewById(R.id.password)).setText("gresit");
		splash.findViewById(R.id.button1).performClick();
		Host.waitFor("wrong password message", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(splash.getString(R.string.UserOrPasswordWrong), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		((EditText) splash.findViewById(R.id.password)).setText("parola");
		splash.findViewById(R.id.button1).performClick();
		Host.waitFor("Mapv2", 5000, () -> splash.isFinishing());
		Intent next = Host.nextStarted();
		assertEquals(Mapv2.class.getName(), next.getComponent().getClassName());

		DriverDS store = new DriverDS(splash);
		store.open();
		assertEquals("42", store.getDriver().GetIndicativ());
		assertEquals(1110, store.getDriver().GetStatus());
		Mapv2 map = Robolectric.buildActivity(Mapv2.class, next).setup().get();
		assertEquals("42", ((TextView) map.findViewById(R.id.indicativ)).getText().toString());
		Host.stopTimers(map);
	}

	@Test
	public void knownDeviceSkipsTheFormAndAnOldVersionOrNoServerStopsAtADialog() throws Exception {
		Host.ask("action", "login", "username", "ion", "password", "parola", "imei", Host.IMEI);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Host.waitFor("Mapv2", 5000, () -> splash.isFinishing());
		assertEquals(Mapv2.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertEquals(View.GONE, splash.findViewById(R.id.relativeLayout1).getVisibility());

		server.setNewestVersion("1.1");
		SplashScreen old = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Host.waitFor("update dialog", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(old.getString(R.string.NewUpdateText), shadowOf(update).getMessage().toString());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(old.getString(R.string.WEB_URL_APP), Host.nextStarted().getDataString());

		server.stop();
		ShadowAlertDialog.reset();
		SplashScreen offline = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Host.waitFor("no-internet dialog", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(offline.getString(R.string.NoInternetConnection), shadowOf(retry).getMessage().toString());
		server = Host.start();
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("sign-in form after retry", 5000, () -> offline.findViewById(R.id.relativeLayout1).getVisibility() == View.VISIBLE);
	}
}
