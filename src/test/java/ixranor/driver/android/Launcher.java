/*
 * Runs the app under Robolectric in a single test and replays a script of user actions on it
 * through Host. run starts the launcher screen and passes each script line to command. command
 * splits the line into a verb and up to two arguments and calls the matching Host method. The app
 * is closed at the end. A failing line is reported and skipped, so one bad step doesn't stop the
 * rest. shot paints the open dialog, centred, over the front screen's bitmap and saves it as a
 * PNG.
 */
package ixranor.driver.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host (Robolectric) and plays the user's finger from a script, one command
 * a line: mvn -q test -Dtest=Launcher -Dscript=FILE. The commands are listed in the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	/**
	 * Autoflush is on, so each report is printed at once rather than held in a buffer.
	 */
	final PrintWriter out = new PrintWriter(System.out, true);
	final Host host = new Host();

	@Test
	public void run() throws Exception {
		host.start();
		String script = System.getProperty("script");
		if (script != null) {
			for (String line : Files.readAllLines(Paths.get(script))) {
				line = line.trim();
				// Blank lines and lines starting with # are script comments and are neither echoed
				// nor run.
				if (line.isEmpty() || line.startsWith("#")) continue;
				out.println("HOST> " + line);
				try {
					// The line is split into at most three parts: "type email ana lopez" gives
					// {type, email, ana lopez}, so the last argument may contain spaces.
					command(line.split("\\s+", 3));
				} catch (Exception | AssertionError e) {
					// AssertionError is caught too, so a failed check inside Host only marks this
					// line and the script goes on.
					out.println("HOST! no se pudo: " + line + " (" + e + ")");
				}
			}
		}
		host.close();
	}

	void command(String[] c) throws Exception {
		switch (c[0]) {
		case "tap": host.tap(c[1]); break;
		case "type": host.type(c[1], c.length > 2 ? c[2] : ""); break;
		case "row": host.row(c[1], Integer.parseInt(c[2])); break;
		case "dialog":
			// Any word other than positive or negative presses the neutral button.
			host.dialog(c[1].equals("positive") ? DialogInterface.BUTTON_POSITIVE
					: c[1].equals("negative") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL);
			break;
		case "menu": host.menu(id(c[1])); break;
		case "back": host.back(); break;
		case "drawer": host.drawer(); break;
		case "close": host.close(); break;
		case "start":
			if (c.length == 1) {
				host.start();
				break;
			}
			// A class name starting with a dot is relative to the app's package: ".Main2Activity"
			// becomes the package name followed by ".Main2Activity".
			Intent intent = new Intent().setClassName(host.app, c[1].startsWith(".") ? host.app.getPackageName() + c[1] : c[1]);
			// The third part holds extras as key=value words split on whitespace, each stored as a
			// string. The value is everything after the first =, so "a=b=c" puts "b=c" under a. A
			// word with no = throws, and the line is reported as failed.
			for (String extra : c.length > 2 ? c[2].split("\\s+") : new String[0])
				intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
			host.start(intent);
			break;
		case "gps":
			// The form is "gps LAT LON [N]": the third number is optional and is passed as 0 when
			// missing.
			String[] rest = c[2].split("\\s+");
			host.gps(Double.parseDouble(c[1]), Double.parseDouble(rest[0]), rest.length > 1 ? Float.parseFloat(rest[1]) : 0);
			break;
		case "proxy": Host.proxy(c[1].split(":")[0], c[1].split(":")[1]); break;
		// Takes seconds, fractions allowed: "wait 1.5" waits 1500 ms.
		case "wait": host.waitFor((long) (Double.parseDouble(c[1]) * 1000)); break;
		case "screen": host.screen(out); break;
		case "shot": shot(c[1]); break;
		default: throw new IllegalArgumentException("orden desconocida");
		}
	}

	/**
	 * Resolves an id name to its resource number. "android:NAME" looks among the platform's ids,
	 * any other name among the app's own. getIdentifier gives 0 for an unknown name, which is
	 * turned into an error here rather than passed on.
	 */
	int id(String name) {
		boolean platform = name.startsWith("android:");
		int id = host.app.getResources().getIdentifier(name.replace("android:", ""), "id",
				platform ? "android" : host.app.getPackageName());
		if (id == 0) throw new IllegalArgumentException("id desconocido " + name);
		return id;
	}

	/** A PNG of the front screen, with the dialog on screen drawn over it. */
	void shot(String file) throws Exception {
		Bitmap bitmap = host.frame();
		if (bitmap == null) throw new IllegalStateException("ninguna pantalla de la app al frente");
		View decor = host.front().getWindow().getDecorView();
		Canvas canvas = new Canvas(bitmap);
		Dialog dialog = host.dialog();
		if (dialog != null) {
			View d = dialog.getWindow().getDecorView();
			// Centres the dialog: a 1080x1920 screen and a 900x600 dialog shift the canvas by (90,
			// 660) before drawing. The dialog is painted into the bitmap returned by host.frame(),
			// so that bitmap itself is changed.
			canvas.translate((decor.getWidth() - d.getWidth()) / 2f, (decor.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		try (FileOutputStream png = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		out.println("HOST| " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
	}
}
