/*
 * Checks the app's GPS handling. Positions injected through Host.gps reach GPSAndroid and change
 * the state and the icon's tag, and a long gap without positions brings both back. A standalone
 * GPS object switched to the emulator type produces positions by itself.
 */
package ixranor.driver.android;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J13: the device's GPS through GPSAndroid, and GPSEmulator's recorded track. */
@RunWith(RobolectricTestRunner.class)
public class GpsTest extends AppTest {

	String icon() {
		return String.valueOf(host.view("imageViewGps").getTag());
	}

	/** A fix makes GPS CONECTADO with its latitude and the icon green; 12 s without one drop it. */
	@Test
	public void deviceFixesAndTheirLoss() {
		// No centre is opened: only a logged-in app with its GPS started is needed.
		host.settings("127.0.0.1", 9).start().login("juan", "secreto");
		assertTrue(host.until(() -> "AMARILLO".equals(icon())));
		assertEquals("INICIALIZANDO", host.main().taxiMovilAndroid.gps.getEstado());
		host.gps(-34.9, -56.19, 40);
		assertTrue(host.until(() -> "VERDE".equals(icon())));
		GPS gps = host.main().taxiMovilAndroid.gps;
		assertEquals("CONECTADO", gps.getEstado());
		assertEquals(-34.9, gps.getLatitud(), 0);
		// 40 km/h goes in as 11.11 m/s, and GPSAndroid rounds 39.996 back to 40.
		assertEquals(40, gps.getPosicion().getSpeed());
		// After 9 s the last position is still held; until then allows up to 20 s more for it to
		// be dropped.
		host.waitFor(9000);
		assertEquals(-34.9, gps.getLatitud(), 0);
		assertTrue(host.until(() -> gps.getPosicion() == null));
		assertTrue(host.until(() -> "AMARILLO".equals(icon())));
	}

	/** The emulator type plays the recorded track, also when set after the GPS started without a type. */
	@Test
	public void emulatorPlaysItsTrack() {
		GPS gps = new GPS("", 0);
		// Started with no type, then switched to the emulator type after 1.5 s.
		gps.inicializar();
		host.waitFor(1500);
		gps.setTipoDeGPS("EMULADORGPS_MEMORIA");
		assertTrue(host.until(() -> gps.getLatitud() != 0));
		assertEquals(-34.9, gps.getLatitud(), 0.1);
		gps.detener();
	}
}
