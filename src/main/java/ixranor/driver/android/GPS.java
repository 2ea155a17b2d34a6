package ixranor.driver.android;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import ixranor.driver.android.position.PositionExt;
import ixranor.driver.android.position.source.IPositionExtSource;
import ixranor.driver.android.position.source.gps.GPSAndroid;
import ixranor.driver.android.position.source.gps.GPSEmulator;
import ixranor.driver.android.utils.Subject;

/**
 * Polls a position source once per second and notifies observers with the latest state and
 * position.
 */
public class GPS extends Subject {

	private Timer timer;
	private timerTask task;
	/**
	 * Null whenever the source is not connected with recent data; the getters then return 0 or
	 * null.
	 */
	private volatile PositionExt posicionExt = null;		// Posicion enviada por el driver
    /** gps source */
    private IPositionExtSource positionExtSource;
	/** estado del GPS. Puede ser SIN CONEXION - CONECTADO - INICIALIZANDO */
	private String estado;
	/** defino si desea estar conectado o no a la fuente. */
	private boolean deseaConectado = true;
	private String tipoDeGPS;
	ParteVisual parteVisual;
	private String emuladorGpsFileCompleto;
	String portGps;
	int baudRateGps;
	
	public GPS(String port, int baud) {
		this.portGps = port;
		this.baudRateGps = baud;
	}

	/**
	 * Inicializo el objeto para empezar a leer de la fuente de GPS.
	 *
	 */
	public void inicializar() {
		System.out.println("GPS.java - inicializar()");
	    timer = new Timer();
	    task = new timerTask();
	    // The first run happens at once, then every 1000 ms. The first run after setTipoDeGPS
	    // creates the source from that type.
	    timer.schedule(task, 0, 1000);
	    
	}

	/**
	 * Me conecto a la fuente de GPS
	 */
	public void conectar() {
		
		// Before the first tick there is no source, so only the flag is recorded. The tick then
		// connects when the source reports "SIN CONEXION".
		if (positionExtSource != null)
			positionExtSource.conectar();

		deseaConectado = true;		
	}

	/**
	 * Me desconecto de la fuente de GPS
	 */
	public void desconectar() {
		
		if (positionExtSource != null)
			positionExtSource.desconectar();

		// Clearing the flag stops the tick from reconnecting on its own.
		deseaConectado = false;

		
	}

	/**
	 * Devuelvo la ultima Latitud leida.
	 *
	 * @return double latitud.
	 */
	public double getLatitud() {
		// 0 also means "no position", so callers cannot tell it apart from a real zero coordinate.
		PositionExt pos = posicionExt;
		return pos == null ? 0 : pos.getLatitude();
	}

	/**
	 * Devuelvo la ultima Lontitud leida.
	 *
	 * @return double longitud.
	 */
	public double getLongitud() {
		PositionExt pos = posicionExt;
		return pos == null ? 0 : pos.getLongitude();
	}

	/**
	 * Devuelvo la ultima fecha y hora leida.
	 *
	 * @return date fecha.
	 */
	public Date getFechaHora() {
		PositionExt pos = posicionExt;
		return pos == null ? null : pos.getDate();
	}

	/**
	 * Devuelvo la descripcion del estado en la que se encuentra el GPS.
	 *
	 * @return String estado.
	 */
	public String getEstado() {
		return estado;
	}

	/**
	 * Devuelvo todos los datos del GPS.
	 *
	 * @return datosGps
	 */
	public PositionExt getPosicion() {
		return posicionExt;
	}

	/**
	 * Defino qué tipo de GPS leer.
	 *
	 */
	public void setTipoDeGPS (String tipoDeGPS) {
		this.tipoDeGPS = tipoDeGPS; 		
	}
	
	
	/**
	 * Defino todos los datos del GPSEmulador.
	 *
	 */
	public void setEmuladorGpsFileCompleto (String emuladorGpsFileCompleto) {
		this.emuladorGpsFileCompleto = emuladorGpsFileCompleto; 		
	}
	
	/**
	 * Guardo referencia a la parte visual por si necesito notificarle algo (como un cartel en pantalla) 
	 *
	 */
	public void setParteVisual (ParteVisual m) {
		parteVisual = m; 		
	}
	
	/**
	 * Tarea ejecutada por el timer. Esta tarea se encarga de leer el GPS con una frecuencia definida.
	 *
	 */
	class timerTask extends TimerTask {
		
		public final void run() {

			Date fechaActual = new Date();

			try {
				boolean hayComunicacion = false;
				
				// Establezco la fuente de GPS; los demas tipos no tienen fuente asociada
				if (positionExtSource == null) {
					
					// Only "EMULADORGPS_MEMORIA" and "ANDROID" create a source; with any other type,
					// or none yet, there is nothing to read.
					if ("EMULADORGPS_MEMORIA".equals(tipoDeGPS)) {
						positionExtSource = new GPSEmulator();
					
					} else 	if ("ANDROID".equals(tipoDeGPS)) {
						positionExtSource = new GPSAndroid();
					} else {
						return;
					}
					estado = positionExtSource.getEstado();
					notifyObservers();
				}

				if (positionExtSource.getEstado().compareTo("SIN CONEXION") == 0 && deseaConectado) {
					positionExtSource.conectar();
				}
				
				PositionExt pos = positionExtSource.getPosition();
				Date fechaUltComunic = positionExtSource.getdUltComunic();
				
				// Contact older than 12000 ms, e.g. 13 s ago, counts as no communication. The
				// position is then cleared even if the source reports "CONECTADO".
				if (fechaUltComunic != null && (fechaActual.getTime() - fechaUltComunic.getTime()) < 12000) {
					hayComunicacion = true;
				}
								
				if (hayComunicacion && positionExtSource.getEstado().compareTo("CONECTADO") == 0) {

					posicionExt = new PositionExt(pos);

					estado = positionExtSource.getEstado();
					notifyObservers();
					
					
				} else if (hayComunicacion && positionExtSource.getEstado().compareTo("INICIALIZANDO") == 0) {

					posicionExt = null;
					estado = positionExtSource.getEstado();
					notifyObservers();
					
				} else {
					
					posicionExt = null;

					estado = positionExtSource.getEstado();
					notifyObservers();

				}
			} catch (Exception err) {
				System.out.println("GPS.java - GPSWorker - run() - Error en conexion. + err:" + err.getMessage());

				// On any exception the position is cleared, observers are notified and the source
				// is disconnected. The next tick can reconnect it while deseaConectado is true.
				// Without a source (none was made, or detener released it) there is nothing to report.
				posicionExt = null;
				if (positionExtSource != null) {
					estado = positionExtSource.getEstado();
					notifyObservers();
				
					positionExtSource.desconectar();
				}
			}
		}
	} // timerTask

	/**
	 * Cancels polling before releasing the source. With the source null, conectar and desconectar
	 * only update the flag until inicializar runs again.
	 */
	public void detener() {
		System.out.println("GPS.java - detener() - 1");
		timer.cancel();
		System.out.println("GPS.java - detener() - 2");
		timer = null;
		System.out.println("GPS.java - detener() - 3");
		task.cancel();
		System.out.println("GPS.java - detener() - 4");
		task = null;
		System.out.println("GPS.java - detener() - 5");
		
		if (positionExtSource != null)
			positionExtSource.desconectar();
		System.out.println("GPS.java - detener() - 6");
		positionExtSource = null;
		System.out.println("GPS.java - detener() - 7");
	}

}
