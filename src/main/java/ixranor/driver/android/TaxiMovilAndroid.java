/*
 * Runs as an Android service that holds the taxi's driver-side state (taximeter free or occupied,
 * rest, panic, base, trip acceptance, ODO speed, GPS fix) and reports it to the central server
 * over ConexionCPD as comma-separated messages. iniciar builds Configuracion, ConexionCPD,
 * ParteVisual and the GPS with its observer, then starts a 5-second timer that calls enviarEvento;
 * detener tears all of that down and resets the fields. Most state comes in pairs, a current value
 * and its "Transm" copy from the last send, and enviarEvento compares them to choose between a
 * type "10" position message, a "02" keep-alive or nothing. Server messages enter through
 * procesarMensaje, which dispatches on the first field. UI setters change state and send at once.
 */
package ixranor.driver.android;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import ixranor.driver.android.geo.Coordinates;
import ixranor.driver.android.geo.geoVarios;
import ixranor.driver.android.position.PositionExt;
import ixranor.driver.android.utils.Observer;

public class TaxiMovilAndroid extends IntentService{
	/**
	 * Created in iniciar and set to null in detener; enviarEvento and procesarMensaje read it, so
	 * they need iniciar to have run first.
	 */
	private Configuracion configuracion;
	/** valor de posicion obtenido por el sensor GPS */
	PositionExt positionExt;
	/** ultima Posicion enviada Transmitida */
	PositionExt positionExtTransm;
	/** conexion con el CPD */
	private ConexionCPD conexionCPD;
	/** fecha y hora ultima transf al sist de emergencia */
	Date fechaUltTransm;
	/** fecha y hora ultima transf pos */
	Date fechaUltTransmPos = new Date();
	/** si el auto esta encendido */
	String encendido=" ";
	/** si el auto estaba encendido en ultimo envio al CPD */
	String encendidoTransm=" ";
	/** si el taximetro esta L u O */
	String taximetro="L";
	/** si el taximetro esta L u O Transmitida */
	String taximetroTransm="";
	/** si el pedal de panico esta S o N */
	String panico="N";
	/** si el pedal de panico estaba S o N Transmitida */
	String panicoTransm="N";
	/** posicion del auto en grises x e y*/
	double[] cartPoint={0.0,0.0};
	/** posicion del auto en grises x e y Trasmitida */
	double[] cartPointTransm={0.0,0.0};
	/** posicion del auto en grises x e y Anterior */
	double[] cartPointAnt={0.0,0.0};
	/** distancia acumulada en el viaje */
	int distanciaAcum=0;

	
	/** id de viaje vigente */
	long viajeId=0;
	/**
	 * N: No hay viaje
	 * O: Ofrecido
	 * A: Aceptado
	 * R: Rechazado
	 * M: voy en Vehiculo
	 * F: Finalizado
	 */
	String viaEsado=" ";
	/**
	 * A: Aceptado
	 * R: Rechazado
	 */
	String viaAcc="";
	/**
	 * A: Aceptado
	 * R: Rechazado
	 */
	String viaAccTransm="";
	/** velocidad registrada en la ODO. */
	int velocidadOdo=0;
	/** ultima velocidad registrada en la ODO Transmitida. */
	int velocidadOdoTransm=0;
	
	/** 'S' si chofer esta en descanso u oculto */
	String descanso="N";	
	/** 'S' si chofer esta en descanso u oculto Transmitida */
	String descansoTransm="";	
	/** 'S' si chofer esta en base */
	String base="N";
	/** 'S' si chofer esta en base Transmitida*/
	String baseTransm="N";	
	/** indica direccion recibida por el sistema para la Za o Zu */
	int direccionSis=0;
	/** indica direccion recibida por el sistema para la Za o Zu Trasmitida*/
	int direccionSisTransm=0;

	
	/**
	 * Receives every state change so the screen matches the fields here; built in iniciar from the
	 * activity passed in.
	 */
	ParteVisual parteVisual;
	
	/**
	 * Created and started in iniciar; detener stops it and sets it to null.
	 */
	public GPS gps;
	
	/** objeto observer para el GPS */
	Observer gpsObserver;
	/**
	 * The single trip being handled; a "07" offer replaces it only when there is none or its
	 * vigente id is 0.
	 */
	ViajeLocal viajeLocal;
	/** pos anterior del gps obtenida*/
	PositionExt positionExtAnt;
	/** hora en que se inicializo el gps */
	Date horaInicializadoGPS;
	
	/** login con el que ingreso al sistema */
	public String loginIngresado = "";
	/** pass con el que ingreso al sistema */
	public String passIngresado = "";
	/** Fecha y hora en que se inicio el programa  */
	Date horaInicio = new Date();
	/** Fecha y hora en que se solicito el reinicio del GPS */
	Date horaUltSolReinicio = new Date();
	/** indica si se detecto que el GPS esta apagado */
	boolean gpsApagado = false;
	/** Hora en que se detecto el GPS apagado */
	Date horaGpsApagado;
	/** indica si la aplicacion fue inicializada. */
	Boolean inicializado = false;
	/** timer */
	Timer timer;
	
	/**
	 * Returned from onBind so a bound client can reach this instance through
	 * LocalBinder.getService.
	 */
	private final IBinder mBinder = new LocalBinder();
	
	/**
	 * Android creates services through a no-argument constructor, so this one passes a fixed
	 * worker name to IntentService.
	 */
	public TaxiMovilAndroid() {
		super("TaxiMovilAndroid");
		System.out.println("TaxiMovilAndroid.java - TaxiMovilAndroid()");
	}
	
	public TaxiMovilAndroid(String name) {
		
		super(name);
		
		System.out.println("TaxiMovilAndroid.java - TaxiMovilAndroid(String)");
	}
	
	/**
	 * Order matters: configuration must be loaded before ConexionCPD and the GPS read their
	 * settings, and the observer is attached only after the GPS is initialized. The timer's first
	 * tick runs at once, and because fechaUltTransm is still null it always sends a position.
	 */
	public void iniciar(Activity activity,String sLoginIngresado, String sPassIngresado) {
		
		System.out.println("TaxiMovilAndroid.java - iniciar() - 1");
		
		// The Transm copies of taximetro and descanso become "" so they differ from "L" and "N",
		// which makes the first enviarEvento treat them as changed.
		this.taximetro="L";
		this.taximetroTransm="";
		this.panico="N";
		this.panicoTransm="N";
		this.descanso="N";
		this.descansoTransm="";

		loginIngresado = sLoginIngresado;
		passIngresado = sPassIngresado;
		
		configuracion = new Configuracion(activity);
		configuracion.almacenamientoToConfiguracion();

		conexionCPD = new ConexionCPD(configuracion,sLoginIngresado,sPassIngresado);

		conexionCPD.setTaxiMovilAndroid(this);
		
		parteVisual = new ParteVisual( (Main2Activity) activity,this);
		
		System.out.println("TaxiMovilAndroid.java - iniciar() - 10");
		
		// posicion actual (ninguna hasta que el GPS la de) y ultima.
		positionExt = null;
		// A non-null last-sent position while the current one is null lets the null/non-null rule
		// in enviarEvento fire once a fix arrives.
		positionExtTransm = new PositionExt();

		// Inicializar el GPS.
		gps = new GPS(configuracion.getPortGps(), configuracion.getBaudRateGps());
		
		gps.setParteVisual(parteVisual);
		
		gps.setTipoDeGPS(configuracion.getTipoDeGPS());
		// The emulator file name from configuration gets a leading "/" before it is handed to the
		// GPS.
		gps.setEmuladorGpsFileCompleto("/" + configuracion.getEmuladorGpsFile());
		
		System.out.println("TaxiMovilAndroid.java - iniciar() - 20");

		gps.inicializar();
		gpsObserver = new GPSObserver();
		gps.attach(gpsObserver);
		
		timer = new Timer();
		TimerTask task = new TimerTaskPrincipal();
		// Delay 0 and period 5000 ms; the task runs on the Timer's own thread, which is why
		// enviarEvento is synchronized.
		timer.schedule(task, 0, 5000); // 5 Segundos.
		
		// ConexionCPD is a Thread; detener later asks it to stop and waits for it to end.
		conexionCPD.start();
		
		System.out.println("TaxiMovilAndroid.java - iniciar() - 30");

		// Muestra que la aplicacion arranco.
		
		this.inicializado = true;
		
		// Draws the trip panel once everything is wired, with inicializado already true.
		parteVisual.actualizarInfoViaje();

		System.out.println("TaxiMovilAndroid.java - iniciar() - 99");
	}
	
	/**
	 * Shuts down in a set order: GPS first, then the connection thread, then the timer. After that
	 * it drops references, stops the service and puts every field back to its start value.
	 */
	public void detener(){
		System.out.println("TaxiMovilAndroid.java - detener() - 1");
		
		if(gps!=null){
			gps.detener();
		}
		
		int i;
		if(conexionCPD!=null){
			
			// Asks the thread to end its loop, and interrupt wakes it if it is blocked or
			// sleeping.
			conexionCPD.detenElHilo();
			
			conexionCPD.interrupt();
			
			i=0;
			// Polls every 2 ms, at most 10000 times, until the thread reports TERMINATED. An
			// InterruptedException ends the wait early.
			while ((i<10000) && (conexionCPD != null)) {
				// Esperar hasta que el hilo quede en estado TERMINATED.
				if (conexionCPD.getState() == Thread.State.TERMINATED) {
					System.out.println("TaxiMovilAndroid.java - detener() - Thread Interrupted but it still running");				
					break;
				}

				try {
					Thread.sleep(2);
					i++;
				} catch (InterruptedException e) {
					System.out.println("TaxiMovilAndroid.java - detener() - e" + e.getMessage());
					break;
				}
			}
		}
		
		if(timer!=null){
			timer.cancel();
		}
		
		gps = null;
		conexionCPD = null;
		timer = null;

		System.out.println("TaxiMovilAndroid.java - detener() - 80");
		
		// stopSelf ends the started service; the resets below still run in this call.
		this.stopSelf();
		
		// Reiniciar el estado.
		
		this.inicializado = false;
		
		this.fechaUltTransm = null;
		this.fechaUltTransmPos = new Date();
		this.encendido = " ";
		this.encendidoTransm = " ";
		this.taximetro = "L";
		this.taximetroTransm = "";
		this.panico = "N";
		this.panicoTransm = "N";
		//
		this.horaInicializadoGPS = null;
		this.gps = null;
		this.gpsObserver = null;
		this.positionExtAnt = null;
		this.distanciaAcum = 0;
		
		this.viajeId = 0;
		this.viaEsado = " ";
		this.viaAcc = "";
		this.viaAccTransm = "";
		this.viajeLocal = null;
		this.configuracion = null;
		this.velocidadOdo = 0;
		this.velocidadOdoTransm = 0;
		//
		this.descanso = "S";
		this.descansoTransm = "N";

		this.base = "N";
		this.baseTransm = "N";
		
		this.direccionSis = 0;
		this.direccionSisTransm = 0;

		this.loginIngresado = "";
		this.passIngresado = "";

		this.horaInicio = new Date();
		this.horaUltSolReinicio = new Date();

		this.gpsApagado = false;
		this.horaGpsApagado = null;

		this.inicializado = false;
		this.timer = null;

		// Clears the static flag read by isRunning().
		isRunning = false;
		
		
		System.out.println("TaxiMovilAndroid.java - detener() - 99");
	}
	
	/** 
	 * isRunning 
	 */
	private static boolean isRunning  = false;
	
	/**
	 * Static, so it reflects the service across instances; onCreate and onStartCommand set it,
	 * while detener and onDestroy clear it.
	 */
	public static boolean isRunning(){
		System.out.println("TaxiMovilAndroid.java - isRunning() " +  isRunning);
		return isRunning  ;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("TaxiMovilAndroid.java - onCreate() - 1");
		
		isRunning = true;
		
	}
	
	/**
	 * Promotes the service to the foreground with notification id 1771, and FLAG_NO_CLEAR keeps
	 * the notification from being dismissed. START_STICKY asks the system to recreate the service
	 * if it is killed. Because super is not called, the intent is not queued to onHandleIntent.
	 */
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		
		System.out.println(
				"TaxiMovilAndroid.java - onStartCommand() - 1" +
				"Received start id " + startId + ": " + intent);

		isRunning = true;
		//Por defecto, el servicio será reiniciado
	    //si es terminado por el sistema

		Notification note = new Notification(0, null,
		        System.currentTimeMillis());
		note.flags |= Notification.FLAG_NO_CLEAR;
		startForeground(1771, note);
	    return START_STICKY;
	}
	
    /**
     * Binding is how a client gets this instance, through LocalBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return mBinder;
    }

    /**
     * Only logs; work starts through iniciar, not through intents.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

	System.out.println("TaxiMovilAndroid.java - onHandleIntent() - 1");
    }

    /**
     * detener runs only when iniciar completed, so components that were never created are not
     * touched.
     */
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	System.out.println("TaxiMovilAndroid.java - onDestroy() - 1");

    	isRunning = false;
    	stopForeground(true);
    	if (inicializado) detener();
    	
    }

    //*****************************************************************************
	/**
	 * TimerTask que envia periodicamente el evento al CPD.
	 */
	private class TimerTaskPrincipal extends TimerTask {
		/**
		 * Called every 5 seconds by the timer; the UI setters also call enviarEvento directly.
		 */
		public final void run() {
					
			enviarEvento();
			
		}
	}
	
	public Boolean getInicializado() {
		return inicializado;
	} 
	
	/**
	 * Decides each tick what to send. A position is sent if any tracked value differs from its
	 * Transm copy, if the fix switched between null and non-null, if the accumulated distance and
	 * elapsed time both pass their minimums, if the maximum position gap has passed, or if nothing
	 * was ever sent. Otherwise a "02" keep-alive goes out when the general maximum wait has
	 * passed. Example: minimum 100, minimum time 30000, distanciaAcum 150 and 40000 ms since the
	 * last position means a position is sent.
	 */
	private synchronized void enviarEvento() {
		String mensaje = "";
		String sFechaGPS = "";
		boolean envioPosicion = false;
		boolean envioEstoyVivo = false;

		Date fechaActual = new Date();
		
		// Fecha del vehiculo ajustada por zona horaria, con formato.
		Date fechaVeh = new Date();
		// Vehicle time is the current epoch milliseconds plus the configured zone offset, then
		// formatted as yyyyMMddHHmmss.
		fechaVeh.setTime(fechaActual.getTime() + configuracion.getAjuste_zona_horaria());
		String sFechaVeh = timeToString(fechaVeh);

		// Calculo de la distancia desde la ultima posicion GPS a la actual.
		if (positionExtAnt != null && positionExt != null) {
			Coordinates c1 = new Coordinates(positionExtAnt.getLatitude(),
					positionExtAnt.getLongitude());
			Coordinates c2 = new Coordinates(positionExt.getLatitude(),
					positionExt.getLongitude());
			// Distance since the previous tick's fix, truncated to int before it is added; 4.9
			// adds 4, so small steps under 1 are lost.
			float distancia = c1.distance(c2);

			distanciaAcum = distanciaAcum + (int) distancia;
		}
		
		// Determinar si se mandara la posicion al servidor.
		// 1.a) Si hubo cambios en las variables criticas. (Si)
		if (velocidadOdo != velocidadOdoTransm ||
				encendido.compareTo(encendidoTransm) != 0 ||
				taximetro.compareTo(taximetroTransm) != 0 || 
				descanso.compareTo(descansoTransm) !=0 ||
				panico.compareTo(panicoTransm) != 0 ||
				base.compareTo(baseTransm) != 0 ||
				direccionSis != direccionSisTransm ||
				viaAcc.compareTo(viaAccTransm) != 0) {

			// Any change in a critical value forces a position send regardless of distance or
			// time.
			envioPosicion = true;

		}

		// 1.b) si se hubo cambio de "nula" y "no nula"
		if (!envioPosicion) {
			// Gaining or losing the GPS fix is reported at once.
			if ((positionExtTransm != null && positionExt == null) ||
					(positionExtTransm == null && positionExt != null)) {
				envioPosicion = true;
			} 
			// 2) Si la distancia recorrida es mayor a la distancia minima y el tiempo es mayor o igual al
			// minimo.
			else if (distanciaAcum > configuracion.getMetrosEnvioPosicion() &&
					(fechaActual.getTime() - fechaUltTransmPos.getTime()) >= configuracion
					.getTiempoEnvioPosicion()) {

				envioPosicion = true;
				
			}
		}
		
		// b) Si el gap con la ultima transmicion es mayor al gap maximo de transmicion permitido
		if (!envioPosicion) {
			// Forces a send after the maximum gap even when stationary and unchanged.
			if ((fechaActual.getTime() - fechaUltTransmPos.getTime()) >= configuracion.getEsperaMaxEnvioPosicion()) {
				envioPosicion = true;
			}
		}

		if (!envioPosicion) {
			// Si nunca se transmitio, se manda la posicion.
			if (fechaUltTransm == null) {
				// True only on the first tick after iniciar or detener, since fechaUltTransm
				// starts as null.
				envioPosicion = true;
			}
		} 
		
		if (!envioPosicion) {
			// fechaUltTransm is non-null here because the previous step would otherwise have set
			// envioPosicion.
			if ((fechaActual.getTime() - fechaUltTransm.getTime()) >= configuracion.getEsperaMaxTransm()) {
				envioEstoyVivo = true;
			} 
		}

		// Same monitor the method already holds; Java locks are reentrant, so this does not block.
		synchronized (this) {
			// obtener viaje Vigente.
			long viaIdAux;
			// With a pending accept or reject (viaAcc non-empty), the offered trip's own id is
			// sent even if it is not vigente; otherwise the vigente id is sent, and 0 when there
			// is no trip.
			if (viajeLocal == null) {
				viaIdAux = 0;
			} else if (viaAcc.compareTo("") == 0) {
				
				viaIdAux = viajeLocal.getViaIdVigente();
				
			} else {
				// Enviar como valido el via Id, aun cuando sea un viaje rechazado, ofrecido o ya cerrado, el sist.
				// de emergencias debe mandar el Id del viaje real.
				viaIdAux = viajeLocal.getViaId();
			}
			
			if (envioPosicion ) {
		
				// Arma el mensaje (Agregando desde su fecha y hora en que se Tomo la posion del Vehiculo).
				if (positionExt == null) {
					// Without a fix, elevation, latitude, longitude, course and GPS speed are sent
					// as 0 and the GPS date stays empty, keeping the same 19-field layout.
					mensaje = "10,0," + sFechaVeh + "," + sFechaGPS + ",0,0,0,0,"  
							+ direccionSis + ",0," + velocidadOdo + "," + encendido + "," + taximetro + ","
							+ descanso + "," + panico + "," + base + "," + viaIdAux + "," + viaAcc + "," + distanciaAcum;
				} else {
					if (positionExt.getDate() != null) {
						sFechaGPS = timeToString(positionExt.getDate());
					}
		
					// Field order: type 10, 0, vehicle time, GPS time, elevation, latitude,
					// longitude, course, direccionSis, GPS speed, ODO speed, encendido, taximetro,
					// descanso, panico, base, trip id, viaAcc, distanciaAcum.
					mensaje = "10,0," + sFechaVeh + "," + sFechaGPS + "," + positionExt.getElevation() + ","
							+ positionExt.getLatitude() + "," + positionExt.getLongitude() + "," + positionExt.getCourse() + ","
							+ direccionSis + "," + positionExt.getSpeed() + "," + velocidadOdo + "," + encendido + ","
							+ taximetro + "," + descanso + "," + panico + "," + base + "," + viaIdAux + "," + viaAcc + ","
							+ distanciaAcum;
				}
		
				// Actualizar fechaUltTransmPos.
				fechaUltTransmPos = fechaActual;
				// Both timestamps advance, so a position send also counts as a keep-alive.
				fechaUltTransm = fechaActual;
				
				// Transmitir las varibles para controlar nuevos cambios.
				direccionSisTransm = this.direccionSis;
				velocidadOdoTransm = this.velocidadOdo;
				encendidoTransm = encendido;
				taximetroTransm = this.taximetro;
				this.descansoTransm = this.descanso;
				this.panicoTransm = this.panico;
				// A new PositionExt is built so later GPS updates do not change the snapshot used
				// for the null/non-null comparison.
				positionExtTransm = this.positionExt == null ? null : new PositionExt(this.positionExt);
				// Assigns the same array reference; GPSObserver writes cartPoint in place, so both
				// names see the same values.
				cartPointTransm = this.cartPoint;
				this.baseTransm = this.base;
				// The accept/reject flag goes out in a single message and is then cleared, so the
				// next message falls back to the vigente trip id.
				this.viaAcc = "";
				viaAccTransm = "";
				
				// Distance restarts only after a position send; keep-alives do not reset it.
				distanciaAcum = 0;
				
			} else if (envioEstoyVivo) {
				// Enviar Tipo 02.
				mensaje = "02";
				// A keep-alive moves only fechaUltTransm, so the position gap keeps growing toward
				// its maximum.
				fechaUltTransm = fechaActual;
			}
			
			if (envioPosicion || envioEstoyVivo) {
				try {
					// Exceptions are only logged, and the Transm copies were already updated
					// above, so a failed send is not treated as a change on the next tick.
					conexionCPD.agregarMensaje(mensaje);
					conexionCPD.enviarMensaje2();
				} catch (Exception e) {
					System.out.println("TaxiMovilME.java - enviarEvento() - e:" + e.getMessage());
				}
			}

			// Tomar la posicion anterior.
			positionExtAnt = this.positionExt == null ? null : new PositionExt(this.positionExt);
			cartPointAnt = cartPoint;
		}
	}
	
	/**
	 * Splits a server message on commas and dispatches on the first field; values that fail to
	 * parse as numbers throw to the caller.
	 */
	public void procesarMensaje(String mensaje){
		
		String mensajeAux;
		
		if (mensaje.length() > 0) {

			// A trailing comma gets a space appended, so the last field becomes " " instead of
			// empty; for example, "02,30," splits to "02", "30", " ".
			if ((mensaje.substring(mensaje.length() - 1).compareTo(",") == 0)) {
				mensajeAux = mensaje + " ";
			} else {
				mensajeAux = mensaje;
			}
		} else {
			mensajeAux = mensaje;
		}

		// StringSplit keeps empty fields, including empty ones at the end, so field positions stay
		// fixed.
		String[] words = StringSplit(mensajeAux, ",");
		
		if (words.length > 0) {
			// "01" means the connection is refused; words[1] carries the text shown to the driver,
			// or "" when it is absent.
			if (words[0].compareTo("01") == 0) {
				// Mostrar informacion y desconectarse. (No se puede conectarse porque no esta autorizado al ingreso
				// o no figura en la lista de validos).

				String sAux;
				if (words.length > 1) {
					sAux = words[1];
				} else {
					sAux = "";
				}
				avisarConexionNoValida(sAux);
			} 
			else if (words[0].compareTo("02") == 0) {
				
				// Tipo 02: conexion aceptada.

				// Analizar si vienen tiempos de esperas configurables.
				if (words.length > 1) {

					if (words[1].trim().length() > 0) {
						// Only positive values override the configuration; 0 or a negative number
						// keeps the current setting.
						if (Integer.valueOf(words[1]) > 0) {
							this.configuracion.setTiempoAceptarViajeNormal(Integer.valueOf(words[1]));
						}
					}
				}

				if (words.length > 2) {
					if (words[2].trim().length() > 0) {
						if (Integer.valueOf(words[2]) > 0) {
							this.configuracion.setTiempoAceptarViajeRechazable(Integer.valueOf(words[2]));

						}
					}
				}

				if (words.length > 3) {
					if (words[3].trim().length() > 0) {
						if (Integer.valueOf(words[3]) > 0) {
							// The same value sets both the keep-alive wait and the maximum gap
							// between position sends.
							this.configuracion.setEsperaMaxTransm(Integer.valueOf(words[3]));
							this.configuracion.setEsperaMaxEnvioPosicion(Integer.valueOf(words[3]));
						}
					}
				}

				if (words.length > 4) {
					if (words[4].trim().length() > 0) {
						if (Integer.valueOf(words[4]) > 0) {
							this.configuracion.setMetrosEnvioPosicion(Integer.valueOf(words[4]));
						}
					}
				}

				if (words.length > 5) {
					if (words[5].trim().length() > 0) {
						if (Integer.valueOf(words[5]) > 0) {
							this.configuracion.setTiempoEnvioPosicion(Integer.valueOf(words[5]));
						}
					}
				}

				if (words.length > 6) {
					if (words[6].trim().length() > 0) {
						// Any non-blank value is stored and enables the map tab.
						this.configuracion.setVerMapa(words[6]);
						parteVisual.habilitarTabMapa();
					}
				}

				// Procesar el LoginAceptado
				procesarLoginConexionAceptado();
				
			} else if (words[0].compareTo("03") == 0) {
				
				// quitarViajeAsignable
				int viaId = Integer.valueOf(words[1]);
				// Acts only if the id matches the current trip and the trip is in 'A'.
				quitarViajeAsignable(viaId);
				
			} else if (words[0].compareTo("04") == 0) {
				
				// Central cancela el ingreso a base
				cancelarIngABase();
				
			} else if (words[0].compareTo("05") == 0) {
				
				// Central indica que no estas en la base
				this.avisarNoEstaEnBase();
				
			} else if (words[0].compareTo("06") == 0) {	
				
				// cancelarViajeDesdeCentral
				int viaId = Integer.valueOf(words[1]);
				// Acts only if the id matches the current trip, whatever its state.
				cancelarViajeDesdeCentral(viaId);
				
			} else if (words[0].compareTo("07") == 0) {
				// ofrecerViaje
				System.out.println("TaxiMovil.java - procesarMensaje() - msg tipo 07");
				
				// An offer needs fields 0 to 9; shorter messages are only logged.
				if (words.length >=10 ){
					
					boolean nuevoViaje= false;
					
					// Se puede aceptar un nuevo viaje si 1) Esta en LIBRE y no en DESCANSO
					if (taximetro.compareTo("L") == 0 && descanso.compareTo("N")==0){
					
						if (viajeLocal==null){
							nuevoViaje =true;
						} else if (viajeLocal.getViaIdVigente()==0){
							nuevoViaje =true;
						}
					}
					
					if (nuevoViaje){
		
						System.out.println("TaxiMovil.java - procesarMensaje() - nuevo viaje");
						
						viajeLocal = new ViajeLocal();
						
						viajeLocal.setViaId(Long.parseLong(words[1])); 	

						viajeLocal.setViaDirVLat(Double.parseDouble(words[2])); 
						viajeLocal.setViaDirVLon(Double.parseDouble(words[3])); 
						viajeLocal.setViaDirVDsc(words[4]);
						viajeLocal.setViaDirVObs(words[5]);

						// Si la oferta permite rechazo (un solo caracter), si no 'N'.
						if (words[6].length()==1){
							viajeLocal.setViaViaUOfePermRech(words[6].charAt(0));
						} else {
							viajeLocal.setViaViaUOfePermRech('N');
						}
						
						viajeLocal.setViaObs(words[7]);
						viajeLocal.setViaCli(words[8]);
						viajeLocal.setViaSol(words[9]);
						// 'O' marks the trip as offered and waiting for the driver's choice.
						viajeLocal.setViaEstLoc('O');

						ofrecerViaje();
					}

				} else {
					System.out.println("TaxiMovil.java - procesarMensaje() - msg tipo 07 sin 9 parametros");
				}
				
			} else if (words[0].compareTo("08") == 0) {
				
				// procesarVersionRechazada
				this.procesarVersionRechazada();
				
			} else if (words[0].compareTo("09") == 0) {
				
				// procesarLoginRechazado
				this.procesarLoginRechazado();	
				
			} else if (words[0].compareTo("10") == 0) {
				
				// InformarViajeConfirmado				
				int viaId = Integer.valueOf(words[1]);
				// Moves the trip from 'A' to 'M' if it matches the current trip.
				informarViajeConfirmado(viaId);

			} 
		}
		
	}
	
	/**
	 * Acts when the taximeter is occupied or the driver is resting. It clears base and rest, and a
	 * trip in 'I' (started by setOcupado) moves to 'F'. Then it sends at once.
	 */
	public void setLibre(){
		
		if (taximetro.compareTo("L") != 0 || descanso.compareTo("S")==0) {
			base="N";
			taximetro = "L";
			descanso = "N";
	
			if(viajeLocal!=null){
			
				if (viajeLocal.getViaEstLoc() == 'I') {
					viajeLocal.setViaEstLoc('F');
					this.parteVisual.finalizarViaje();
				}
				
			}
			
			// Actualizar formulario.
			parteVisual.setBase("N");
			parteVisual.setTaximetro("L");
			
			System.out.println("TaxiMovilME.java - setLibre()");
			enviarEvento();
		}			
	}
	
	/**
	 * Acts when the taximeter is free or the driver is resting; a trip in 'A' or 'M' moves to 'I',
	 * meaning the passenger is aboard.
	 */
	public void setOcupado(){
		
		if (taximetro.compareTo("O") != 0 || descanso.compareTo("S")==0) {
			
			base="N";
			descanso = "N";
			taximetro = "O";
	
			if (viajeLocal!=null){
				if (viajeLocal.getViaEstLoc() == 'A' || viajeLocal.getViaEstLoc() == 'M') {
					viajeLocal.setViaEstLoc('I');
					parteVisual.iniciarViaje();
				}
			}
	
			parteVisual.setBase("N");
			parteVisual.setTaximetro("O");
					
			System.out.println("TaxiMovilME.java - setOcupado()");
			
			enviarEvento();	
		}
	}
	
	public String getPanico() {
		return panico;
	}

	/**
	 * Sends at once only on a real change, so repeated calls with the same value do nothing.
	 */
	public void setPanico(String valor) {

		if (this.panico.compareTo(valor) != 0) {
			this.panico = valor;
			parteVisual.setPanico(valor);
			System.out.println("TaxiMovilME.java - setPanico() - valor:" + valor);
			enviarEvento();
		}
	}
	
	/**
	 * Rest "S" is refused while a trip is accepted or confirmed ('A' or 'M'). When allowed, going
	 * to rest also frees the taximeter, finishes a trip in 'I' and leaves base.
	 */
	public void setDescanso(String valor) {

		if (this.descanso.compareTo(valor) != 0) {

			boolean permite = true;

			// Valida el Cambio para "S", en caso que no se permita en la situacion actual.
			if ((valor.compareTo("S") == 0) &&
					// Tiene un viaje asignado de la central en espera de iniciarlo o en realizacion.
					(this.viajeLocal != null && (this.viajeLocal.getViaEstLoc() == 'A' || this.viajeLocal.getViaEstLoc() == 'M'))) {
				permite = false;
			}

			if (permite) {

				this.descanso = valor;
	
				if (valor.compareTo("S") == 0) {
	
					if (taximetro.compareTo("L") != 0) {
						taximetro = "L";
	
						if (this.viajeLocal != null) {
							if (this.viajeLocal.getViaEstLoc() == 'I') {
								this.viajeLocal.setViaEstLoc('F');
								this.parteVisual.finalizarViaje();
							}
						}
						
						parteVisual.setTaximetro("L");
					}
					
					this.base = "N";
					parteVisual.setBase("N");
				}
				
				parteVisual.setDescanso(valor);
				
				this.enviarEvento();
			}
		}
	}

	/**
	 * Entering base is allowed only while free, not resting and with no vigente trip. Leaving base
	 * is allowed whenever the value differs, and nothing is sent when the value is unchanged.
	 */
	public void setBase(String valor){
		
		boolean aplica = false;
		if(base.compareTo(valor)!=0){
			
			
			if(valor.compareTo("S")==0){
				
				if(taximetro.compareTo("L")==0 && 
						descanso.compareTo("N")==0){
					
					if (viajeLocal==null){
						aplica =true;
					} else if (viajeLocal.getViaIdVigente()==0){
						aplica =true;
					}
		
				}
			
			}else{
				aplica =true;
			}
		}
		
		if(aplica){
			base=valor;
			parteVisual.setBase(valor);
			enviarEvento();
		}
	}
	
	public String getBase(){
		return base;
	}
	
	/**
	 * Copies the offered id into viajeId before the UI is asked to show the offer.
	 */
	private void ofrecerViaje() {
		
		System.out.println("TaxiMovil.java - ofrecerViaje() - pt 10");
		viajeId =viajeLocal.getViaId(); 
		System.out.println("TaxiMovil.java - ofrecerViaje() - pt 20");
		parteVisual.actualizarInfoViaje();
		System.out.println("TaxiMovil.java - ofrecerViaje() - pt 30");
		parteVisual.ofrecerViaje();
		System.out.println("TaxiMovil.java - ofrecerViaje() - pt 40");
	}
	
	/**
	 * Needs a current trip, since viajeLocal is used without a null check. Setting viaAcc to "A"
	 * makes the next enviarEvento report the acceptance with the offered id.
	 */
	public void aceptarViaje() {
		
		viajeLocal.setViaEstLoc('A');
		parteVisual.actualizarInfoViaje();

		this.base="N";
		parteVisual.setBase("N");
		parteVisual.setTaximetro(taximetro);
		
		// Debe enviar evento.
		if (this.viaAcc.compareTo("A") != 0) {
			this.viaAcc = "A";
			enviarEvento();
		}
	}

	/**
	 * Like aceptarViaje, but also clears base only when the rejection is new.
	 */
	public void rechazarViaje() {
		
		viajeLocal.setViaEstLoc('R');
		parteVisual.actualizarInfoViaje();
		
		// Debe enviar evento.
		if (this.viaAcc.compareTo("R") != 0) {
			this.viaAcc = "R";
		
			this.base = "N";
			parteVisual.setBase("N");
		
			enviarEvento();
		}
	}
	
	/**
	 * Marks the trip 'G' locally only; nothing is sent to the server.
	 */
	public void ignorarViaje() {

		viajeLocal.setViaEstLoc('G');
		parteVisual.actualizarInfoViaje();
	}
	
	/**
	 * Cancela el viaje desde Central, si existe uno igual pasado por parametro. Se desmarca en forma local ya que lo
	 * elimina la central.
	 * 
	 * @param viaId
	 *            La id de viaje a cancelar.
	 */
	private void cancelarViajeDesdeCentral(int viaId) {
		// Controla que sea el mismo viaje.
		if (viajeLocal != null && viaId == viajeLocal.getViaId()) {
			// Changes here are local and do not call enviarEvento; the next timer tick sees the
			// taximeter and base differences and sends them.
			this.base = "N";
			taximetro = "L";
	
			viajeLocal.setViaEstLoc('C');
			parteVisual.actualizarInfoViaje();
		
			parteVisual.cancelarViajeDesdeCentral(viaId);
	
			parteVisual.setBase("N");
			parteVisual.setTaximetro(taximetro);
		}
	}
	
	/**
	 * Quita el viaje asignable, si existe uno igual pasado por parametro y esta aceptado. Se desmarca en forma
	 * local ya que lo quita la central.
	 * 
	 * @param viaId
	 *            La id de viaje a quitar.
	 */
	private void quitarViajeAsignable(int viaId) {
		// Controla que sea el mismo viaje.
		if (viajeLocal != null && viaId == viajeLocal.getViaId() && viajeLocal.getViaEstLoc() == 'A') {
			// As with cancellation, the changes reach the server on the next timer tick, and the
			// trip state goes to 'N'.
			this.base = "N";
			taximetro = "L";
	
			viajeLocal.setViaEstLoc('N');
			parteVisual.actualizarInfoViaje();
		
			parteVisual.quitarViajeAsignable(viaId);
	
			parteVisual.setBase("N");
			parteVisual.setTaximetro(taximetro);
		}
	}
	
	private void cancelarIngABase() {
	
		// Sends only if base was set, so a repeated "04" does nothing.
		if (base.compareTo("N") != 0) {
			base = "N";
			parteVisual.setBase("N");
			
			parteVisual.cancelarIngABase();
			enviarEvento();
		}
	}
	
	private void avisarNoEstaEnBase() {
		
		// Only warns the driver and does not change base.
		if (base.compareTo("N") != 0) {
			parteVisual.avisarNoEstaEnBase();
		}
	}
	
	/**
	 * Only forwards the connection state to the UI.
	 */
	void conectadoConCPD() {
		
		parteVisual.conectadoConCPD();
		
	}
	
	void desconectadoConCPD() {
		parteVisual.desconectadoConCPD();

	}
	
	/**
	 * Stops everything first, then erases the saved last login and password in DbLocal before
	 * telling the UI.
	 */
	private void procesarVersionRechazada(){

		this.detener();
		
		DbLocal dbLocal = new DbLocal();
		dbLocal.load(this);
		
		dbLocal.setLoginUltimo("");
		dbLocal.setPassUltimo("");
		
		dbLocal.save(this);
		
		parteVisual.procesarVersionRechazada();

	}
	
	/**
	 * Same teardown and erasing of saved credentials as for a rejected version.
	 */
	private void procesarLoginRechazado(){

		this.detener();
		
		DbLocal dbLocal = new DbLocal();
		dbLocal.load(this);
		
		dbLocal.setLoginUltimo("");
		dbLocal.setPassUltimo("");
		
		dbLocal.save(this);
		
		parteVisual.procesarLoginRechazado();

	}
	
	/**
	 * Same teardown and erasing of saved credentials, passing the server's text to the UI.
	 */
	private void avisarConexionNoValida(String sAux){
		
		this.detener();
		
		DbLocal dbLocal = new DbLocal();
		dbLocal.load(this);
		
		dbLocal.setLoginUltimo("");
		dbLocal.setPassUltimo("");
		
		dbLocal.save(this);
		
		this.parteVisual.avisarConexionNoValida(sAux);
	}
	
	private void procesarLoginConexionAceptado() {
		
		DbLocal dbLocal = new DbLocal();
		dbLocal.load(this);
		
		dbLocal.setLoginUltimo( this.loginIngresado);
		dbLocal.setPassUltimo(this.passIngresado);
		
		dbLocal.save(this);
		
	}
	
	/**
	 * Only 'A' moves to 'M', but the UI is told about the confirmation in any state once the id
	 * matches.
	 */
	private void informarViajeConfirmado(int viaId) {
		// Controla que sea el viaje.
		if (viajeLocal != null && viaId == viajeLocal.getViaId()) {
			if (viajeLocal.getViaEstLoc() == 'A') {
				viajeLocal.setViaEstLoc('M');
				parteVisual.actualizarInfoViaje();
			}

			parteVisual.informarViajeConfirmado(viaId);
		}
	}

	public Configuracion getConfiguracion() {
		return configuracion;
	}
	
	public ViajeLocal getViajeLocal() {
		return viajeLocal;
	}
	
	/**
	 * Convierte en un string de longitud 14 una fecha en el formato yyyymmddhhmmss
	 * @param date Date con la hora a convertir.
	 * @return Devuelve la fecha en formato yyyymmddhhmmss
	 */
	private String timeToString(Date date) {

		// Uses the default time zone and locale calendar, so the value formatted is the Date as
		// already shifted by the caller.
		Calendar c = Calendar.getInstance();
		c.setTime(date);

		int yyyy = c.get(Calendar.YEAR);
		// Calendar months start at 0, so 1 is added; each part below 10 gets a leading zero, so
		// month index 2 gives "03" and hour 9 gives "09".
		int MM = c.get(Calendar.MONTH) + 1;
		int dd = c.get(Calendar.DAY_OF_MONTH);
		int HH = c.get(Calendar.HOUR_OF_DAY);
		int mm = c.get(Calendar.MINUTE);
		int ss = c.get(Calendar.SECOND);

		// Obtener datos en formato string.
		String t = yyyy +
				(MM < 10? "0": "") + MM +
				(dd < 10? "0": "") + dd +
				(HH < 10? "0": "") + HH +
				(mm < 10? "0": "") + mm +
				(ss < 10? "0": "") + ss;

		return t;
	}
	

	/**
	 * Unlike String.split, this keeps every empty field and always returns at least one element.
	 * For example, "a,,b" gives "a", "", "b", and "" gives a single "".
	 */
	private String[] StringSplit(String original, String separator) {
		Vector<String> nodes = new Vector<String>();
		// Parse nodes into vector
		int index = original.indexOf(separator);
		while (index >= 0) {
			nodes.addElement(original.substring(0, index));
			original = original.substring(separator.length() + index);
			index = original.indexOf(separator);
		}
		// Get the last node
		nodes.addElement(original);

		// Create splitted string array
		String[] result = new String[nodes.size()];
		if (nodes.size() > 0) {
			for (int loop = 0; loop < nodes.size(); loop++)
				result[loop] = nodes.elementAt(loop);
			return result;
		}

		return result;
	}
	
	/**
	 * Gives a bound client direct access to this service instance.
	 */
	public class LocalBinder extends Binder {
        public TaxiMovilAndroid getService() {
            return TaxiMovilAndroid.this;
        }
    }
	
	/**
	 * GPS calls update after attach in iniciar. It copies the fix, recomputes cartPoint in place
	 * (zero without a fix) and refreshes the GPS view; enviarEvento reads positionExt on its next
	 * tick.
	 */
	public class GPSObserver implements Observer{
		
		public void update() {
			
			PositionExt posicion = gps.getPosicion();
			positionExt = posicion == null ? null : new PositionExt(posicion);
			
			// Convertir el vertex a grises (solo para el graficador).
			if (positionExt == null) {
				cartPoint[0] = 0;
				cartPoint[1] = 0;
			} else {
	
				cartPoint[0] = geoVarios.Latitud_a_X(positionExt.getLatitude());
				cartPoint[1] = geoVarios.Longitud_a_Y(positionExt.getLongitude());
				
			}
			
			parteVisual.actualizarGPS();
			
		}
	}
	
	/**
	 * Returns the latest fix copied by GPSObserver, or null when there is none.
	 */
	public PositionExt getPositionExt(){
		return positionExt;
	}

}
