/*
 * Drives the app through Host against a Host.Centre listening on a local socket. Each test logs
 * in, sends centre lines with send or alert, and then checks two things: the screen through Host,
 * and the lines the app sends through Centre.next and Centre.event. send waits 300 ms after each
 * line so the app has read it and updated its screens before the asserts run. Dialog buttons are
 * pressed by their DialogInterface constants. Centre.next drops every line before the one it
 * matches, so each check sees only lines sent after the previous check.
 */
package ixranor.driver.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The jobs that talk to the centre: J3 to J12, through the app as it starts, on a real socket. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest extends AppTest {
	/**
	 * The offer for trip 1234 that most tests send: Calle 1, Esquina and obs appear in its dialog,
	 * and -34.9,-56.19 become the marker in the map test.
	 */
	static final String OFERTA = "07,1234,-34.9,-56.19,Calle 1,Esquina,S,obs,Cliente,Solicitante";

	void send(String line) throws Exception {
		centre.send(line);
		host.waitFor(300);
	}

	int icon(String id) {
		// Reads, through Robolectric's shadow, the resource id the ImageView's drawable was built
		// from, so it can be compared with R.drawable values.
		return shadowOf(((ImageView) host.view(id)).getDrawable()).getCreatedFromResId();
	}

	String message() {
		View v = host.dialog().findViewById(R.id.textViewMessage);
		// Dialogs with their own layout carry their text in textViewMessage; plain AlertDialogs
		// are read through Robolectric's shadow.
		return v != null ? host.text("textViewMessage") : shadowOf((android.app.AlertDialog) host.dialog()).getMessage().toString();
	}

	/** Sends the line and returns the message of the alert that it brings, once its tone has started. */
	String alert(String line) throws Exception {
		send(line);
		// The test fails if no dialog shows within until's 20 s; the further 300 ms lets the tone
		// start before the caller presses a button.
		assertTrue(host.until(() -> host.dialog() != null));
		host.waitFor(300);
		return message();
	}

	void offer() throws Exception {
		alert(OFERTA);
	}

	/** J2, J3: the status screen greets the driver; the centre gets the login; the icon follows. */
	@Test
	public void loginConnectsToTheCentre() throws Exception {
		centre = new Host.Centre();
		// Logs in without Host.connect, because connect consumes the 01 line and this test matches
		// that line in full.
		host.settings("127.0.0.1", centre.port()).start().login("juan", "secreto");
		assertEquals("Conductor: juan", host.text("textViewPrincipalUser"));
		assertEquals("Versión 1.0", host.text("textViewPrincipalVersion"));
		// 7 and k7 are the terminal_id and terminal_clave written by Host.settings, and the long
		// number is the device id Host gives the TelephonyManager; the last field may be S or N.
		assertTrue(centre.next("01").matches("01,0,7,k7,356938035643809,1,juan,secreto,[SN]"));
		assertTrue(host.until(() -> icon("imageViewRed") == R.drawable.ic_redverde));
		// Closing the centre drops the connection, which turns the icon red.
		centre.close();
		assertTrue(host.until(() -> icon("imageViewRed") == R.drawable.ic_redrojo));
	}

	/** J2: only one of driver and password is an error on the password field, and nothing starts. */
	@Test
	public void loginNeedsBothOrNeither() {
		// No settings and no centre are set up here, because only the login form is needed.
		host.start().until(() -> host.front() instanceof Main2Activity);
		host.type("email", "juan");
		host.tap("sign_in_button");
		assertEquals(host.app.getString(R.string.error_login_user_and_pass), ((android.widget.TextView) host.view("password")).getError());
		assertTrue(host.view("sign_in_button").isShown());
		// Nothing was started or bound, so Host never created the service.
		assertFalse(host.serviceCreated);
	}

	/** J4, J5: an accepted login applies the centre's values, shows the map tab and is remembered. */
	@Test
	public void acceptedLoginIsAppliedAndRemembered() throws Exception {
		centre = host.connect();
		// After this line, getTiempoAceptarViajeRechazable is the 25 it carries, and the final S
		// shows the map frame; the same line ending in N hides it.
		send("02,15,25,120000,80,12000,S");
		assertTrue(host.until(() -> host.view("frameLayoutMapa").getVisibility() == View.VISIBLE));
		assertEquals(25, host.main().taxiMovilAndroid.getConfiguracion().getTiempoAceptarViajeRechazable());
		send("02,15,25,120000,80,12000,N");
		assertTrue(host.until(() -> host.view("frameLayoutMapa").getVisibility() == View.GONE));
		DbLocal db = new DbLocal();
		db.load(host.app);
		assertEquals("juan", db.getLoginUltimo());

		// host.close ends the app and prepares a new service, as after the user closes it. The
		// centre keeps accepting, so the second start reconnects to it.
		host.close();
		host.start().until(() -> host.front() instanceof Main2Activity);
		// No login call is made: the app logs in by itself with the remembered driver.
		assertTrue(centre.next("01,").contains(",juan,secreto,"));
		assertTrue(host.until(() -> host.view("textViewPrincipalUser") != null));
		assertEquals("Conductor: juan", host.text("textViewPrincipalUser"));
	}

	/** J6: 09 alerts, and Aceptar, even before its tone has loaded, brings the login form back with the remembered login cleared. */
	@Test
	public void refusedDriverReturnsToLoginForm() throws Exception {
		centre = host.connect();
		// Each tone takes a second to report its length, so Aceptar is pressed while the sound is
		// still loading.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return new ShadowMediaPlayer.MediaInfo(60000, 0);
		});
		send("09");
		assertTrue(host.until(() -> host.dialog() != null));
		assertEquals("Identificación de conductor rechazada.", message());
		// BUTTON_NEUTRAL is the Aceptar button of these alerts.
		host.dialog(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(host.until(() -> host.view("sign_in_button") != null));
		DbLocal db = new DbLocal();
		db.load(host.app);
		// A cleared remembered login reads back as the empty string.
		assertEquals("", db.getLoginUltimo());
	}

	/** J6: 01 and 08 alert, and Aceptar closes the app. */
	@Test
	public void refusedDeviceOrVersionClosesTheApp() throws Exception {
		centre = host.connect();
		assertEquals("Identificación de dispositivo rechazada.", alert("01,no autorizado"));
		host.dialog(DialogInterface.BUTTON_NEUTRAL);
		// An empty stack means every activity finished and Host destroyed it.
		assertTrue(host.stack.isEmpty());
		host.close();
		// The same centre takes the second connection, and next waits for its login line before 08
		// is sent.
		host.start().login("juan", "secreto");
		assertNotNull(centre.next("01,"));
		assertEquals("Versión rechazada. Instale nueva versión.", alert("08"));
		host.dialog(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(host.stack.isEmpty());
	}

	/** J7: an offer is accepted: "Enviando...", an event with its id and A, tab Viaje. */
	@Test
	public void offerAccepted() throws Exception {
		centre = host.connect();
		offer();
		assertTrue(message().startsWith("Dir.: Calle 1\nDir. Obs.: Esquina\nObs: obs\n¿ Acepta nuevo viaje ?"));
		host.dialog(DialogInterface.BUTTON_POSITIVE);
		// Field 17 of the event is the answer A, and the line carries the trip id.
		assertTrue(centre.event(17, "A").contains(",1234,A,"));
		assertEquals("Enviando...", host.text("textViewViaEstado"));
		assertEquals(View.VISIBLE, host.view("tab1").getVisibility());
		assertEquals("ENVIANDO...", host.text("textViewEstadoActual2"));
	}

	/** J7: rejected sends R; an offer left unanswered is ignored after the centre's time. */
	@Test
	public void offerRejectedOrIgnored() throws Exception {
		centre = host.connect();
		offer();
		host.dialog(DialogInterface.BUTTON_NEGATIVE);
		// Field 16 of the R event is the trip id.
		assertEquals("1234", centre.event(17, "R").split(",")[16]);
		assertEquals("Rechazado", host.text("textViewViaEstado"));
		// Small accept times, so the next offer lapses without an answer well within until's 20 s.
		send("02,1,1");
		offer();
		// The offer's dialog closes by itself when its time runs out.
		assertTrue(host.until(() -> host.dialog() == null));
		assertTrue(host.until(() -> "Ignorado".equals(host.text("textViewViaEstado"))));
	}

	/** J8: confirmed, withdrawn while "Enviando..." and cancelled trips, each with its alert. */
	@Test
	public void centreConfirmsWithdrawsAndCancels() throws Exception {
		centre = host.connect();
		offer();
		host.dialog(DialogInterface.BUTTON_POSITIVE);
		// 03 arrives while the trip is still being sent, so the trip ends as Caduco.
		assertEquals("Otro conductor aceptó antes o la oferta caducó.", alert("03,1234"));
		assertEquals("Caduco", host.text("textViewViaEstado"));
		host.dialog(DialogInterface.BUTTON_NEUTRAL);
		offer();
		host.dialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("El Viaje ha sido confirmado. Id.: 1234", alert("10,1234"));
		assertEquals("Confirmado", host.text("textViewViaEstado"));
		assertEquals("CONFIRMADO", host.text("textViewEstadoActual2"));
		host.dialog(DialogInterface.BUTTON_NEUTRAL);
		// 06 with the same trip id cancels the confirmed trip.
		assertEquals("El Viaje ha sido cancelado.", alert("06,1234"));
		assertEquals("Cancelado", host.text("textViewViaEstado"));
	}

	/** J9: Ocupado starts a confirmed trip, Libre ends it, Descanso waits for no trip. */
	@Test
	public void driverStates() throws Exception {
		centre = host.connect();
		offer();
		host.dialog(DialogInterface.BUTTON_POSITIVE);
		host.tap("toggleButtonTabEstado");
		// Descanso cannot be pressed while a trip is pending.
		assertFalse(host.view("imageButtonDescanso").isEnabled());
		assertEquals("ENVIANDO...", host.text("textViewEstadoActual2"));
		alert("10,1234");
		host.dialog(DialogInterface.BUTTON_NEUTRAL);
		// Ocupado, pressed after the 10 confirmation, starts the trip; field 12 of the event is O.
		host.tap("buttonOcupado");
		assertNotNull(centre.event(12, "O"));
		assertEquals("Iniciado", host.text("textViewViaEstado"));
		assertEquals("Calle 1", host.text("textViewViaDir"));
		assertEquals("Cliente", host.text("textViewViaCliente"));
		assertEquals("OCUPADO", host.text("textViewEstadoActual2"));
		// Ocupado stays disabled while the trip runs, and Libre, sent as L, ends it.
		assertFalse(host.view("buttonOcupado").isEnabled());
		host.tap("buttonLibre");
		assertNotNull(centre.event(12, "L"));
		assertEquals("Finalizado", host.text("textViewViaEstado"));
		assertEquals("LIBRE", host.text("textViewEstadoActual2"));
		host.tap("imageButtonDescanso");
		assertNotNull(centre.event(13, "S"));
		assertEquals("DESCANSO", host.text("textViewEstadoActual2"));
		// Once in Descanso, the button cannot be pressed again.
		assertFalse(host.view("imageButtonDescanso").isEnabled());
	}

	/** J10: base needs a GPS fix; the centre cancels it (04) and warns (05). */
	@Test
	public void base() throws Exception {
		centre = host.connect();
		host.tap("buttonBase2");
		// Without a GPS position the alert shows at once and the toggle returns to unchecked.
		assertEquals("Debe tener posición GPS para ingresar a Base.", message());
		assertFalse(((android.widget.Checkable) host.view("buttonBase2")).isChecked());
		host.dialog(DialogInterface.BUTTON_NEUTRAL);
		host.gps(-34.9, -56.19, 0);
		// Waits until the position has reached the app's GPS before tapping again.
		assertTrue(host.until(() -> host.main().taxiMovilAndroid.gps.getLatitud() != 0));
		host.tap("buttonBase2");
		assertNotNull(centre.event(15, "S"));
		// 05 only warns: the app stays in base, since the next tap sends N.
		assertEquals("Posible salida de Base o pérdida de señal GPS.", alert("05"));
		host.dialog(DialogInterface.BUTTON_NEUTRAL);
		host.tap("buttonBase2");
		assertNotNull(centre.event(15, "N"));
		host.tap("buttonBase2");
		assertNotNull(centre.event(15, "S"));
		// 04 makes the app leave base by itself, sending N before its alert is read.
		send("04");
		assertNotNull(centre.event(15, "N"));
		host.waitFor(300);
		assertEquals("Ingreso a Base rechazado.", message());
		assertFalse(((android.widget.Checkable) host.view("buttonBase2")).isChecked());
	}

	/** J11: Pánico sends panico S, again N. */
	@Test
	public void panic() throws Exception {
		centre = host.connect();
		host.tap("toggleButtonPanico");
		// Field 14 carries the panic flag: S when set, N when cleared.
		assertNotNull(centre.event(14, "S"));
		host.tap("toggleButtonPanico");
		assertNotNull(centre.event(14, "N"));
	}

	/** J12: the first fix goes out with no distance; the longest wait brings an event; moving far enough, long enough, sends the distance. */
	@Test
	public void reporting() throws Exception {
		centre = host.connect();
		// An event goes out right after login, before any position.
		assertNotNull(centre.next("10,0,"));
		host.gps(-34.9, -56.19, 30);
		// The first position has no earlier one to measure from, so field 18 is 0.
		assertEquals("0", centre.event(5, "-34.9").split(",")[18]);
		// These values from the centre, together with the 1000 ms wait below, are what let the
		// second position go out as an event.
		send("02,,,3000,80,1000");
		assertNotNull(centre.next("10,0,"));
		host.waitFor(1000);
		host.gps(-34.902, -56.19, 30);
		String line = centre.event(5, "-34.902");
		// Field 9 is the speed given to host.gps, 30 km/h.
		assertEquals("30", line.split(",")[9]);
		int metros = Integer.parseInt(line.split(",")[18]);
		// 0.002 degrees of latitude along one meridian is about 222.4 m on the mean Earth radius,
		// hence the range 221 to 223.
		assertTrue(metros + " m", metros >= 221 && metros <= 223);
	}

	/** J14: with an accepted trip, the load button fetches the static map of its address. */
	@Test
	public void map() throws Exception {
		// A local HTTP server on a free port answers every path with the same PNG and records each
		// URI it is asked for.
		com.sun.net.httpserver.HttpServer maps = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		java.util.List<String> asked = new java.util.ArrayList<>();
		maps.createContext("/", exchange -> {
			asked.add(exchange.getRequestURI().toString());
			byte[] png = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/res/drawable/actionbar_logo1.png"));
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		maps.start();
		try {
			// With the proxy set, the app's request for maps.google.com reaches this server, and
			// asked records the full URL.
			Host.proxy("127.0.0.1", String.valueOf(maps.getAddress().getPort()));
			centre = host.connect();
			send("02,15,25,120000,80,12000,S");
			offer();
			host.dialog(DialogInterface.BUTTON_NEGATIVE);
			host.tap("toggleButtonTabMapa");
			// After a rejected offer there is no trip, so the load button stays hidden.
			assertEquals(View.GONE, host.view("imageButtonCargar").getVisibility());
			offer();
			host.dialog(DialogInterface.BUTTON_POSITIVE);
			host.tap("toggleButtonTabMapa");
			assertTrue(host.view("imageButtonCargar").isShown());
			View tab = host.view("tab2");
			// Through this proxy port the load fails: the map's tag becomes -1 and the button
			// stays for another try.
			Host.proxy("127.0.0.1", "9");
			host.tap("imageButtonCargar");
			assertTrue(host.until(() -> "-1".equals(host.view("imageViewMapa").getTag())));
			assertTrue(host.view("imageButtonCargar").isShown());
			Host.proxy("127.0.0.1", String.valueOf(maps.getAddress().getPort()));
			host.tap("imageButtonCargar");
			// A loaded map is tagged with the trip id.
			assertTrue(host.until(() -> "1234".equals(host.view("imageViewMapa").getTag())));
			// The requested size is the tab's own size in pixels, which the next line checks is
			// nonzero.
			assertEquals("http://maps.google.com/maps/api/staticmap?markers=-34.9,-56.19&zoom=16&size="
					+ tab.getWidth() + "x" + tab.getHeight() + "&sensor=false", asked.get(0));
			assertTrue(tab.getWidth() > 0);
			assertTrue(host.view("imageViewMapa").isShown());
			assertEquals(96, ((android.graphics.drawable.BitmapDrawable) ((ImageView) host.view("imageViewMapa")).getDrawable()).getBitmap().getWidth());
		} finally {
			maps.stop(0);
			// Clearing the host property sends later HTTP requests straight out again.
			System.clearProperty("http.proxyHost");
		}
	}

	/** The centre's lines that the app checks: trip news with no trip, short offers, empty values, offers while busy, base warnings out of base. */
	@Test
	public void centreLinesTheAppChecks() throws Exception {
		centre = host.connect();
		// Lines about trip 99, which the app does not have, a four-field offer, a 02 with empty
		// and zero values, and 05 and 04 outside base must all leave no dialog and no trip.
		send("10,99");
		send("03,99");
		send("06,99");
		send("07,99,-34.9,-56.19");
		send("02,,0,,,");
		send("05");
		send("04");
		assertNull(host.dialog());
		assertNull(host.main().taxiMovilAndroid.getViajeLocal());
		Configuracion configuracion = host.main().taxiMovilAndroid.getConfiguracion();
		// The times stay at 15 and 25, unchanged by the 02 line with empty and zero fields.
		assertEquals(15, configuracion.getTiempoAceptarViajeNormal());
		assertEquals(25, configuracion.getTiempoAceptarViajeRechazable());
		host.tap("buttonOcupado");
		// A full offer while Ocupado is dropped too, and the connection stays up, as the green
		// icon shows.
		send(OFERTA);
		assertNull(host.dialog());
		assertNull(host.main().taxiMovilAndroid.getViajeLocal());
		assertEquals(R.drawable.ic_redverde, icon("imageViewRed"));
	}
}
