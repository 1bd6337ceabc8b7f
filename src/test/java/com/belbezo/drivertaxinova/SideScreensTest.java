/*
 * Tests the menu's side screens against a server holding two drivers and two stations: Statii,
 * ComenziVechi, ToateComenzile, ChangeSound and ReportAProblem. driver() signs a device in and
 * sends one poll so the server knows its position. row() renders one list row through the adapter
 * and packs each view's text, colour and visibility into a string that one assertEquals can check.
 * ReportAProblem is driven with its timer cancelled and its task run by hand.
 */
package com.belbezo.drivertaxinova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import dispatch.DispatchServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Stations, old orders, all orders, alert sound, report a problem. */
@RunWith(RobolectricTestRunner.class)
public class SideScreensTest {

	DispatchServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.start();
		// Callsigns 42 for ion and 7 for dan. The stations Gara and Nord sit at latitudes 44.45
		// and 44.5, both at longitude 26.1.
		server.addDriver("ion", "p", "42");
		server.addDriver("dan", "p", "7");
		server.addStation("Gara", 44.45, 26.1, 0.5);
		server.addStation("Nord", 44.5, 26.1, 0.5);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Signs the device in and polls once, free, from the given latitude. */
	static void driver(String user, String imei, String lat) {
		Host.ask("action", "login", "username", user, "password", "p", "imei", imei);
		// Every poll sends status 1110 and longitude 26.1; only the latitude varies.
		Host.ask("action", "get_requests", "imei", imei, "new_status", "1110", "latitude", lat, "longitude", "26.1");
	}

	static ListView list(Activity a) throws Exception {
		ListView lv = a.findViewById(R.id.listView1);
		// The list is filled after a server reply, so this waits until an adapter is set.
		Host.waitFor("list", 5000, () -> lv.getAdapter() != null);
		return lv;
	}

	/** Texts of row i, "|" after each; "*" marks blue, "-" a hidden view. */
	static String row(Activity a, int i, int... ids) throws Exception {
		ListView lv = list(a);
		// A null convertView makes the adapter inflate a fresh row, so its views can be read
		// without laying out the list.
		View r = lv.getAdapter().getView(i, null, lv);
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			TextView t = r.findViewById(id);
			// Each view gives its text, or "-" if not visible, then "*" if the text is Color.BLUE,
			// then "|". For example "Gara*|0*|42*|".
			s.append(t.getVisibility() == View.VISIBLE ? t.getText() : "-").append(t.getCurrentTextColor() == Color.BLUE ? "*" : "").append('|');
		}
		return s.toString();
	}

	@Test
	public void stationsShowOwnInBlueRefreshAndKeepListOnBadReply() throws Exception {
		driver("ion", Host.IMEI, "44.45");
		Statii s = Robolectric.buildActivity(Statii.class).setup().get();
		int[] ids = { R.id.numeClient, R.id.dataComanda, R.id.masini_in_statie };
		// At 44.45 the driver is in Gara, so that row is blue with distance 0 and callsign 42.
		// Nord, 0.05 degrees of latitude away, shows 5.6 and no cars.
		assertEquals("Gara*|0*|42*|", row(s, 0, ids));
		assertEquals("Nord|5.6||", row(s, 1, ids));

		ListView lv = list(s);
		ListAdapter before = lv.getAdapter();
		// A poll from 44.5 moves the driver into Nord before the refresh button reloads the list.
		Host.ask("action", "get_requests", "imei", Host.IMEI, "new_status", "1110", "latitude", "44.5", "longitude", "26.1");
		s.findViewById(R.id.button1).performClick();
		Host.waitFor("refresh", 5000, () -> lv.getAdapter() != before);
		assertEquals("Gara|5.6||", row(s, 0, ids));
		assertEquals("Nord*|0*|42*|", row(s, 1, ids));
		assertFalse(s.dialogGlobal.isShowing());

		ListAdapter shown = lv.getAdapter();
		// An unreadable reply leaves the previous adapter in place.
		s.Run("<html>Eroare</html>");
		assertSame(shown, lv.getAdapter());

		// Destroying right after create leaves dialogGlobal not showing.
		Statii left = Robolectric.buildActivity(Statii.class).create().destroy().get();
		assertFalse(left.dialogGlobal.isShowing());
	}

	@Test
	public void oldOrdersShowWinnerAndOwnDistanceThenAllOrdersAndBack() throws Exception {
		server.addOrder("Ana", "Lalelelor", "3", "", "", 44.43, 26.1, false);
		server.addOrder("Vlad", "Florilor", "5", "", "", 44.43, 26.1, false);
		// ion polls twice from 44.44 and dan once from 44.45, inside Gara. Of the two bids on
		// order 2, dan's came first and won.
		driver("ion", Host.IMEI, "44.44");
		driver("ion", Host.IMEI, "44.44");
		driver("dan", "111", "44.45");
		Host.ask("action", "get_command", "imei", Host.IMEI, "id", "1", "minutes", "4");
		Host.ask("action", "get_command", "imei", "111", "id", "2", "minutes", "6");
		Host.ask("action", "get_command", "imei", Host.IMEI, "id", "2", "minutes", "2");

		ComenziVechi old = Robolectric.buildActivity(ComenziVechi.class).setup().get();
		int[] ids = { R.id.adresa, R.id.Castigator, R.id.tu };
		// ion won order 1 from GPS at 1.1 km and, as the winner, gets no "Tu" line. Order 2 shows
		// dan from Gara at 2.2 km and ion's own distance.
		assertEquals("Lalelelor 3|Castigator: Ind.42 din GPS, 1.1 km|-|", row(old, 0, ids));
		assertEquals("Florilor 5|Castigator: Ind.7 din Gara, 2.2 km|Tu ai fost la 1.1 km din GPS|", row(old, 1, ids));

		// The button finishes ComenziVechi and starts ToateComenzile.
		old.findViewById(R.id.button1).performClick();
		assertTrue(old.isFinishing());
		Intent next = Host.nextStarted();
		assertEquals(ToateComenzile.class.getName(), next.getComponent().getClassName());
		ToateComenzile all = Robolectric.buildActivity(ToateComenzile.class, next).setup().get();
		ids = new int[] { R.id.adresa, R.id.participanti };
		// Each participant line gives callsign, distance, Gara or GPS, and minutes, with
		// "(castigator)" on the winner and a newline after every line.
		assertEquals("Lalelelor 3|42 1.1 km, GPS, 4 min (castigator)\n|", row(all, 0, ids));
		assertEquals("Florilor 5|7 2.2 km, Gara, 6 min (castigator)\n42 1.1 km, GPS, 2 min\n|", row(all, 1, ids));

		// The button here leads back to ComenziVechi.
		all.findViewById(R.id.button1).performClick();
		assertTrue(all.isFinishing());
		assertEquals(ComenziVechi.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void chosenSoundIsSavedCheckedAgainAndPlayedByTheNextOffer() throws Exception {
		ChangeSound cs = Robolectric.buildActivity(ChangeSound.class).setup().get();
		RadioGroup group = cs.findViewById(R.id.radioAlarms);
		// alarm1 is checked when no alarma preference exists yet.
		assertEquals(R.id.alarm1, group.getCheckedRadioButtonId());
		cs.findViewById(R.id.alarm7).performClick();
		cs.findViewById(R.id.button1).performClick();
		assertTrue(cs.isFinishing());
		// Saving stores the choice as "7" under USER and closes the screen.
		assertEquals("7", cs.getSharedPreferences("USER", 0).getString("alarma", null));

		cs = Robolectric.buildActivity(ChangeSound.class).setup().get();
		assertEquals(R.id.alarm7, ((RadioGroup) cs.findViewById(R.id.radioAlarms)).getCheckedRadioButtonId());

		int id = server.addOrder("Ana", "Lalelelor", "3", "", "", 44.43, 26.1, false);
		Intent offer = new Intent(cs, ShowRequest.class).putExtra("NumeClient", "Ana").putExtra("Adresa", "Lalelelor").putExtra("Id", "" + id);
		ShowRequest request = Robolectric.buildActivity(ShowRequest.class, offer).setup().get();
		// The next offer plays R.raw.alarm7.
		assertEquals(Arrays.asList(R.raw.alarm7), Host.played);
		request.findViewById(R.id.minute2).performClick(); // ends its countdown
	}

	@Test
	public void reportIsTriedSixTimesThenRetriedStoredAndConfirmed() throws Exception {
		// The server is stopped first, so every send fails.
		server.stop();
		ActivityController<ReportAProblem> ctl = Robolectric.buildActivity(ReportAProblem.class).setup();
		ReportAProblem r = ctl.get();
		((EditText) r.findViewById(R.id.editText1)).setText("GPS-ul nu merge");
		// Pausing and resuming keeps the typed text; it is the report the server later receives.
		ctl.pause().resume();
		r.findViewById(R.id.relativeLayout1).performClick();
		// The first try sets TotalSeconds to 1. The timer is then cancelled and tries 2 to 5 are
		// run by hand, with dialogGlobal still showing.
		Host.waitFor("first try", 2000, () -> r.TotalSeconds == 1);
		r.countdownTimer.cancel();
		for (int i = 2; i <= 5; i++)
			r.countdownTimerTask.run();
		assertTrue(r.dialogGlobal.isShowing());
		// The sixth run hides dialogGlobal and shows NoInternetConnection with a Retry button.
		r.countdownTimerTask.run();
		assertFalse(r.dialogGlobal.isShowing());
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(r.getString(R.string.NoInternetConnection), shadowOf(error).getMessage().toString());
		assertEquals(r.getString(R.string.Retry), error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		Thread.sleep(300); // the failed sends end before the server is back
		server = Host.start();
		// Retry sends again to the restarted server, and a confirmation dialog replaces the error.
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("confirmation", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != error && !r.dialogGlobal.isShowing());
		AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(r.getString(R.string.YourReportHasBeenSent), shadowOf(sent).getMessage().toString());
		// The server received the report exactly once.
		assertEquals(Arrays.asList("GPS-ul nu merge"), server.reports());
		r.DoSomething("ok"); // the reply to an earlier send of the same report
		// The late "ok" does not show a second confirmation.
		assertSame(sent, ShadowAlertDialog.getLatestAlertDialog());
		// Confirming the dialog closes the screen.
		sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("close", 2000, r::isFinishing);
	}
}
