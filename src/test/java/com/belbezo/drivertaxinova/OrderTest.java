/*
 * Tests ShowCommand, the screen for an order this device has won, and RequestLoaded. open() adds
 * an order, makes this device win it with get_command, then builds ShowCommand from the extras a
 * won bid carries. Tests then inject client messages through the server and read back what the
 * driver sent, the order state and the DriverDS status. tearDown stops the screen's timers and
 * clears the proxy properties that one test sets.
 */
package com.belbezo.drivertaxinova;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belbezo.drivertaxi.db.DriverDS;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import dispatch.DispatchServer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The order (ShowCommand) and the loaded order (RequestLoaded). */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	DispatchServer server;
	DriverDS store;
	ActivityController<ShowCommand> ctl;
	ShowCommand sc;
	int id;

	@Before
	public void setUp() throws Exception {
		server = Host.start();
		store = Host.signIn(server);
	}

	@After
	public void tearDown() throws Exception {
		if (sc != null)
			Host.stopTimers(sc);
		// The proxy properties are JVM-wide, so leaving them set would route later tests' HTTP
		// through a stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Gives this device an order in the stand-in and opens it with the intent ShowWaiting builds. */
	void open(String fromWeb) throws Exception {
		// fromWeb "1" marks the order as a web order on the server; the same string goes into the
		// from_web extra.
		id = server.addOrder("Ana", "Str. Lunga", "5", "B2", "sc. 1", 44.5, 26.25, fromWeb.equals("1"));
		// This device bids 2 minutes and is the only bidder, so it wins and ETA 2 matches.
		Host.ask("action", "get_command", "imei", Host.IMEI, "id", "" + id, "minutes", "2");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShowCommand.class).putExtra("NumeClient", "Ana")
				.putExtra("Adresa", "Str. Lunga").putExtra("AdresaNr", "5").putExtra("Cladire", "B2").putExtra("Detalii", "sc. 1")
				.putExtra("Latitudine", 44.5).putExtra("Longitudine", 26.25).putExtra("ETA", 2).putExtra("Id", "" + id)
				.putExtra("from_web", fromWeb);
		ctl = Robolectric.buildActivity(ShowCommand.class, i).setup();
		sc = ctl.get();
	}

	static void assertPoint(int lat, int lng, GeoPoint p) {
		assertEquals(lat, p.getLatitudeE6());
		assertEquals(lng, p.getLongitudeE6());
	}

	@Test
	public void orderDrawsRouteNavigatesChatsAndEndsAtTheClientsCancel() throws Exception {
		// Plain HTTP from the app goes through the test server's port, so the route request is
		// answered locally.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + server.port());
		open("0");
		assertEquals("Ana", text(sc.findViewById(R.id.numeClient)));
		// ShowCommand leaves out the street number and appends the details after the building,
		// unlike RequestLoaded.
		assertEquals("Str. Lunga, bloc B2, sc. 1", text(sc.findViewById(R.id.adresa)));
		assertEquals("42", text(sc.findViewById(R.id.indicativ)));
		// Opening the order moves the status to 10.
		assertEquals(10, store.getDriver().GetStatus());

		Host.fix(44.25, 26.125);
		List<Overlay> overlays = ((MapView) sc.findViewById(R.id.city_map_view)).getOverlays();
		// Two overlays appear once a fix arrives. Overlay 0 marks the client at 44500000, 26250000
		// microdegrees, and overlay 1 is a route from the fix 44.25, 26.125 to the client.
		Host.waitFor("route", 9000, () -> overlays.size() == 2);
		assertPoint(44500000, 26250000, ((MyItemizedOverlay) overlays.get(0)).getItems().get(0).getPoint());
		List<GeoPoint> route = ((RouteOverlay) overlays.get(1)).getRoute().getPoints();
		assertPoint(44250000, 26125000, route.get(0));
		assertPoint(44500000, 26250000, route.get(route.size() - 1));

		sc.findViewById(R.id.buttonNavigatie).performClick();
		// Navigation uses the client's coordinates in a google.navigation URI.
		assertEquals("google.navigation:q=44.5,26.25", Host.nextStarted().getDataString());

		sc.findViewById(R.id.buttonTrimiteMesaj).performClick();
		((EditText) sc.dialog_mesaj.findViewById(R.id.etsearch)).setText("Vin imediat");
		sc.dialog_mesaj.findViewById(R.id.btntrimite).performClick();
		// Sending closes the input dialog, shows dialog_info, and the server logs the text for
		// this order.
		Host.waitFor("sent dialog", 9000, () -> sc.dialog_info.isShowing());
		assertFalse(sc.dialog_mesaj.isShowing());
		assertEquals(List.of("Vin imediat"), server.driverMessages(id));

		server.sendClientMessage(id, "Unde esti?");
		// A client message replaces the info dialog with dialog_raspuns, prefixed "Mesaj de la
		// client: ".
		Host.waitFor("client message", 9000, () -> sc.dialog_raspuns.isShowing());
		assertFalse(sc.dialog_info.isShowing());
		assertEquals("Mesaj de la client: Unde esti?", text(sc.dialog_raspuns.findViewById(R.id.tv)));
		sc.dialog_raspuns.findViewById(R.id.btncancel).performClick();

		// This message text opens the reply dialog with send and dismiss hidden, leaving the
		// cancel-order button. Pressing it cancels the order, finishes the screen and restores
		// 1110.
		server.sendClientMessage(id, "Doresc anularea comenzii");
		Host.waitFor("cancel request", 9000, () -> sc.dialog_raspuns.isShowing());
		Dialog d = sc.dialog_raspuns;
		assertEquals(View.GONE, d.findViewById(R.id.btntrimite).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.btncancel).getVisibility());
		d.findViewById(R.id.buttonAnuleazaComanda).performClick();
		Host.waitFor("order closed", 9000, sc::isFinishing);
		assertEquals("cancelled", server.orderState(id));
		assertEquals(1110, store.getDriver().GetStatus());
	}

	@Test
	public void webOrderCantBeMessagedAndClosesOnlyWhenTheEtaRunsOut() throws Exception {
		open("1");
		sc.findViewById(R.id.buttonTrimiteMesaj).performClick();
		// A web order can't be messaged, so dialog_cant_send shows instead of the input dialog.
		assertTrue(sc.dialog_cant_send.isShowing());
		assertFalse(sc.dialog_mesaj.isShowing());

		// With its timer cancelled, countdownTaskx is run by hand, and closing does nothing while
		// the ETA countdown lasts.
		sc.countdownx.cancel();
		View close = sc.findViewById(R.id.buttonInchideComanda);
		close.performClick();
		assertFalse(sc.isFinishing());
		Set<String> labels = new HashSet<>();
		// Collects every label until it reads plain Liber, capped at 200 steps.
		for (int i = 0; i < 200 && !text(close).equals("Liber"); i++) {
			sc.countdownTaskx.run();
			labels.add(text(close));
		}
		assertTrue(labels.toString(), labels.containsAll(List.of("Liber (01:01)", "Liber (00:59)", "Liber (00:09)", "Liber (00:00)", "Liber")));
		assertFalse(labels.contains("Liber (01:00)"));
		// Once the countdown has ended, closing finishes the screen and restores 1110.
		close.performClick();
		assertTrue(sc.isFinishing());
		assertEquals(1110, store.getDriver().GetStatus());
	}

	@Test
	public void orderScreenDestroyedByTheSystemLetsGoOfItsCountdownAndGps() throws Exception {
		open("0");
		LocationManager lm = (LocationManager) sc.getSystemService(Context.LOCATION_SERVICE);
		assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		// Destroying through the controller must cancel countdownx and remove every location
		// listener.
		ctl.destroy();
		assertTrue(Host.cancelled(sc.countdownx));
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void loadedOrderShowsClientAndBuiltAddressAndCloses() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RequestLoaded.class).putExtra("NumeClient", "Ana")
				.putExtra("Adresa", "Str. Lunga").putExtra("AdresaNr", "5").putExtra("Cladire", "B2").putExtra("Detalii", "");
		RequestLoaded loaded = Robolectric.buildActivity(RequestLoaded.class, i).setup().get();
		assertEquals("Ana", text(loaded.findViewById(R.id.numeClient)));
		// RequestLoaded adds ", nr. " and the number, and shows nothing for the empty details.
		assertEquals("Str. Lunga, nr. 5, bloc B2", text(loaded.findViewById(R.id.adresa)));
		loaded.findViewById(R.id.button1).performClick();
		assertTrue(loaded.isFinishing());
	}
}
