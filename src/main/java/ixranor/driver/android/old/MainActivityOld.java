/*
 * Shows a start screen with the app version and buttons to open settings, close this screen, or
 * quit. Quitting sets the static salirDeApp flag, which onCreate resets, for other screens to
 * check.
 */
package ixranor.driver.android.old;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import ixranor.driver.android.Configuracion;
import ixranor.driver.android.R;
import ixranor.driver.android.SettingsActivity;

public class MainActivityOld extends Activity {

	/**
	 * Static, so it is shared by all code in the process; reset to false each time this screen is
	 * created.
	 */
	public static Boolean salirDeApp = false;	// Si es true cierro toda la aplicacion.

	private Boolean salir = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		salirDeApp = false;

		setContentView(R.layout.old_activity_main);

		Configuracion configuracion = new Configuracion( this );

		TextView tv = (TextView) findViewById(R.id.text);
		tv.setText("Versión " + configuracion.getVersionName() );
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		System.out.println("MainActivityOld.java - onDestroy() - 1");

		System.out.println("MainActivityOld.java - onDestroy() - 2");

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		salirDeApp = true;
		salir = true;
        finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/** Called when the user touches the button */
	public void configurar(View view) {
		System.out.println("MainActivityOld.java - configurar()");

        Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

	/**
	 * Closes only this screen, leaving salirDeApp false so the application continues.
	 */
	public void iniciar(View view) {
		finish();
	}

	public void salir(View view) {
		System.out.println("MainActivityOld.java - closeApplication()");

		salirDeApp = true;
		salir = true;
		finish();
	}
}
