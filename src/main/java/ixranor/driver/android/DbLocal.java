package ixranor.driver.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DbLocal {

	private String loginIngresado = "";
	private String passIngresado = "";
	private String loginUltimo = "";
	private String passUltimo = "";

	public void clear(Context paramContext){
		System.out.println("DbLocal.java - clear()");
		
		SharedPreferences.Editor localEditor = PreferenceManager.getDefaultSharedPreferences(paramContext).edit();
        
		localEditor.putString("loginIngresado", "");
		localEditor.putString("passIngresado", "");
		localEditor.putString("loginUltimo", "");
		localEditor.putString("passUltimo", "");
		
		localEditor.commit();
	}
	
	public void save(Context paramContext){
		System.out.println("DbLocal.java - save() - loginIngresado: " + loginIngresado);
		
		SharedPreferences.Editor localEditor = PreferenceManager.getDefaultSharedPreferences(paramContext).edit();
        
		localEditor.putString("loginIngresado", loginIngresado);
		localEditor.putString("passIngresado", passIngresado);
		localEditor.putString("loginUltimo", loginUltimo);
		localEditor.putString("passUltimo", passUltimo);
		
		localEditor.commit();
	}	

	public void load(Context paramContext){
		SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(paramContext);
		
		loginIngresado = localSharedPreferences.getString("loginIngresado", "");
		passIngresado = localSharedPreferences.getString("passIngresado", "");
		loginUltimo = localSharedPreferences.getString("loginUltimo", "");
		passUltimo = localSharedPreferences.getString("passUltimo", "");
		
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
