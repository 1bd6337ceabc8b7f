/*
 * Follows an order offer through its screens. Mapv2's poll opens ShowRequest, and a bid there
 * starts ShowWaiting. A won bid opens ShowCommand, while the other endings tested here open
 * RequestCanceled with indicativ and timp extras. setUp signs in this device plus a second driver,
 * vasile (callsign 40, IMEI 2), whose get_command calls let a test make another driver win an
 * order. The helpers chain the screens: offer() takes the first intent from a real poll, next()
 * waits for the screen that follows, and outcome() checks the ending's extras.
 */
package com.belbezo.drivertaxinova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belbezo.drivertaxi.db.DriverDS;

import dispatch.DispatchServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The offer, the bid and the outcome. */
@RunWith(RobolectricTestRunner.class)
public class OfferTest {

	DispatchServer server;
	DriverDS store;

	@Before
	public void setUp() throws Exception {
		server = Host.start();
		store = Host.signIn(server);
		// A second device lets tests bid from elsewhere, so the server can award an order to
		// callsign 40.
		server.addDriver("vasile", "p", "40");
		Host.ask("action", "login", "username", "vasile", "password", "p", "imei", "2");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void bidOnAnOfferWinsItAndOpensShowCommand() throws Exception {
		server.addOrder("Maria", "Strada Lunga", "12", "B2", "interfon 5", 44.45, 26.11, false);
		// Opening the offer plays R.raw.alarm (no tone preference set here) and moves the status
		// to 1111.
		ShowRequest r = Robolectric.buildActivity(ShowRequest.class, offer()).setup().get();
		assertEquals(Arrays.asList(R.raw.alarm), Host.played);
		assertEquals(1111, store.getDriver().GetStatus());
		assertEquals("Maria", text(r, R.id.numeClient));
		// The address joins the street with ", bloc " and the building; the street number is left
		// out here.
		assertEquals("Strada Lunga, bloc B2", text(r, R.id.adresa));
		assertEquals("Detalii: interfon 5", text(r, R.id.detalii));
		// The distance shown for the order at 44.45, 26.11 as seen from the fix 44.44, 26.1 that
		// offer() sets.
		assertEquals("KM: 1.4", text(r, R.id.textView1));
		// The countdown label reads 10 after its first tick.
		Host.waitFor("first tick", 2000, () -> text(r, R.id.textView3).equals("10"));

		View more = r.findViewById(R.id.alteMinute);
		assertEquals(View.GONE, more.getVisibility());
		// minuteOther reveals the hidden alteMinute row, which holds further choices such as
		// minute6.
		r.findViewById(R.id.minuteOther).performClick();
		assertEquals(View.VISIBLE, more.getVisibility());
		r.findViewById(R.id.minute6).performClick();
		// A minute button finishes ShowRequest and starts ShowWaiting with the order id and the
		// minutes as strings.
		Intent bid = next(ShowWaiting.class, r);
		assertEquals("1", bid.getStringExtra("Id"));
		assertEquals("6", bid.getStringExtra("minutes"));

		ShowWaiting w = Robolectric.buildActivity(ShowWaiting.class, bid).setup().get();
		// ShowWaiting sets 1112; with no other bidder the server gives this device the order and
		// ShowCommand follows.
		assertEquals(1112, store.getDriver().GetStatus());
		Intent order = next(ShowCommand.class, w);
		Host.stopTimers(w);
		assertEquals(Collections.singletonMap("42", "6"), server.bids(1));
		assertEquals("Maria", order.getStringExtra("NumeClient"));
		assertEquals("12", order.getStringExtra("AdresaNr"));
		// The chosen minutes return as the int extra ETA. from_web is "0" because the order was
		// added with false.
		assertEquals(6, order.getIntExtra("ETA", 0));
		assertEquals(44.45, order.getDoubleExtra("Latitudine", 0), 0);
		assertEquals("0", order.getStringExtra("from_web"));
	}

	@Test
	public void countdownPollsAt9_6_3ThenTimesOut() throws Exception {
		// Street plus ", bloc C" is longer than 65 characters, so it is cut at 65 and "..." is
		// appended.
		String street = "Bulevardul Regina Elisabeta colt cu Strada Academiei nr 40";
		server.addOrder("Ana", street, "1", "C", "", 44.45, 26.11, false);
		Intent offer = offer();
		// Added after offer() took its intent, this second order is the one counted as waiting.
		server.addOrder("Dan", "Victoriei", "3", "", "", 44.4, 26.1, false);
		ShowRequest r = Robolectric.buildActivity(ShowRequest.class, offer).setup().get();
		assertEquals((street + ", bloc C").substring(0, 65) + "...", text(r, R.id.adresa));
		View waiting = r.findViewById(R.id.textViewComenzi);
		assertEquals(View.GONE, waiting.getVisibility());

		// The waiting count is refreshed at 9, 6 and 3 on the countdown. At 9 it shows one order,
		// at 6 it is hidden after cancelOrder(2), and at 3 the new order shows it again.
		Host.waitFor("count shown", 5000, () -> waiting.getVisibility() == View.VISIBLE);
		assertEquals("9", text(r, R.id.textView3));
		assertEquals("1 COMENZI IN ASTEPTARE", text(r, R.id.textViewComenzi));
		server.cancelOrder(2);
		Host.waitFor("count hidden", 5000, () -> waiting.getVisibility() == View.GONE);
		assertEquals("6", text(r, R.id.textView3));
		server.addOrder("Ion", "Unirii", "5", "", "", 44.4, 26.1, false);
		Host.waitFor("count shown again", 5000, () -> waiting.getVisibility() == View.VISIBLE);
		assertEquals("3", text(r, R.id.textView3));

		// When the countdown runs out, RequestCanceled starts with timp_trecut and 0. The label
		// stops at 1 and the order stays open on the server.
		outcome(next(RequestCanceled.class, r), "timp_trecut", "0");
		assertEquals("1", text(r, R.id.textView3));
		assertEquals("open", server.orderState(1));
	}

	@Test
	public void offerEndsByRefusalAnotherDriverOrCancellation() throws Exception {
		// Tone "8" is saved before ShowRequest opens, so R.raw.alarm8 rings.
		RuntimeEnvironment.getApplication().getSharedPreferences("USER", 0).edit().putString("alarma", "8").commit();
		server.addOrder("Maria", "Strada Lunga", "12", "", "", 44.45, 26.11, false);
		Intent offer = offer();
		ShowRequest r = Robolectric.buildActivity(ShowRequest.class, offer).setup().get();
		assertEquals(Arrays.asList(R.raw.alarm8), Host.played);
		// Refusing hides the refuse button and ends with indicativ y.
		r.findViewById(R.id.buttonRefuza).performClick();
		assertEquals(View.GONE, r.findViewById(R.id.buttonRefuza).getVisibility());
		outcome(next(RequestCanceled.class, r), "y", "0");
		// The server records the refusal of order 1 under callsign 42.
		assertEquals(Arrays.asList("42"), server.refusals(1));

		// vasile takes order 1 in 5 minutes, so reopening the same offer ends with 40 and 5.
		Host.ask("action", "get_command", "imei", "2", "id", "1", "minutes", "5");
		r = Robolectric.buildActivity(ShowRequest.class, offer).setup().get();
		outcome(next(RequestCanceled.class, r), "40", "5");

		// Once the order is cancelled, the offer ends with indicativ 0 and timp 0.
		server.cancelOrder(1);
		r = Robolectric.buildActivity(ShowRequest.class, offer).setup().get();
		outcome(next(RequestCanceled.class, r), "0", "0");
	}

	@Test
	public void waitingResendsUntilAcceptedAndEndsOtherwise() throws Exception {
		server.addOrder("Maria", "Strada Lunga", "12", "", "", 44.45, 26.11, false);
		// Order 1 already belongs to vasile, so waiting for it ends with 40 and 5.
		Host.ask("action", "get_command", "imei", "2", "id", "1", "minutes", "5");
		ShowWaiting lost = waiting("1");
		outcome(next(RequestCanceled.class, lost), "40", "5");
		Host.stopTimers(lost);

		server.addOrder("Dan", "Victoriei", "3", "", "", 44.4, 26.1, false);
		// Order 2 is cancelled before anyone bids, so waiting on it ends with 0 and 0.
		server.cancelOrder(2);
		ShowWaiting gone = waiting("2");
		outcome(next(RequestCanceled.class, gone), "0", "0");
		Host.stopTimers(gone);

		// The first get_command finds no server; the one sent 3 s later wins the order.
		server.stop();
		ShowWaiting late = waiting("1");
		// seconds_now above 1 shows the first send has already failed against the stopped server.
		Host.waitFor("first tries", 3000, () -> late.seconds_now > 1);
		// setUp starts a fresh server and signs in again; the re-added order gets id 1 there.
		setUp();
		server.addOrder("Maria", "Strada Lunga", "12", "", "", 44.45, 26.11, false);
		next(ShowCommand.class, late);
		Host.stopTimers(late);
		// The winning bid is 4, the minutes waiting() puts in every intent.
		assertEquals(Collections.singletonMap("42", "4"), server.bids(1));

		// No answer in 60 ticks: error dialog, then RequestCanceled with "x".
		server.stop();
		ShowWaiting x = waiting("1");
		// With its timer cancelled, ShowWaiting is advanced one second per tick() without real
		// waiting.
		x.countdownTask.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// After 60 ticks there is no dialog yet; the 61st shows the NoInternetConnection2 error.
		while (x.seconds_now < 60)
			tick(x);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		tick(x);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(x.getString(R.string.NoInternetConnection2), shadowOf(error).getMessage().toString());
		assertEquals(x.getString(R.string.Error), shadowOf(error).getTitle().toString());
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the error ends with indicativ x, and both countdown timers are cancelled.
		outcome(next(RequestCanceled.class, x), "x", "0");
		assertTrue(Host.cancelled(x.countdown));
		assertTrue(Host.cancelled(x.countdownSubmit));

		// A reply that can't be read ends the wait the same way.
		ShowWaiting bad = waiting("1");
		Host.stopTimers(bad);
		// An unreadable reply shows a new error dialog with the same message.
		bad.GetRequestInfo("<html>Eroare</html>");
		assertNotSame(error, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(x.getString(R.string.NoInternetConnection2), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void outcomeTextToneStatusAndClose() throws Exception {
		// Each pair links an indicativ sent with timp 0 to the text shown. The string "null" maps
		// to OrderRefused.
		Object[][] cases = { { "0", R.string.OrderCanceled }, { "timp_trecut", R.string.OrderSentToDispatch },
				{ "y", R.string.OrderRefusedByDriver }, { "x", R.string.NoInternetConnection2 }, { "null", R.string.OrderRefused } };
		RequestCanceled c = null;
		for (Object[] k : cases) {
			c = canceled((String) k[0], "0");
			assertEquals(c.getString((Integer) k[1]), text(c, R.id.textView1));
		}
		// The status is set to 1111 first so the test can see RequestCanceled reset it to 1110
		// when callsign 40 took the order.
		store.updateStatus(1111);
		Host.played.clear();
		c = canceled("40", "5");
		// Callsign and minutes fill the sentence, and R.raw.alarm3 is played.
		assertEquals("Comanda preluata de indicativul 40 in 5 minute", text(c, R.id.textView1));
		assertEquals(Arrays.asList(R.raw.alarm3), Host.played);
		assertEquals(1110, store.getDriver().GetStatus());
		// The screen closes itself after two seconds: it is still open at 1900 ms and finishing at
		// 2000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertFalse(c.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(c.isFinishing());
	}

	/** The intent Mapv2 builds when its poll, after a GPS fix, gets the offer. */
	Intent offer() throws Exception {
		// Runs a real Mapv2 poll. The fix places the driver near the order, three looper seconds
		// let the first poll start, and the timers are stopped once the offer intent is caught.
		Mapv2 map = Robolectric.buildActivity(Mapv2.class).setup().get();
		Host.fix(44.44, 26.1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent offer = next(ShowRequest.class, map);
		Host.stopTimers(map);
		return offer;
	}

	ShowWaiting waiting(String id) {
		// Minutes are always "4", the bid the server records in the late-win case.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShowWaiting.class).putExtra("Id", id).putExtra("minutes", "4");
		return Robolectric.buildActivity(ShowWaiting.class, i).setup().get();
	}

	RequestCanceled canceled(String indicativ, String timp) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RequestCanceled.class).putExtra("indicativ", indicativ).putExtra("timp", timp);
		return Robolectric.buildActivity(RequestCanceled.class, i).setup().get();
	}

	static void tick(ShowWaiting w) {
		// Runs one countdown step on the test thread, then idles the looper so the UI work it
		// posted is done before the next assertion.
		w.countdownTask.run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next screen started once the activity leaves (or, for Mapv2, opens the offer). */
	static Intent next(Class<?> screen, android.app.Activity from) throws Exception {
		Intent[] i = new Intent[1];
		// Mapv2 stays open while it starts the offer, so only other screens must be finishing
		// first. The one-element array lets the lambda hand back the caught intent.
		Host.waitFor(screen.getSimpleName(), 15000, () -> (from instanceof Mapv2 || from.isFinishing()) && (i[0] = Host.nextStarted()) != null);
		assertEquals(screen.getName(), i[0].getComponent().getClassName());
		return i[0];
	}

	static void outcome(Intent i, String indicativ, String timp) {
		assertEquals(indicativ, i.getStringExtra("indicativ"));
		assertEquals(timp, i.getStringExtra("timp"));
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
