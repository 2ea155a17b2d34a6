/*
 * Keeps the entered and the last login and password in memory and stores them under four keys in
 * the default SharedPreferences. load copies the stored values into the fields, using "" for
 * missing keys. save writes the current fields back, and clear blanks the stored values.
 */
package ixranor.driver.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DbLocal {

	private String loginIngresado = "";
	private String passIngresado = "";
	private String loginUltimo = "";
	private String passUltimo = "";

	/**
	 * Only the stored values are emptied; the in-memory fields keep their values until the next
	 * load.
	 */
	public void clear(Context context){
		System.out.println("DbLocal.java - clear()");
		
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        
		editor.putString("loginIngresado", "");
		editor.putString("passIngresado", "");
		editor.putString("loginUltimo", "");
		editor.putString("passUltimo", "");
		
		// commit writes synchronously, so a load after this returns sees the emptied values.
		editor.commit();
	}
	
	public void save(Context context){
		System.out.println("DbLocal.java - save() - loginIngresado: " + loginIngresado);
		
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        
		editor.putString("loginIngresado", loginIngresado);
		editor.putString("passIngresado", passIngresado);
		editor.putString("loginUltimo", loginUltimo);
		editor.putString("passUltimo", passUltimo);
		
		// The write is synchronous, so the saved values are in storage when this returns.
		editor.commit();
	}	

	/**
	 * Any key that was never saved loads as "".
	 */
	public void load(Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		loginIngresado = preferences.getString("loginIngresado", "");
		passIngresado = preferences.getString("passIngresado", "");
		loginUltimo = preferences.getString("loginUltimo", "");
		passUltimo = preferences.getString("passUltimo", "");
		
		System.out.println("DbLocal.java - load() - loginIngresado: " + loginIngresado);
	}
	
	public String getLoginIngresado() {
		return loginIngresado;
	}

	public void setLoginIngresado(String loginIngresado) {
		this.loginIngresado = loginIngresado;
	}

	public String getPassIngresado() {
		return passIngresado;
	}

	public void setPassIngresado(String passIngresado) {
		this.passIngresado = passIngresado;
	}

	public String getLoginUltimo() {
		return loginUltimo;
	}

	public void setLoginUltimo(String loginUltimo) {
		this.loginUltimo = loginUltimo;
	}

	public String getPassUltimo() {
		return passUltimo;
	}

	public void setPassUltimo(String passUltimo) {
		this.passUltimo = passUltimo;
	}
}
