/*
 * Shows the preference screen built from R.xml.preferences; what the user saves there goes to the
 * default shared preferences, the same store Host.settings writes.
 */
package ixranor.driver.android;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Pantalla de configuracion: las claves que lee Configuracion.almacenamientoToConfiguracion().
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("SettingsActivity.java - onCreate()");
		addPreferencesFromResource(R.xml.preferences);
	}
}
