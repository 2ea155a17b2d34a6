/*
 * Plays Android's side for the app under Robolectric. start and open build activities into stack,
 * whose head is the screen in front, and the background flag marks an app sent home. Every action
 * (tap, type, row, dialog, gps) ends in pump, which idles the main looper and lets run carry out
 * what the app asked: start or bind the service, start activities, move to back, finish. waitFor
 * and until run the app in real time for work on other threads. newService builds one service per
 * app life, created on its first start or bind; close tears everything down and prepares the next.
 */
package ixranor.driver.android;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part, as Android does it on a device: starts the app, builds each activity it starts
 * and puts it in front, closes the ones that finish, creates the service and hands its binder to
 * the app, and plays the device (permissions, IMEI, sounds, GPS fixes, HTTP proxy). Used by the
 * Launcher and by the tests.
 */
public class Host {
	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The front activity is at the head: push adds a new screen, and pop removes it when it
	 * finishes.
	 */
	public final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	public ServiceController<TaxiMovilAndroid> service;
	/**
	 * Set once create has run on the current service, so create is never called twice; newService
	 * resets it.
	 */
	boolean serviceCreated;
	/**
	 * True while the activities stay in stack but paused and stopped, as after HOME or
	 * moveTaskToBack.
	 */
	public boolean background;
	/** What frame() draws into, kept while the screen keeps its size. */
	android.graphics.Bitmap frame;

	public Host() {
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION);
		// The device id the app reads; ConnectionTest expects it in the login line.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// Sounds say they last a minute: with a short one, a looping tone keeps the host's player busy for ever.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// A service is ready for binding before the app starts.
		newService();
	}

	/** The service the app gets when it next starts or binds it: a new one, as after the app was closed. */
	void newService() {
		service = Robolectric.buildService(TaxiMovilAndroid.class);
		serviceCreated = false;
		// Registers the new service's binder for bindService, so a bind by the app connects to it;
		// create runs later, in createService.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TaxiMovilAndroid.class),
				service.get().onBind(null));
	}

	/** Sets the settings screen's values for the centre, as the user saves them there. */
	public Host settings(String servidor, int puerto) {
		// Stored as strings, as a preference screen saves them: the port becomes its decimal text,
		// and the terminal id and key are fixed values the login line carries.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("servidor", servidor)
				.putString("puerto", String.valueOf(puerto)).putString("terminal_id", "7").putString("terminal_clave", "k7").commit();
		return this;
	}

	/** Starts the launcher activity, as the user's tap on the app's icon does: a closed app anew, one in the background comes back. */
	public Host start() {
		// A fresh start also happens when background is set but the stack is empty.
		if (!background || stack.isEmpty()) return start(new Intent(app, Main2Activity.class));
		toFront();
		pump();
		return this;
	}

	public Host start(Intent intent) {
		open(intent);
		pump();
		return this;
	}

	/** Starts the app against a centre of its own and logs in; returns the centre once it has the login line. */
	public Centre connect() throws Exception {
		Centre centre = new Centre();
		settings("127.0.0.1", centre.port()).start().login("juan", "secreto");
		if (centre.next("01,") == null) throw new AssertionError("no login line");
		return centre;
	}

	/** Waits out the splash, then signs in from the login form. */
	public Host login(String driver, String password) {
		until(() -> front() instanceof Main2Activity && view("sign_in_button") != null);
		type("email", driver);
		type("password", password);
		tap("sign_in_button");
		return this;
	}

	public Activity front() {
		return stack.isEmpty() ? null : stack.peek().get();
	}

	/** Whether a screen of the app is in front: the app is neither closed nor in the background. */
	public boolean inFront() {
		return !stack.isEmpty() && !background;
	}

	public Main2Activity main() {
		return Main2Activity.main2Activity;
	}

	@SuppressWarnings("unchecked")
	void open(Intent intent) {
		// An intent for the home screen sends the app to the background instead of opening
		// anything.
		if (intent.hasCategory(Intent.CATEGORY_HOME)) {
			toBackground("HOME");
			return;
		}
		String name = intent.getComponent().getClassName();
		// SINGLE_TOP aimed at the activity already in front delivers the intent through newIntent,
		// with no new instance.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && front() != null
				&& front().getClass().getName().equals(name)) {
			stack.peek().newIntent(intent);
			toFront();
			return;
		}
		try {
			// As on a device: the one in front pauses, the new one comes up, then the old one stops.
			ActivityController<? extends Activity> below = inFront() ? stack.peek().pause() : null;
			// From here the new activity is in front, even if the app was in the background.
			background = false;
			// setup takes the new activity through create, start and resume.
			stack.push(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup());
			if (below != null) below.stop();
		} catch (ClassNotFoundException e) {
			// The class named in the intent must exist; otherwise the call fails with that class
			// name.
			throw new IllegalArgumentException(name);
		}
	}

	void toBackground(String why) {
		// Does nothing when the app is closed or already in the background.
		if (!inFront()) return;
		stack.peek().pause().stop();
		background = true;
		System.out.println("HOST| la app pasa a segundo plano (" + why + ")");
	}

	void toFront() {
		if (stack.isEmpty() || !background) return;
		// Coming back from the background goes through restart and resume, as a stopped activity
		// does.
		stack.peek().restart().resume();
		background = false;
	}

	/** Runs what is due, then plays the frames of what the action set sliding (the drawer that a row tap closes) to its end, as a device does right after a tap. */
	public void pump() {
		run();
		// Bounded to 40 frames of 16 ms, about 640 ms. The loop ends at once when nothing is on
		// screen or the next task is more than a frame away, so a timer 5 s ahead is never run
		// early, while a drawer slide due in 16 ms is drawn and advanced.
		for (int i = 0; i < 40 && frame() != null; i++) {
			// A next time of 0 is taken as nothing scheduled.
			long next = shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis();
			if (next == 0 || next > android.os.SystemClock.uptimeMillis() + 16) return;
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
			run();
		}
	}

	/** Runs what is due on the main looper and does the host's part for what the app asked. */
	void run() {
		// At most 100 rounds, because each round may bring new requests, such as an activity that
		// starts another; the loop ends at the first round with nothing to do.
		for (int round = 0; round < 100; round++) {
			shadowOf(getMainLooper()).idle();
			boolean acted = false;
			Intent intent;
			// A started service is created first and then given its intent through onStartCommand,
			// with the round number as start id.
			if ((intent = shadowOf(app).getNextStartedService()) != null) {
				acted = true;
				createService();
				service.withIntent(intent).startCommand(0, round);
				// startForeground is recorded as one more start: not the app's.
				shadowOf(app).clearStartedServices();
			}
			// A bind only needs the service created, since the binder was registered in
			// newService.
			if (!shadowOf(app).getBoundServiceConnections().isEmpty()) createService();
			// All activity starts queued this round are opened in order, so the last one ends up
			// in front.
			while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
				acted = true;
				open(intent);
			}
			if (!stack.isEmpty() && shadowOf(front()).isTaskMovedToBack()) {
				acted = true;
				// Resetting the shadow's flag lets a later moveTaskToBack be seen again.
				org.robolectric.util.ReflectionHelpers.setField(shadowOf(front()), "isTaskMovedToBack", false);
				toBackground("moveTaskToBack");
			}
			if (!stack.isEmpty() && front().isFinishing()) {
				acted = true;
				// The finishing activity pauses before the one below resumes, and stops and is
				// destroyed after it, the order a device uses.
				ActivityController<? extends Activity> closing = stack.pop().pause();
				// Nothing resumes when the stack is now empty or the app is in the background.
				if (inFront()) stack.peek().restart().resume();
				closing.stop().destroy();
			}
			if (!acted) return;
		}
	}

	void createService() {
		// create runs at most once per service object.
		if (!serviceCreated) service.create();
		serviceCreated = true;
	}

	/** Lets the app run that long in real time, idling the main looper in step. */
	public void waitFor(long millis) {
		// Follows the wall clock: each 20 ms sleep advances the looper by the time that really
		// passed, so a sleep that lasted 23 ms advances it 23 ms. This keeps looper tasks in step
		// with the app's threads.
		long last = System.currentTimeMillis(), end = last + millis;
		while (last < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early.
				return;
			}
			long now = System.currentTimeMillis();
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			run();
			// Drawing at each step moves animations on, as a device frame would.
			frame();
		}
	}

	/** Draws the front screen, as the device does each frame: what scrolls or slides (the drawer) moves on. Returns the frame, or null with nothing on screen. */
	android.graphics.Bitmap frame() {
		// Returns null while the app is not in front or its window has not been laid out (width
		// 0).
		if (!inFront()) return null;
		View decor = front().getWindow().getDecorView();
		if (decor.getWidth() == 0) return null;
		// The bitmap is reallocated only when the screen's size changes.
		if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight())
			frame = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(frame));
		return frame;
	}

	/** Waits up to 20 s for the condition, running the app meanwhile. */
	public boolean until(java.util.function.BooleanSupplier condition) {
		// The condition is checked before any wait, so one already true returns at once. Otherwise
		// it is checked after every 20 ms of running until the 20 s deadline, and then false is
		// returned for the caller to assert.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			waitFor(20);
		}
		return true;
	}

	/** The view with that id name (platform ids as android:list) in the dialog on screen, else in front. */
	public View view(String id) {
		if (!inFront()) throw new IllegalStateException("ninguna pantalla de la app al frente");
		// Ids are matched by entry name, so "android:list" and "list" find the same view.
		id = id.replace("android:", "");
		Dialog dialog = dialog();
		View found = null;
		// A view in the dialog wins over one with the same name behind it.
		if (dialog != null) found = find(dialog.getWindow().getDecorView(), id);
		return found != null ? found : find(front().getWindow().getDecorView(), id);
	}

	static View find(View root, String id) {
		// getId() > 0 skips views with no id, whose entry name cannot be looked up.
		if (root.getId() > 0 && id.equals(root.getResources().getResourceEntryName(root.getId()))) return root;
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			// The first pass returns the first match that is shown; the second falls back to a
			// hidden one, so a name used in several places resolves to the visible view.
			for (int i = 0; i < group.getChildCount(); i++) {
				View v = find(group.getChildAt(i), id);
				if (v != null && v.isShown()) return v;
			}
			for (int i = 0; i < group.getChildCount(); i++) {
				View v = find(group.getChildAt(i), id);
				if (v != null) return v;
			}
		}
		return null;
	}

	public String text(String id) {
		return ((TextView) view(id)).getText().toString();
	}

	public void tap(String id) {
		// pressable throws instead of clicking when a finger could not reach the view, so the test
		// fails at that point.
		pressable(view(id), id).performClick();
		pump();
	}

	/** The view, if a finger can press it: shown, enabled, and in the dialog when one is on screen. */
	View pressable(View v, String name) {
		// The first failing check gives the reason: absent, not shown, disabled, or outside the
		// dialog that is on screen.
		String why = v == null ? "no está" : !v.isShown() ? "no se ve" : !v.isEnabled() ? "deshabilitado"
				: dialog() != null && v.getRootView() != dialog().getWindow().getDecorView() ? "detrás del diálogo" : null;
		if (why != null) throw new IllegalStateException(name + ": " + why);
		return v;
	}

	/**
	 * Sets the text directly, with no key events, then lets the app react.
	 */
	public void type(String id, String text) {
		((TextView) view(id)).setText(text);
		pump();
	}

	public void row(String id, int n) {
		ListView list = (ListView) pressable(view(id), id);
		// Rows past the end or disabled in the adapter are refused; MyNavigationDrawerFragment's
		// listener would ignore disabled rows anyway.
		if (n >= list.getCount() || !list.getAdapter().isEnabled(n)) throw new IllegalStateException(id + " fila " + n + ": deshabilitada o no está");
		// A fresh row view from the adapter is passed as the clicked view;
		// MyNavigationDrawerFragment's listener uses only the position.
		list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getItemIdAtPosition(n));
		pump();
	}

	/** The last dialog still on screen, or null. */
	public Dialog dialog() {
		Dialog shown = null;
		// Later entries of the shown list win, so a dialog opened over another is the one
		// returned; dismissed ones are skipped.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) shown = d;
		}
		return shown;
	}

	public void dialog(int which) {
		if (dialog() == null) throw new IllegalStateException("ningún diálogo en pantalla");
		// The button constants are -1, -2 and -3, so -which - 1 gives index 0, 1 or 2 of the name
		// used in the error.
		pressable(((AlertDialog) dialog()).getButton(which), "dialog " + new String[] { "positive", "negative", "neutral" }[-which - 1]).performClick();
		pump();
	}

	/** Opens the side drawer, as the swipe from the screen's edge does. */
	public void drawer() {
		((android.support.v4.widget.DrawerLayout) pressable(view("drawer_layout"), "drawer_layout"))
				.openDrawer(android.view.Gravity.START, false);
		// openDrawer with false skips the slide, and the 50 ms lets the app react to the open
		// drawer.
		waitFor(50);
	}

	public void menu(int id) {
		// Clicks the item through the activity's shadow, as a choice in the options menu would.
		shadowOf(front()).clickMenuItem(id);
		pump();
	}

	public void back() {
		front().onBackPressed();
		pump();
	}

	/** One fix from the device's GPS, speed in km/h. */
	public void gps(double lat, double lon, float speed) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// Location speed is in m/s: 40 km/h becomes 11.11 m/s, which GPSAndroid turns back into
		// 40.
		location.setSpeed(speed / 3.6f);
		location.setAccuracy(5);
		// Stamped with the current wall and elapsed clocks, as a new position.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		// Delivered to the listeners registered with the LocationManager; GPSAndroid gets it on
		// the main looper, which pump then runs.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		pump();
	}

	/** The device's network setting: HTTP goes through this proxy. */
	public static void proxy(String host, String port) {
		// These are Java's standard HTTP proxy properties, applied to connections opened after
		// this call.
		System.setProperty("http.proxyHost", host);
		System.setProperty("http.proxyPort", port);
	}

	/** Prints the front screen: each shown view, and the dialog on screen. */
	public void screen(PrintWriter out) {
		if (!inFront()) {
			// The output tells a closed app apart from one in the background.
			out.println("SCREEN| ninguna pantalla de la app al frente: la app está " + (background ? "en segundo plano" : "cerrada"));
			out.flush();
			return;
		}
		print(front().getWindow().getDecorView(), out);
		out.println("SCREEN| pantalla siempre activa (FLAG_KEEP_SCREEN_ON): "
				+ ((front().getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0 ? "sí" : "no"));
		Dialog dialog = dialog();
		if (dialog != null) {
			out.println("SCREEN| dialog:");
			print(dialog.getWindow().getDecorView(), out);
		}
		out.flush();
	}

	void print(View v, PrintWriter out) {
		// Hidden views and everything under them are skipped.
		if (!v.isShown()) return;
		// Only views with an id or text get a line, but their children are printed either way.
		if (v.getId() > 0 || v instanceof TextView) {
			String name = v.getId() > 0 ? resourceName(v) : "-";
			StringBuilder line = new StringBuilder("SCREEN| ").append(name).append(" ").append(v.getClass().getSimpleName());
			if (v instanceof TextView) line.append(" \"").append(((TextView) v).getText().toString().replace("\n", "\\n")).append("\"");
			if (!v.isEnabled()) line.append(" disabled");
			if (v instanceof Checkable && ((Checkable) v).isChecked()) line.append(" checked");
			if (v instanceof TextView && ((TextView) v).getError() != null) line.append(" error=\"").append(((TextView) v).getError()).append("\"");
			android.graphics.drawable.Drawable image = v instanceof android.widget.ImageView ? ((android.widget.ImageView) v).getDrawable() : null;
			// A BitmapDrawable without a bitmap (a map that could not load) has no resource to ask for.
			if (image != null && !(image instanceof android.graphics.drawable.BitmapDrawable && ((android.graphics.drawable.BitmapDrawable) image).getBitmap() == null)) {
				int res = shadowOf(image).getCreatedFromResId();
				// Drawables not built from a resource report 0 and get no src.
				if (res > 0) line.append(" src=").append(v.getResources().getResourceEntryName(res));
			}
			if (v instanceof android.widget.ImageView && v.getTag() != null) line.append(" tag=").append(v.getTag());
			out.println(line);
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), out);
		}
	}

	static String resourceName(View v) {
		try {
			// App ids print bare, and platform ids as android:name.
			return v.getResources().getResourceName(v.getId()).replace("ixranor.driver.android:id/", "").replace(":id/", ":");
		} catch (Exception e) {
			// Ids not found in the resources print as a number.
			return "#" + v.getId();
		}
	}

	/** Closes the app: destroys its activities, which stops the service, then the service. */
	public void close() {
		background = false;
		// Finishes from the front one at a time, letting run pop each one and resume the next,
		// until one activity remains.
		while (stack.size() > 1) {
			front().finish();
			pump();
		}
		// The last activity is taken down by hand, unless finishing already destroyed it.
		if (!stack.isEmpty() && !front().isDestroyed()) stack.pop().pause().stop().destroy();
		stack.clear();
		// Without idling: what the app posted before it stopped has no screen left to update.
		if (serviceCreated) service.get().onDestroy();
		// The next start gets a new, uncreated service.
		newService();
	}

	/** A dispatch centre on 127.0.0.1: records the lines the app sends and sends it lines. */
	public static class Centre implements AutoCloseable {
		public final ServerSocket server;
		public final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		volatile Socket socket;

		public Centre() throws Exception {
			// Port 0 picks a free port; the backlog is 5, and only loopback connections are
			// accepted.
			server = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
			Thread t = new Thread(() -> {
				try {
					// Connections are served one after another, so after the app reconnects, send
					// writes to the latest socket.
					while (true) {
						Socket s = server.accept();
						socket = s;
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
						// Lines arrive without their line ends, and CLOSED marks that the app
						// closed the connection.
						for (String line; (line = in.readLine()) != null;) lines.add(line);
						lines.add("CLOSED");
					}
				} catch (Exception e) {
					// closed
				}
			});
			// A daemon thread does not keep the JVM running after the tests.
			t.setDaemon(true);
			t.start();
		}

		public int port() {
			return server.getLocalPort();
		}

		/** The next line the app sends that starts with the prefix, waiting up to 20 s. */
		public String next(String prefix) throws InterruptedException {
			return next(line -> line.startsWith(prefix));
		}

		/** The next event (10,0,...) whose field n is the value. */
		public String event(int n, String value) throws InterruptedException {
			// Fields are split on commas and counted from 0, where field 0 is the leading 10.
			return next(line -> line.startsWith("10,0,") && line.split(",")[n].equals(value));
		}

		public String next(java.util.function.Predicate<String> wanted) throws InterruptedException {
			long end = System.currentTimeMillis() + 20000;
			// Lines that do not match are taken off the queue and lost, so a later call sees only
			// what came after. Each poll waits only for the time left, and null comes back when
			// the 20 s run out.
			for (String line; (line = lines.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
				if (wanted.test(line)) return line;
			}
			return null;
		}

		public void send(String line) throws Exception {
			// Each line is sent ending in CR LF.
			socket.getOutputStream().write((line + "\r\n").getBytes());
			socket.getOutputStream().flush();
		}

		@Override
		public void close() throws Exception {
			// Closing the server ends the accept loop, and closing the socket ends the app's
			// connection.
			server.close();
			if (socket != null) socket.close();
		}
	}
}
