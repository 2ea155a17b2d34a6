/*
 * Drives the older screens (LoginActivity, PrincipalActivity, MainActivityOld) through Host,
 * starting each with the intent and extras its callers use. It checks what each screen shows, what
 * it stores in DbLocal and what it reports to the app's LoginObservable.
 */
package ixranor.driver.android;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixranor.driver.android.login.LoginActivity;
import ixranor.driver.android.login.LoginObservable;
import ixranor.driver.android.old.MainActivityOld;
import ixranor.driver.android.plataforma.PrincipalActivity;

/** J20: the older screens, started the way their callers start them. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest extends AppTest {
	/**
	 * Each notification from the login observable, in order, as confirmed,user,password,pending
	 * action.
	 */
	List<String> heard = new ArrayList<>();

	/**
	 * Builds a new DbLocal from storage on each call, so checks see what the screen saved rather
	 * than a copy held by the test.
	 */
	DbLocal db() {
		DbLocal db = new DbLocal();
		db.load(host.app);
		return db;
	}

	void login(String user, String pass) {
		LoginObservable login = ((TSApp) host.app).getLoginObserver();
		// The observer is registered before the activity starts, so no notification from the
		// screen is missed.
		login.addObserver((o, arg) -> heard.add(login.isConfirmo() + "," + login.getUser() + "," + login.getPassword() + "," + login.getAccionPendiente()));
		// Authenticate is set to S and the pending action to viajar. The pending action comes back
		// in every notification, confirmed or not.
		host.start(new Intent(host.app, LoginActivity.class).putExtra(LoginActivity.EXTRA_LOGIN_USU, user)
				.putExtra(LoginActivity.EXTRA_LOGIN_PASS, pass).putExtra(LoginActivity.EXTRA_LOGIN_AUTENTICAR, "S")
				.putExtra(LoginActivity.EXTRA_LOGIN_ACCION_PENDIENTE, "viajar"));
	}

	/** LoginActivity shows its values, refuses one field alone, stores and tells the login. */
	@Test
	public void loginActivityConfirms() {
		login("ana", "");
		assertEquals("ana", host.text("email"));
		host.tap("buttonConfirmar");
		// With the password empty the confirm is refused, and the password field gets an error.
		assertNotNull(((TextView) host.view("password")).getError());
		host.type("password", "clave");
		host.tap("buttonConfirmar");
		assertTrue(host.stack.isEmpty());
		// There is only one notification: the refused tap sent none.
		assertEquals("[true,ana,clave,viajar]", heard.toString());
		assertEquals("ana", db().getLoginIngresado());
		assertEquals("ana", db().getLoginUltimo());
	}

	/** Back clears the entered login and tells that the login was cancelled. */
	@Test
	public void loginActivityBack() {
		DbLocal db = db();
		// A value is stored first, so finding "" afterwards shows that Back cleared it.
		db.setLoginIngresado("viejo");
		db.save(host.app);
		login("ana", "clave");
		host.back();
		assertTrue(host.stack.isEmpty());
		// On cancel, user and password come back empty and the pending action is unchanged.
		assertEquals("[false,,,viajar]", heard.toString());
		assertEquals("", db().getLoginIngresado());
	}

	/** PrincipalActivity's menu: stop finishes it; change user forgets the last login. */
	@Test
	public void principalMenu() {
		DbLocal db = db();
		db.setLoginUltimo("juan");
		db.save(host.app);
		host.start(new Intent(host.app, PrincipalActivity.class));
		// action_disconnect, confirmed with the positive button, finishes the screen and empties
		// the stored last login "juan".
		host.menu(R.id.action_disconnect);
		host.dialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.stack.isEmpty());
		assertEquals("", db().getLoginUltimo());
		host.start(new Intent(host.app, PrincipalActivity.class));
		host.menu(R.id.action_stop);
		host.dialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.stack.isEmpty());
	}

	/** MainActivityOld shows the version, opens the settings screen and closes. */
	@Test
	public void mainActivityOld() {
		host.start(new Intent(host.app, MainActivityOld.class));
		assertEquals("Versión 1.0", host.text("text"));
		host.tap("buttonConfigurar");
		assertTrue(host.front() instanceof SettingsActivity);
		host.back();
		host.tap("buttonIniciar");
		assertTrue(host.stack.isEmpty());
		// salirDeApp is static. Iniciar closes the screen and leaves it false; Salir closes the
		// screen and sets it true.
		assertFalse(MainActivityOld.salirDeApp);
		host.start(new Intent(host.app, MainActivityOld.class));
		host.tap("buttonSalir");
		assertTrue(host.stack.isEmpty());
		assertTrue(MainActivityOld.salirDeApp);
	}
}
