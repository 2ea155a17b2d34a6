/*
 * Holds the settings for the connection, the terminal, login, GPS and the screen. Each field
 * starts from a built-in default. The constructor reads the app version code and name from
 * PackageManager and the device ID from TelephonyManager. almacenamientoToConfiguracion then
 * overwrites the terminal id and key, the server host and port, and the screen flag with values
 * from the default SharedPreferences. ConexionCPD reads these values to open its socket and joins
 * several of them with commas into its login line, so the setters for the key, user and password
 * strip commas.
 */
package ixranor.driver.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.util.Vector;

import ixranor.driver.android.old.MainActivityOld;

public class Configuracion {
	static MainActivityOld ma;

    Vector<Propiedad> vConfiguracion = new Vector<Propiedad>();
    
    Vector<Propiedad> vConfiguracionLocal = new Vector<Propiedad>();

    /**
     * These defaults stay in effect unless a setter changes them; almacenamientoToConfiguracion
     * does not read any of them.
     */
    private int esperaMaxEnvioPosicion = 120000;
    private int metrosEnvioPosicion = 80;
    private int tiempoEnvioPosicion = 12000;
    private int esperaMaxTransm = 120000;
    private int largoColaMsgParaEnviar = 120; 
    
    private String ver_hora = "NADA";
    private int ajuste_zona_horaria = 0;
    private String sincronizar_hora = "NO";
    private int t_para_sincr_reloj = 0;
    private int tiempoAceptarViajeNormal = 15;
    private int tiempoAceptarViajeRechazable = 25;
    private String verMapa = "N";
    
    private String version = "";
    private String versionName = "";
    private String IMEI = "";
    
    private String tipoDeGPS = "ANDROID";
    private String emuladorGpsFile = "";	
    private String portGps = "";

    private int baudRateGps = 0;
    
    /**
     * This parses to 1.0.
     */
    private Double deformacionY =  Double.valueOf("1");
    private int idTerminal = 0;
    private String keyTerminal = "";
    
    private boolean loginAutomatico = false;    
    private String usuLogin = "";
    private String usuPass = "";  

    private String theMcDefault = "cpd-server.example";
    /**
     * This starts at the default host, which is also the fallback when "servidor" is missing from
     * preferences.
     */
    private String theMc =  theMcDefault;
    /**
     * The value 2002 is both the starting port and the fallback when "puerto" is missing or empty.
     */
    private int thePortDefault = 2002; // 2002
    private int thePort = thePortDefault;

    private boolean conservaMapa = false;
    private boolean pantallaSiempreActiva = true;
        
    /**
     * This is the application's default preference store, the same one DbLocal uses for its own
     * keys.
     */
    SharedPreferences shConfiguracion;
    
    public boolean isLoginAutomatico() {
		return loginAutomatico;
	}

	public void setLoginAutomatico(boolean loginAutomatico) {
		this.loginAutomatico = loginAutomatico;
	}

	/**
	 * If the package lookup fails, version and versionName stay "", so ConexionCPD sends an empty
	 * version field. IMEI holds whatever getDeviceId returns.
	 */
	public Configuracion(Context context) {  	
		shConfiguracion = PreferenceManager.getDefaultSharedPreferences(context);
          
		//obtenemos la version de la app
        try {
			PackageInfo pInfo = context.getApplicationContext()
											.getPackageManager()
												.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
			// ConexionCPD sends this numeric versionCode, not versionName, in the login line.
			version = String.valueOf(pInfo.versionCode);
			versionName = String.valueOf(pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			System.out.println("Configuracion.java - Configuracion() - e: " + e.getMessage());
		}

        //se obtiene el IMEI
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        IMEI = telephonyManager.getDeviceId();
	}

	public int getAjuste_zona_horaria() {
		return ajuste_zona_horaria;
	}

	public int getBaudRateGps() {
		return baudRateGps;
	}

	public int getEsperaMaxEnvioPosicion() {
		return esperaMaxEnvioPosicion;
	}

	public int getEsperaMaxTransm() {
		return esperaMaxTransm;
	}
	
	public void setEsperaMaxEnvioPosicion(int esperaMaxEnvioPosicion) {
		this.esperaMaxEnvioPosicion = esperaMaxEnvioPosicion;
	}

	public void setEsperaMaxTransm(int esperaMaxTransm) {
		this.esperaMaxTransm = esperaMaxTransm;
	}

	public void setMetrosEnvioPosicion(int metrosEnvioPosicion) {
		this.metrosEnvioPosicion = metrosEnvioPosicion;
	}

	public void setTiempoEnvioPosicion(int tiempoEnvioPosicion) {
		this.tiempoEnvioPosicion = tiempoEnvioPosicion;
	}

	public int getIdTerminal() {
		return idTerminal;
	}

	public void setIdTerminal(int idTerminal) {
		this.idTerminal = idTerminal;
	}

	public String getKeyTerminal() {
		return keyTerminal;
	}

	public void setKeyTerminal(String keyTerminal) {
		// Commas are replaced so the value cannot split the comma-separated login line; for
		// example, "a,b" is stored as "a b". A null argument throws NullPointerException.
		this.keyTerminal = keyTerminal.replace(',', ' ');
	}

	public String getIMEI() {
		return IMEI;
	}

	public int getLargoColaMsgParaEnviar() {
		return largoColaMsgParaEnviar;
	}

	public int getMetrosEnvioPosicion() {
		return metrosEnvioPosicion;
	}

	public int getTiempoEnvioPosicion() {
		return tiempoEnvioPosicion;
	}

	public String getPortGps(){
		return this.portGps;
	}

	public String getTheMc() {
		return theMc;
	}

	public void setTheMc(String theMc) {
		this.theMc = theMc;
	}
	
	public int getThePort() {
		return thePort;
	}

	public void setThePort(int thePort) {
		this.thePort = thePort;
	}

	public String getTipoDeGPS() {
		return tipoDeGPS;
	}

	public String getEmuladorGpsFile() {
		return emuladorGpsFile;
	}

	public String getVer_hora() {
		return ver_hora;
	}

	public String getSincronizar_hora() {
		return sincronizar_hora;
	}

	public int getT_para_sincr_reloj() {
		return t_para_sincr_reloj;
	}

	public Double getDeformacionY() {
		return deformacionY;
	}
	
	public String getVersion() {
		return version;
	}
	
	public String getVersionName() {
		return versionName;
	}

	public int getTiempoAceptarViajeNormal() {
		return tiempoAceptarViajeNormal;
	}

	public void setTiempoAceptarViajeNormal(int tiempoAceptarViajeNormal) {
		this.tiempoAceptarViajeNormal = tiempoAceptarViajeNormal;
	}

	public int getTiempoAceptarViajeRechazable() {
		return tiempoAceptarViajeRechazable;
	}

	public void setTiempoAceptarViajeRechazable(int tiempoAceptarViajeRechazable) {
		this.tiempoAceptarViajeRechazable = tiempoAceptarViajeRechazable;
	}

	public String getVerMapa() {
		return verMapa;
	}

	public void setVerMapa(String verMapa) {
		this.verMapa = verMapa;
	}

	public String getUsuLogin() {
		return usuLogin;
	}

	public void setUsuLogin(String usuLogin) {
		// Same comma-to-space rule as the terminal key, because the user name is also a field of
		// the login line.
		this.usuLogin = usuLogin.replace(',', ' ');
	}

	public String getUsuPass() {
		return usuPass;
	}

	public void setUsuPass(String usuPass) {
		// Same comma-to-space rule, because the password is the last field of the login line.
		this.usuPass = usuPass.replace(',', ' ');
	}
	
	public boolean isConservaMapa() {
		return conservaMapa;
	}

	public void setConservaMapa(boolean conservaMapa) {
		this.conservaMapa = conservaMapa;
	}

	public boolean isPantallaSiempreActiva() {
		return pantallaSiempreActiva;
	}

	public void setPantallaSiempreActiva(boolean pantallaSiempreActiva) {
		this.pantallaSiempreActiva = pantallaSiempreActiva;
	}

	/**
	 * Only these five settings are read from storage; every other field keeps its default or its
	 * last set value. Call this before connecting if the stored server should be used.
	 */
	public void almacenamientoToConfiguracion(){		
		String sIdTerminal = shConfiguracion.getString("terminal_id", "0");
		// getString falls back only when the key is absent; a stored empty string would make
		// parseInt throw NumberFormatException, so it is mapped to "0". Any other non-numeric text
		// still throws.
		if(sIdTerminal.compareTo("") == 0) sIdTerminal = "0";
		idTerminal = Integer.parseInt(sIdTerminal);
		// This goes through the setter, so the stored key also has its commas replaced.
		setKeyTerminal(shConfiguracion.getString("terminal_clave", "0"));
		// Unlike the numeric fields, an empty stored server string is kept as it is.
		theMc = shConfiguracion.getString("servidor", theMcDefault);
		
		String sPuerto = shConfiguracion.getString("puerto", String.valueOf(thePortDefault));
		if(sPuerto.compareTo("") == 0) sPuerto = String.valueOf(thePortDefault);
		// An absent or empty "puerto" gives 2002; "3000" gives 3000.
		thePort =  Integer.parseInt(sPuerto);
		
		pantallaSiempreActiva = shConfiguracion.getBoolean("pantalla_siempre_activa", true);
	}	
	
}
