/*
 * Runs screenless checks on the geo, string, hash and socket helpers, the trip state rules, the
 * settings defaults, and the order and end markers of queued messages sent to the centre. The
 * socket checks pair a client socket and a server socket on loopback in one process. The last test
 * plays the centre itself with a ServerSocket that ConexionCPD reaches through the stored
 * settings.
 */
package ixranor.driver.android;

import static org.junit.Assert.*;

import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ixranor.driver.android.geo.Coordinates;
import ixranor.driver.android.geo.geoVarios;
import ixranor.driver.android.utils.AppUtils;
import ixranor.driver.android.utils.NetReader;
import ixranor.driver.android.utils.NetWriter;
import ixranor.driver.android.utils.myString;

/** J21's library calls and the rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/** J21: geoVarios, myString, AppUtils, NetWriter and NetReader give their documented results. */
	@Test
	public void libraryCalls() throws Exception {
		// Latitude and longitude go to X and Y and back, and the round trip must land within 1e-6
		// degrees.
		double x = geoVarios.Latitud_a_X(-34.9011), y = geoVarios.Longitud_a_Y(-56.1645);
		assertEquals(-34.9011, geoVarios.X_a_Latitud(x), 1e-6);
		assertEquals(-56.1645, geoVarios.Y_a_Longitud(y), 1e-6);
		// stringToArray returns 50 slots for "a,,b": it fills "a", "" and "b", keeps the empty
		// field between the commas, and leaves the rest null.
		String[] campos = myString.stringToArray("a,,b");
		assertEquals(50, campos.length);
		assertArrayEquals(new String[] { "a", "", "b", null }, java.util.Arrays.copyOf(campos, 4));
		// split also keeps the empty field.
		assertArrayEquals(new String[] { "a", "", "b" }, myString.split("a;;b", ";"));
		assertTrue(myString.stringToBool("1"));
		assertFalse(myString.stringToBool("0"));
		// Only "1" and "0" are tried as valid input; other text such as "si" throws.
		assertThrows(IllegalArgumentException.class, () -> myString.stringToBool("si"));
		// The standard MD5 digest of "abc", written as 32 lowercase hex digits.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", AppUtils.string_to_md5("abc"));
		// Port 0 takes any free loopback port. The client connects before accept, and accept then
		// returns that connection from the backlog of 1.
		try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
				Socket client = new Socket("127.0.0.1", server.getLocalPort()); Socket peer = server.accept()) {
			new NetWriter(client).putLine("02,15");
			// Two NetWriters share one socket and send an empty line. The reader returns the lines
			// in order, with the empty one as "".
			new NetWriter(client).putLine("");
			// Bytes with no line end are followed by close, so the reader gives EOF rather than
			// "sin fin" as a line.
			client.getOutputStream().write("sin fin".getBytes());
			client.close();
			NetReader reader = new NetReader(peer);
			assertEquals("02,15", reader.getLine());
			assertEquals("", reader.getLine());
			assertEquals(NetReader.EOF, reader.getLine());
		}
	}

	/** Lines written through one NetWriter from two threads at once each come out whole. */
	@Test
	public void linesFromTwoThreadsStayWhole() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
				Socket client = new Socket("127.0.0.1", server.getLocalPort()); Socket peer = server.accept()) {
			// Two threads each write 500 lines through one writer. Each of the 1000 lines read
			// must match a whole line, so neither thread's bytes may break into the other's line.
			// Reading runs while the threads write, and join waits for both after the last line.
			NetWriter writer = new NetWriter(client);
			Thread[] hilos = new Thread[2];
			for (int i = 0; i < 2; i++) {
				final String linea = i + ",0,linea";
				hilos[i] = new Thread(() -> {
					try {
						for (int n = 0; n < 500; n++)
							writer.putLine(linea);
					} catch (java.io.IOException e) {
						throw new RuntimeException(e);
					}
				});
				hilos[i].start();
			}
			NetReader reader = new NetReader(peer);
			for (int n = 0; n < 1000; n++)
				assertTrue(reader.getLine().matches("[01],0,linea"));
			for (Thread hilo : hilos)
				hilo.join();
		}
	}

	/** The distance between two points, one degree of a meridian apart. */
	@Test
	public void coordinatesDistance() {
		// The expected value matches a sphere of radius 6371 km: 6371000 × π / 180 ≈ 111195 m,
		// checked within 1 m. Equal points must give exactly 0.
		assertEquals(111195, new Coordinates(-34, -56).distance(new Coordinates(-35, -56)), 1);
		assertEquals(0, new Coordinates(-34.9, -56.19).distance(new Coordinates(-34.9, -56.19)), 0);
	}

	/** A trip's current id and text follow its state. */
	@Test
	public void tripStates() {
		ViajeLocal viaje = new ViajeLocal();
		viaje.setViaId(7);
		String estados = "OARCNIMFG", textos = "";
		for (char estado : estados.toCharArray()) {
			viaje.setViaEstLoc(estado);
			textos += viaje.getTextoViaEstLoc() + ":" + viaje.getViaIdVigente() + " ";
		}
		assertEquals("Ofrecido:7 Enviando...:7 Rechazado:0 Cancelado:0 Caduco:0 Iniciado:7 Confirmado:7 Finalizado:0 Ignorado:0 ", textos);
	}

	/** Empty terminal id and port in the settings fall back to the defaults. */
	@Test
	public void emptySettingsFallBack() {
		// Stores empty strings rather than leaving the keys missing. Empty terminal id and port
		// read as 0 and 2002; with no server stored it falls back to cpd-server.example; the
		// keep-screen flag reads false.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("terminal_id", "")
				.putString("puerto", "").putBoolean("pantalla_siempre_activa", false).commit();
		Configuracion configuracion = new Configuracion(RuntimeEnvironment.getApplication());
		configuracion.almacenamientoToConfiguracion();
		assertEquals(0, configuracion.getIdTerminal());
		assertEquals(2002, configuracion.getThePort());
		assertEquals("cpd-server.example", configuracion.getTheMc());
		assertFalse(configuracion.isPantallaSiempreActiva());
	}

	/** Queued messages go after the login line, and later ones in the order queued: each ends ,N but the last, which ends ,S. */
	@Test
	public void queueMarksTheLastMessage() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			// The stored server and port point the connection at this test's socket.
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("servidor", "127.0.0.1")
					.putString("puerto", String.valueOf(server.getLocalPort())).commit();
			Configuracion configuracion = new Configuracion(RuntimeEnvironment.getApplication());
			configuracion.almacenamientoToConfiguracion();
			ConexionCPD conexion = new ConexionCPD(configuracion, "juan", "clave");
			// The callbacks do nothing, so the connection runs without the service.
			conexion.setTaxiMovilAndroid(new TaxiMovilAndroid() {
				void conectadoConCPD() {
				}

				void desconectadoConCPD() {
				}
			});
			// Both messages are queued before start and go out after the login line once
			// connected.
			conexion.agregarMensaje("10,0,a");
			conexion.agregarMensaje("10,0,b");
			conexion.start();
			try (Socket s = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				// The login line ends ,N because queued messages follow it, and b ends ,S as the
				// last in the queue.
				assertTrue(in.readLine().matches("01,0,0,0,.*,juan,clave,N"));
				assertEquals("10,0,a,N", in.readLine());
				assertEquals("10,0,b,S", in.readLine());
				for (int i = 0; i < 300; i++)
					conexion.agregarMensaje("10,0," + i);
				conexion.enviarMensaje2();
				for (int i = 0; i < 300; i++)
					assertEquals("10,0," + i + (i < 299 ? ",N" : ",S"), in.readLine());
				// detenElHilo is called, then interrupt. The socket closes when this block ends,
				// and join waits up to 5 s for the thread to finish.
				conexion.detenElHilo();
				conexion.interrupt();
			}
			conexion.join(5000);
			assertFalse(conexion.isAlive());
		}
	}
}
