/*
 * Drives Map and the background poll against a local DispatchServer under Robolectric. setUp
 * starts the server and signs the device in as ion, call sign 42, status 1110. tearDown cancels
 * Map's timers, clears the proxy properties and stops the server. forMap builds each screen Map
 * starts for a result with Map as its caller, and handBack returns that screen's result once it
 * finishes. Asynchronous work from timers and AsyncTasks is awaited through Host.waitFor, which
 * advances the main looper with the clock.
 */
package com.belbezo.drivertaxinova;

import static com.belbezo.drivertaxinova.Host.ask;
import static com.belbezo.drivertaxinova.OrderTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.belbezo.drivertaxi.db.DriverDS;
import com.google.android.maps.MapView;

import dispatch.DispatchServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;

/** The background poll and the earlier main screen, Map. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	DispatchServer server;
	DriverDS store;
	Application app;
	Map map;

	@Before
	public void setUp() throws Exception {
		server = Host.start();
		store = Host.signIn(server);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		// map stays null when a test fails before open. Otherwise Map's timers would keep polling
		// into the next test.
		if (map != null)
			Host.stopTimers(map);
		// Only the route test sets these, but clearing them always lets later tests reach the
		// server directly.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	void open() {
		map = Robolectric.buildActivity(Map.class, new Intent(app, Map.class)).setup().get();
	}

	/** The screen Map started for a result, built as Android builds it: it knows its caller. */
	<T extends Activity> T forMap(Class<T> screen) throws Exception {
		// started waits up to 9 seconds for the next started activity. The class check then fails
		// at once if Map opened another screen.
		Intent request = started();
		assertEquals(screen.getName(), request.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(screen, request);
		// With a calling activity set, the screen's setResult has a known target, as when started
		// for a result.
		shadowOf(controller.get()).setCallingActivity(map.getComponentName());
		return controller.setup().get();
	}

	/** Once the screen has finished, hands its own result back to Map, as Android does. */
	void handBack(Activity screen) throws Exception {
		Host.waitFor("result", 15000, screen::isFinishing);
		// Passes the screen's own intent, result code and data to Map as the result of that
		// request, once isFinishing is true.
		shadowOf(map).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** The driver bids 2 minutes on Map's offer; ShowWaiting wins the order and Map shows it. */
	void bid() throws Exception {
		ShowRequest offer = forMap(ShowRequest.class);
		// minute2 is the 2-minute bid, which the route test later sees as a countdown just under
		// 02:00.
		offer.findViewById(R.id.minute2).performClick();
		handBack(offer);
		ShowWaiting waiting = forMap(ShowWaiting.class);
		handBack(waiting);
		// ShowWaiting is left running after handing back, so its timers are cancelled here to keep
		// them out of later tests.
		Host.stopTimers(waiting);
	}

	Intent started() throws Exception {
		Intent[] next = new Intent[1];
		// A one-element array carries the intent out of the lambda, since a local variable can't
		// be assigned inside it.
		Host.waitFor("a screen", 9000, () -> (next[0] = Host.nextStarted()) != null);
		return next[0];
	}

	/** Runs the main looper until the order's countdown took its last tick, so none is left for the next test. */
	void countdownStops() throws Exception {
		// The wait ends as soon as the text differs from this value, that is, after one more
		// countdown tick.
		String last = text(map.findViewById(R.id.textView2));
		Host.waitFor("countdown stop", 3000, () -> !text(map.findViewById(R.id.textView2)).equals(last));
	}

	List<?> overlays() {
		return ((MapView) map.findViewById(R.id.city_map_view)).getOverlays();
	}

	@Test
	public void backgroundPollKeepsTheLatestOfferedRid() throws Exception {
		ask("action", "get_requests", "imei", Host.IMEI, "new_status", "1110");
		server.addOrder("Ana", "Str. Lunga", "5", "", "", 44.5, 26.25, false);
		server.addOrder("Dan", "Str. Mare", "1", "", "", 44.5, 26.25, false);
		// The receiver must start SchedulerEventService. The test then builds that service from
		// the same intent and starts it by hand.
		new SchedulerEventReceiver().onReceive(app, new Intent());
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(SchedulerEventService.class.getName(), intent.getComponent().getClassName());
		ServiceController<SchedulerEventService> service = Robolectric.buildService(SchedulerEventService.class, intent).create();
		service.startCommand(0, 1);
		// After the first start, last_command must read "1001". Once order 1 is cancelled, a
		// second start must move it to "1002", so the field follows the newer offer.
		Host.waitFor("first rid", 9000, () -> service.get().last_command.equals("1001"));
		server.cancelOrder(1);
		service.startCommand(0, 2);
		Host.waitFor("newer rid", 9000, () -> service.get().last_command.equals("1002"));
	}

	@Test
	public void mapPollsStatusAndPositionOpensOffersAndRingsInTheBackground() throws Exception {
		server.addOrder("Ana", "Str. Lunga", "5", "B2", "", 44.5, 26.25, false);
		open();
		assertEquals("42", text(map.findViewById(R.id.indicativ)));
		// Opening Map with an order waiting must start ShowRequest carrying the client name and Id
		// "1", while the server status stays 1110.
		Intent offer = started();
		assertEquals(ShowRequest.class.getName(), offer.getComponent().getClassName());
		assertEquals("Ana", offer.getStringExtra("NumeClient"));
		assertEquals("1", offer.getStringExtra("Id"));
		assertEquals(1110, server.status("ion"));

		Host.fix(44.25, 26.125);
		Host.waitFor("position", 9000, () -> server.position("ion") != null);
		// The reported position must equal the fix exactly: delta 0.
		assertArrayEquals(new double[] {44.25, 26.125}, server.position("ion"), 0);

		app.getSharedPreferences("USER", 0).edit().putString("alarma", "2").commit();
		// With "alarma" set to "2" and another app in front, a new order must play alarm2 only,
		// set the server status to 110, post one notification and start no screen.
		Host.front("com.other.app");
		server.addOrder("Dan", "Str. Mare", "1", "", "", 44.5, 26.25, false);
		Host.waitFor("ring", 9000, () -> !Host.played.isEmpty());
		assertEquals(List.of(R.raw.alarm2), Host.played);
		assertEquals(110, server.status("ion"));
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertNull(Host.nextStarted());
	}

	@Test
	public void statusButtonsWriteTheirStatusesAndLiberEndsTheOrder() throws Exception {
		open();
		View liber = map.findViewById(R.id.button1), ocupat = map.findViewById(R.id.button2), liberTrue = map.findViewById(R.id.button3);
		assertEquals(View.INVISIBLE, liber.getVisibility());
		assertEquals(View.INVISIBLE, ocupat.getVisibility());
		// liberTrue must write status 10 locally, swap which buttons show, and send status 10 to
		// the server. ocupat then restores 1110.
		liberTrue.performClick();
		assertEquals(10, store.getDriver().GetStatus());
		assertEquals(View.VISIBLE, ocupat.getVisibility());
		assertEquals(View.INVISIBLE, liberTrue.getVisibility());
		Host.waitFor("status 10 sent", 9000, () -> server.status("ion") == 10);

		ocupat.performClick();
		assertEquals(1110, store.getDriver().GetStatus());
		assertEquals(View.INVISIBLE, ocupat.getVisibility());
		assertEquals(View.VISIBLE, liberTrue.getVisibility());

		server.addOrder("Vlad", "Strada Berzei", "12", "B4", "", 44.5, 26.25, false);
		bid();
		// After the order is won, status is 10, liber shows and one overlay exists. liber must
		// then return to 1110, hide the order layout and remove every overlay.
		assertEquals(10, store.getDriver().GetStatus());
		assertEquals(View.VISIBLE, liber.getVisibility());
		assertEquals(1, overlays().size());
		liber.performClick();
		assertEquals(1110, store.getDriver().GetStatus());
		assertEquals(View.INVISIBLE, liber.getVisibility());
		assertEquals(View.INVISIBLE, map.findViewById(R.id.layoutComandaAcceptata).getVisibility());
		assertTrue(overlays().isEmpty());
		countdownStops();
	}

	@Test
	public void refusedOfferFromMapShowsTheRefusalAndHoldsOneWakeLockAtATime() throws Exception {
		open();
		// dim is the lock held before any offer. Opening ShowRequest replaces map.wl with full and
		// releases dim. After the refusal, full is released and a newer map.wl is held, so no two
		// are held at once.
		PowerManager.WakeLock dim = map.wl;
		server.addOrder("Vlad", "Strada Berzei", "12", "B4", "", 44.5, 26.25, false);
		ShowRequest offer = forMap(ShowRequest.class);
		PowerManager.WakeLock full = map.wl;
		assertFalse(dim.isHeld());
		offer.findViewById(R.id.buttonRefuza).performClick();
		handBack(offer);
		assertFalse(full.isHeld());
		assertTrue(map.wl.isHeld());
		Intent outcome = started();
		RequestCanceled canceled = Robolectric.buildActivity(RequestCanceled.class, outcome).setup().get();
		assertEquals("Ati refuzat comanda.", text(canceled.findViewById(R.id.textView1)));
		// The server must record the refusal of order 1 under call sign 42.
		assertEquals(List.of("42"), server.refusals(1));
	}

	@Test
	public void acceptedOrderDrawsTheRouteAndChatsWithTheClientUntilItAsksToCancel() throws Exception {
		// The JVM proxy properties send every plain HTTP request the app makes, to any host, to
		// the local server's port, so the route request is answered there too.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + server.port());
		int id = server.addOrder("Vlad", "Strada Berzei", "12", "B4", "", 44.5, 26.25, false);
		open();
		Host.fix(44.25, 26.125);
		bid();
		assertEquals("Vlad", text(map.findViewById(R.id.numeClient)));
		assertEquals("Strada Berzei, bloc B4", text(map.findViewById(R.id.adresa)));
		// A 2-minute bid must show a countdown between 01:50 and 01:59.
		Host.waitFor("eta", 9000, () -> text(map.findViewById(R.id.textView2)).matches("01:5\\d"));
		// The route overlay must join the one already on the map, making two.
		Host.waitFor("route", 9000, () -> overlays().size() == 2);
		assertEquals(View.VISIBLE, map.findViewById(R.id.buttonNavigatie).getVisibility());

		server.sendClientMessage(id, "Unde esti?");
		Host.waitFor("client message", 9000, () -> map.dialog_raspuns.isShowing());
		assertEquals("Mesaj de la client: Unde esti?", text(map.dialog_raspuns.findViewById(R.id.tv)));
		// Reply opens dialog_mesaj. Sending "Vin" must reach the server and show dialog_info.
		map.dialog_raspuns.findViewById(R.id.btntrimite).performClick();
		((EditText) map.dialog_mesaj.findViewById(R.id.etsearch)).setText("Vin");
		map.dialog_mesaj.findViewById(R.id.btntrimite).performClick();
		Host.waitFor("sent dialog", 9000, () -> map.dialog_info.isShowing());
		assertEquals(List.of("Vin"), server.driverMessages(id));

		server.sendClientMessage(id, "Doresc anularea comenzii");
		Host.waitFor("cancel request", 9000, () -> map.dialog_raspuns.isShowing());
		// This client text must hide btncancel. buttonAnuleazaComanda must then mark the order
		// cancelled on the server, restore status 1110 and clear the overlays.
		assertEquals(View.GONE, map.dialog_raspuns.findViewById(R.id.btncancel).getVisibility());
		map.dialog_raspuns.findViewById(R.id.buttonAnuleazaComanda).performClick();
		Host.waitFor("order closed", 9000, () -> map.findViewById(R.id.layoutComandaAcceptata).getVisibility() == View.INVISIBLE);
		assertEquals("cancelled", server.orderState(id));
		assertEquals(1110, store.getDriver().GetStatus());
		assertTrue(overlays().isEmpty());
		countdownStops();
	}

	@Test
	public void blockedWindowIsBuiltOnceRefreshedAndClosedWhenTheBlockEnds() throws Exception {
		server.block("ion", "Intarziere", 5);
		open();
		Host.waitFor("blocked window", 9000, () -> map.dialog_blocat_window.isShowing());
		Dialog window = map.dialog_blocat_window;
		assertEquals("Motiv:\nIntarziere", text(window.findViewById(R.id.textView1)));
		assertEquals("Timp ramas (minute): 5 minute", text(window.findViewById(R.id.textView3)));
		server.block("ion", "Intarziere", 3);
		// SetStatus is fed a fresh get_status reply directly instead of waiting for the poll.
		// assertSame checks the dialog is reused and only its text changes, and a block of 0
		// minutes closes it.
		map.SetStatus(ask("action", "get_status", "imei", Host.IMEI));
		assertSame(window, map.dialog_blocat_window);
		assertEquals("Timp ramas (minute): 3 minute", text(window.findViewById(R.id.textView3)));
		server.block("ion", "", 0);
		map.SetStatus(ask("action", "get_status", "imei", Host.IMEI));
		assertFalse(window.isShowing());
	}

	@Test
	public void menusOpenTheirScreensAndCloseAppLogsOut() throws Exception {
		open();
		// The arrays pair by index: menu-dialog button i must open screens[i], and for the first
		// three screens options item i must open the same screen.
		Class<?>[] screens = {ComenziVechi.class, Statii.class, ChangeSound.class, ReportAProblem.class};
		int[] buttons = {R.id.btnComenziVechi, R.id.btnStatii, R.id.btnReportAProblem, R.id.btnReportAProblem2};
		int[] items = {R.id.action_comenzi_vechi, R.id.action_statii, R.id.action_schimbat_sunet};
		for (int i = 0; i < 4; i++) {
			map.findViewById(R.id.buttonMeniu).performClick();
			assertTrue(map.dialog_meniu.isShowing());
			map.dialog_meniu.findViewById(buttons[i]).performClick();
			assertFalse(map.dialog_meniu.isShowing());
			assertEquals(screens[i].getName(), Host.nextStarted().getComponent().getClassName());
			if (i < 3) {
				shadowOf(map).clickMenuItem(items[i]);
				assertEquals(screens[i].getName(), Host.nextStarted().getComponent().getClassName());
			}
		}
		assertEquals("V. 1.0", text(map.dialog_meniu.findViewById(R.id.textView1)));
		Menu menu = new RoboMenu(map);
		map.onCreateOptionsMenu(menu);
		assertEquals(5, menu.size());
		assertEquals("Versiunea 1.0", menu.getItem(0).getTitle());

		map.findViewById(R.id.buttonMeniu).performClick();
		map.dialog_meniu.findViewById(R.id.btnInchideMeniu).performClick();
		assertFalse(map.dialog_meniu.isShowing());
		// Clicked after the dialog was closed, this must still finish Map, write status 0, cancel
		// both timers and start the home screen. Host.cancelled tests each timer by trying to
		// schedule on it.
		map.dialog_meniu.findViewById(R.id.btnInchideAplicatia).performClick();
		assertTrue(map.isFinishing());
		assertEquals(0, store.getDriver().GetStatus());
		assertTrue(Host.cancelled(map.TimerRequests));
		assertTrue(Host.cancelled(map.TimerMessagesFromDispatch));
		assertTrue(Host.nextStarted().hasCategory(Intent.CATEGORY_HOME));
	}
}
