/*
 * Plays user journeys on the app's main screens through Host, starting from the launcher activity.
 * It covers splash to Main2Activity, the drawer rows, the tabs, the profile form, settings,
 * changing driver and leaving. Tests that need the centre take a Host.Centre from host.connect or
 * create one before start, and read the app's lines with next(prefix). Steps that wait on the app
 * use host.until, whose boolean result is asserted.
 */
package ixranor.driver.android;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixranor.driver.android.utils.SplashActivity;

/** The jobs on the app's own screens: J1 and J15 to J19, from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	/** J1: the splash shows and closes itself; the login form and the drawer's rows show. */
	@Test
	public void startShowsSplashThenLoginForm() {
		host.start();
		assertTrue(host.front() instanceof SplashActivity);
		// The splash closes by itself, so the test waits for Main2Activity instead of acting.
		assertTrue(host.until(() -> host.front() instanceof Main2Activity));
		assertTrue(host.view("sign_in_button").isShown());
		assertFalse(host.view("button_create_account").isShown());
		ListView rows = (ListView) host.view("list");
		// The drawer has four rows. Row 1, Cambiar de conductor, is disabled at this point and row
		// 2 is enabled.
		assertEquals(4, rows.getCount());
		assertEquals("Cambiar de conductor", rows.getAdapter().getItem(1));
		assertFalse(rows.getAdapter().isEnabled(1));
		assertTrue(rows.getAdapter().isEnabled(2));
	}

	/** The drawer: an enabled row closes it and calls the activity back. */
	@Test
	public void drawerRowClosesTheDrawer() {
		host.start().until(() -> host.front() instanceof Main2Activity);
		host.drawer();
		assertTrue(host.view("list").isShown());
		host.row("list", 2);
		assertTrue(host.until(() -> !host.view("list").isShown()));
		// Row 2 is the settings row (see settings), so once the drawer has closed its confirmation
		// dialog is open.
		assertNotNull(host.dialog());
	}

	/** J15: each tab button shows its panel, hides the others and is disabled while in front. */
	@Test
	public void tabs() throws Exception {
		centre = host.connect();
		// After this line from the centre, the map tab button shows.
		centre.send("02,15,25,120000,80,12000,S");
		assertTrue(host.until(() -> host.view("toggleButtonTabMapa").isShown()));
		String[] buttons = { "toggleButtonTabEstado", "toggleButtonTabViaje", "toggleButtonTabMapa", "toggleButtonTabMas" };
		// Taps from the last tab to the first. Panel "tabN" belongs to the button at index N, and
		// only the tapped button is disabled.
		for (int tab = 3; tab >= 0; tab--) {
			host.tap(buttons[tab]);
			for (int other = 0; other < 4; other++) {
				assertEquals(tab == other ? View.VISIBLE : View.GONE, host.view("tab" + other).getVisibility());
				assertEquals(tab != other, host.view(buttons[other]).isEnabled());
			}
		}
	}

	/** J16: the profile form shows each field's error, then saves with a progress dialog. */
	@Test
	public void profile() {
		host.start().until(() -> host.front() instanceof Main2Activity);
		host.drawer();
		host.row("list", 0);
		assertTrue(host.front() instanceof ProfileActivity);
		host.tap("profile_save");
		// An empty save flags all four fields, the phone prefix with its own message, and moves
		// focus to the name field.
		String required = host.app.getString(R.string.error_field_required);
		assertEquals(required, ((TextView) host.view("profile_name")).getError());
		assertEquals(required, ((TextView) host.view("profile_email")).getError());
		assertEquals(required, ((TextView) host.view("profile_phone")).getError());
		assertEquals(host.app.getString(R.string.error_phone_pref_null), ((TextView) host.view("profile_phone_pref")).getError());
		assertTrue(host.view("profile_name").isFocused());
		host.type("profile_name", "Juan");
		host.type("profile_email", "juan.example");
		host.type("profile_phone_pref", "598");
		host.type("profile_phone", "99123456");
		host.tap("profile_save");
		// An address without @ is refused as invalid.
		assertEquals(host.app.getString(R.string.error_invalid_email), ((TextView) host.view("profile_email")).getError());
		host.type("profile_email", "juan@example.com");
		host.view("profile_save").performClick();
		// A valid form opens a progress dialog, which then goes away by itself.
		assertTrue(host.dialog() instanceof android.app.ProgressDialog);
		assertTrue(host.until(() -> host.dialog() == null));
	}

	/** J17: the settings screen's values are what the next login connects with. */
	@Test
	public void settings() throws Exception {
		// The centre is created before start so that its port can be typed into the settings.
		centre = new Host.Centre();
		host.start().until(() -> host.front() instanceof Main2Activity);
		// The screen is kept on at first; row 4 of the settings list turns that off, as the last
		// check shows.
		assertTrue((host.front().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		host.drawer();
		host.row("list", 2);
		assertEquals(host.app.getString(R.string.text_msg_confirma_ir_a_config), host.text("textViewMessage"));
		host.dialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.front() instanceof SettingsActivity);
		String[] values = { "9", "clave9", "127.0.0.1", String.valueOf(centre.port()) };
		for (int row = 0; row < 4; row++) {
			host.row("list", row);
			host.type("edit", values[row]);
			host.dialog(DialogInterface.BUTTON_POSITIVE);
		}
		host.row("list", 4);
		host.back();
		host.login("juan", "secreto");
		// The next login line carries 9 and clave9 as its third and fourth fields, so the stored
		// values reached the connection.
		assertTrue(centre.next("01,").startsWith("01,0,9,clave9,"));
		assertEquals(0, host.front().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/** J18: changing driver stops the service, forgets the login and shows the login form. */
	@Test
	public void changeDriver() throws Exception {
		centre = host.connect();
		host.drawer();
		// Row 1 is enabled now that the app is connected. Choosing it makes the centre see the
		// connection close and stops the service.
		host.row("list", 1);
		assertEquals("CLOSED", centre.next("CLOSED"));
		assertTrue(host.view("sign_in_button").isShown());
		assertEquals("", host.text("fragment_base_my_navigation_drawer_usunom"));
		assertFalse(TaxiMovilAndroid.isRunning());
		DbLocal db = new DbLocal();
		db.load(host.app);
		// Both the last login and the entered login are emptied.
		assertEquals("", db.getLoginUltimo());
		assertEquals("", db.getLoginIngresado());
	}

	/** J19: Salir and Back send the app to the background, the icon brings it back, closing it stops the service. */
	@Test
	public void leave() throws Exception {
		centre = host.connect();
		host.drawer();
		// Row 3 is Salir: it sends the app to the background, and start brings it forward again.
		host.row("list", 3);
		assertTrue(host.background);
		host.start();
		assertFalse(host.background);
		host.back();
		assertTrue(host.background);
		// Back also sends the app to the background but doesn't finish the front screen, so after
		// start the logged-in user is still shown.
		assertFalse(host.front().isFinishing());
		host.start();
		assertTrue(host.view("textViewPrincipalUser").isShown());
		// Only closing the app ends the connection and stops the service.
		host.close();
		assertEquals("CLOSED", centre.next("CLOSED"));
		assertFalse(TaxiMovilAndroid.isRunning());
	}
}
