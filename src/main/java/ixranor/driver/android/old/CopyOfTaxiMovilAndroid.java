/*
 * Keeps a taxi driver's state (meter free or occupied, rest, panic, base, the driver's answer to a
 * trip offer, the GPS position) and reports it to a central connection as comma-separated text
 * messages. GPSObserver replaces the current position on each GPS notification. A Timer runs
 * enviarEvento every 5 seconds, and each state setter also calls it right after a change.
 * enviarEvento compares every reported value with its copy from the last send and picks a full
 * position message, a keep-alive or nothing. procesarMensaje dispatches incoming messages by their
 * first field, and detener undoes what iniciar started.
 */
package ixranor.driver.android.old;

import android.app.Activity;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import ixranor.driver.android.ConexionCPD;
import ixranor.driver.android.Configuracion;
import ixranor.driver.android.GPS;
import ixranor.driver.android.ParteVisual;
import ixranor.driver.android.ViajeLocal;
import ixranor.driver.android.geo.Coordinates;
import ixranor.driver.android.geo.geoVarios;
import ixranor.driver.android.position.PositionExt;
import ixranor.driver.android.utils.Observer;

public class CopyOfTaxiMovilAndroid {

	public GPS gps;

	private ConexionCPD conexionCPD;
	private Configuracion configuracion;
	/**
	 * positionExt is the latest GPS reading, set by GPSObserver; positionExtAnt is the reading as
	 * of the previous enviarEvento run and is used to measure distance between runs.
	 */
	PositionExt positionExt, positionExtAnt;
	PositionExt positionExtTransm;
	/**
	 * Time of the last position message; it starts at construction time, so the maximum wait is
	 * counted from there.
	 */
	Date fechaUltTransmPos = new Date();
	/**
	 * Stays null until the first message of any kind is sent, and enviarEvento treats null as a
	 * reason to send a position.
	 */
	Date fechaUltTransm;
	
	ParteVisual parteVisual;
	ViajeLocal viajeLocal;
	Observer gpsObserver;
	/**
	 * Each field ending in Transm holds the value last sent. Because taximetroTransm starts empty
	 * while taximetro starts as "L", and descanso starts as "S" against "N", the very first
	 * enviarEvento run always sends a position.
	 */
	String encendido=" ";
	String encendidoTransm=" ";
	String taximetro="L";
	String taximetroTransm="";
	String panico="N";
	String panicoTransm="N";
	double[] cartPoint = {0,0}, cartPointTransm = {0,0}, cartPointAnt = {0,0};
	Timer timer;
	/**
	 * Whole distance units summed over enviarEvento runs since the last position message; reset to
	 * 0 when one is sent.
	 */
	int distanciaAcum = 0;
	
	long viajeId=0;
	String viaEsado=" ";
	/**
	 * Pending answer to an offered trip ("A" or "R"); it is cleared once sent, so each answer goes
	 * out in a single message.
	 */
	String viaAcc="";
	String viaAccTransm="";
	
	int velocidadOdo=0;
	int velocidadOdoTransm=0;
	String descanso="S";
	String descansoTransm="N";
	String base="N";
	String baseTransm="N";
	int direccionSis= 0;
	int direccionSisTransm= 0;
	Date horaInicio = new Date();
	Date horaUltSolReinicio = new Date();
	Date horaInicializadoGPS, horaGpsApagado;
	boolean gpsApagado = false;
	
	/**
	 * Loads the stored configuration from the activity and builds the connection from the entered
	 * login and password before the shared GPS setup.
	 */
	public CopyOfTaxiMovilAndroid(Activity activity, String sLoginIngresado, String sPassIngresado){
		configuracion = new Configuracion(activity);
		configuracion.almacenamientoToConfiguracion(); //Carga parcial
				
		//----------------------------------------------------------
		//  Armo la Conexion con CPD
		//----------------------------------------------------------
		conexionCPD = new ConexionCPD(this.configuracion, sLoginIngresado, sPassIngresado);
		constructorParte2();
	}
	
	public CopyOfTaxiMovilAndroid(ParteVisual pv, Configuracion pConfiguracion, ConexionCPD pConexionCPD) {
		configuracion = pConfiguracion;
		parteVisual = pv;
		conexionCPD = pConexionCPD;
		constructorParte2();
	}
	
	/**
	 * Both positions start empty. The GPS is built from the configured port and baud rate, and the
	 * emulator file path gets a leading "/".
	 */
	private void constructorParte2(){
		positionExt = new PositionExt();
		positionExtTransm = new PositionExt();
		//----------------------------------------------------------
		//  Armo el GPS
		//----------------------------------------------------------
		gps = new GPS(configuracion.getPortGps(), configuracion.getBaudRateGps());
		gps.setParteVisual(parteVisual);
		gps.setTipoDeGPS(configuracion.getTipoDeGPS());
		gps.setEmuladorGpsFileCompleto( "/" + configuracion.getEmuladorGpsFile());
	}
	
	/**
	 * The GPS is initialised and observed before the timer starts. The timer runs enviarEvento at
	 * once and then every 5000 ms on its own thread, and the connection thread is started last.
	 */
	public void iniciar() {
		gps.inicializar();
		gpsObserver = new GPSObserver();
		gps.attach(gpsObserver);
		
		this.timer = new Timer();
		TimerTask task = new TimerTaskPrincipal();
		timer.schedule(task, 0, 5000);
		//------------------
		conexionCPD.start();
	}
	
	private void enviarEvento(){
		String mensaje = "", sFechaGPS = "";
		boolean envioPosicion = false, envioEstoyVivo = false;
		Date fechaActual = new Date(), fechaVeh = new Date();
		// Vehicle time is the current time plus the configured zone adjustment, added as
		// milliseconds because getTime returns milliseconds.
		fechaVeh.setTime( fechaActual.getTime() + this.configuracion.getAjuste_zona_horaria() );
		String sFechaVeh = timeToString(fechaVeh);
		
		// Distance between the previous and the current reading, truncated to an int, is added on
		// every run, not only when sending.
		if((this.positionExtAnt != null) && (this.positionExt != null) ) {
			Coordinates c1 = new Coordinates(this.positionExtAnt.getLatitude(), this.positionExtAnt.getLongitude());
			Coordinates c2 = new Coordinates(this.positionExt.getLatitude(), this.positionExt.getLongitude());
		    float distancia = c1.distance(c2);
			this.distanciaAcum += (int)distancia;
		}
		
		// Any reported state that differs from its last sent value forces a position message.
		if((this.velocidadOdo != this.velocidadOdoTransm) 
				|| (this.encendido.compareTo(this.encendidoTransm) != 0) 
				|| (this.taximetro.compareTo(this.taximetroTransm) != 0) 
				|| (this.descanso.compareTo(this.descansoTransm) != 0) 
				|| (this.panico.compareTo(this.panicoTransm) != 0) 
				|| (this.base.compareTo(this.baseTransm) != 0) 
				|| (this.encendido.compareTo(this.encendidoTransm) != 0) 
				|| (this.viaAcc.compareTo(this.viaAccTransm) != 0)) {
			envioPosicion = true;
		}
		
		if(!envioPosicion) {
			// A position appearing or disappearing since the last send also forces one.
			if( ((this.positionExtTransm != null) && (this.positionExt == null)) || ((this.positionExtTransm == null)&&(this.positionExt != null)) ) {
				envioPosicion = true;
			}else {
				// Movement alone needs both thresholds: with 100 metres and 30000 ms configured,
				// 150 accumulated after 20 s waits, and the same distance after 30 s sends.
				if((this.distanciaAcum > this.configuracion.getMetrosEnvioPosicion()) && ((fechaActual.getTime() - this.fechaUltTransmPos.getTime()) >= this.configuracion.getTiempoEnvioPosicion()) ){
					envioPosicion = true;
				}
			}
		}
		
		if(!envioPosicion) {
			// Even without movement, a position goes out once esperaMaxEnvioPosicion has passed
			// since the last position message.
			if((fechaActual.getTime() - this.fechaUltTransmPos.getTime()) >= this.configuracion.getEsperaMaxEnvioPosicion()){
				envioPosicion = true;
			}
		}
		
		if(!envioPosicion) {
			if(this.fechaUltTransm == null){
				envioPosicion = true;
			}
		}
		
		if(!envioPosicion) {
			// fechaUltTransm is known to be non-null here. A keep-alive "02" is sent only when no
			// message of any kind has gone out for esperaMaxTransm.
			if((fechaActual.getTime() - this.fechaUltTransm.getTime()) >= this.configuracion.getEsperaMaxTransm()){
				envioEstoyVivo = true;
			}
		}
		
		long viaIdAux;
		// Trip id sent: 0 without a trip, the current trip's id when no answer is pending, and the
		// offered trip's id when an answer is pending so that the answer refers to that trip.
		if(this.viajeLocal == null) {
			viaIdAux = 0;
		}else {
			if(this.viaAcc.compareTo("") == 0) {
				viaIdAux = this.viajeLocal.getViaIdVigente();
			}else {
				viaIdAux = this.viajeLocal.getViaId();
			}
		}
		
		if(envioPosicion) {
			if (this.positionExt == null) {
				// Without a position the GPS time is empty and elevation, latitude, longitude,
				// course and speed are sent as 0; the field order otherwise matches the branch
				// below.
				mensaje = "10,0" 
						+ "," + sFechaVeh + "," + sFechaGPS + "," + "0" + "," + "0" + "," + "0" + "," + "0" + "," + this.direccionSis + "," + "0"
						+ "," + this.velocidadOdo + "," + this.encendido 
						+ "," + this.taximetro + "," + this.descanso + "," + this.panico + "," + this.base
						+ "," + viaIdAux + "," + this.viaAcc + "," + this.distanciaAcum;
			}else {
				if (this.positionExt.getDate() != null) {
					sFechaGPS = timeToString(this.positionExt.getDate());
				}
				
				mensaje = "10,0" 
						+ "," + sFechaVeh + "," + sFechaGPS + "," + this.positionExt.getElevation() + "," + this.positionExt.getLatitude() + "," + this.positionExt.getLongitude() + "," + this.positionExt.getCourse() + "," + this.direccionSis + "," + this.positionExt.getSpeed()
						+ "," + this.velocidadOdo + "," + this.encendido 
						+ "," + this.taximetro + "," + this.descanso + "," + this.panico + "," + this.base
						+ "," + viaIdAux + "," + this.viaAcc + "," + this.distanciaAcum;
			}
			// Storing the sent values makes the next run compare against them. The accept or
			// reject answer and the distance restart from empty and zero.
			this.fechaUltTransmPos = fechaActual;
			this.fechaUltTransm = fechaActual;
			this.direccionSisTransm = this.direccionSis;
			this.velocidadOdoTransm = this.velocidadOdo;
			this.encendidoTransm = this.encendido;
			this.taximetroTransm = this.taximetro;
			this.descansoTransm = this.descanso;
			this.panicoTransm = this.panico;
			this.positionExtTransm = new PositionExt( this.positionExt );
			this.cartPointTransm = this.cartPoint;
			this.baseTransm = this.base;
			this.viaAcc = "";
			this.viaAccTransm = "";
			this.distanciaAcum = 0;
		}else {
			if(envioEstoyVivo) {
				mensaje = "02";
				this.fechaUltTransm = fechaActual;
			}
		}
		
		// Send errors are only printed. The sent copies were already updated, so a failed message
		// is not repeated by change detection, only by the time limits.
		if((envioPosicion) || (envioEstoyVivo)) {
			try	{
				conexionCPD.agregarMensaje(mensaje);
				conexionCPD.enviarMensaje();
			}catch(Exception e) {
				System.out.println("TaxiMovilME.java - enviarEvento() - e:" + e.getMessage());
			}
		}
		// Snapshot taken on every run, sent or not, so the next run measures distance from here.
		this.positionExtAnt = new PositionExt( this.positionExt);
		this.cartPointAnt = this.cartPoint;
	}
	
	/**
	 * Splits the message on commas and acts on the type code in the first field; unknown codes are
	 * ignored.
	 */
	public void procesarMensaje(String mensaje) {
		String mensajeAux;
		if(mensaje.length() > 0)  {
			// A trailing comma would leave an empty last field; appending a space makes it a
			// single blank, which the checks below take as empty.
			if ( mensaje.substring( mensaje.length() - 1 ).compareTo(",") == 0 ) {
				mensajeAux = mensaje + " ";
			}else {
				mensajeAux = mensaje;
			}
		}else {
			mensajeAux = mensaje;
		}
		String[] words = StringSplit(mensajeAux, ",");
		
		if( words.length > 0 ) {
			// "01": the connection was refused, and the optional second field is passed on as the
			// reason.
			if (words[0].compareTo("01") == 0) {
				String sAux;
				if(words.length > 1) {
					sAux = words[1];
				}else {
					sAux = "";
				}
				parteVisual.avisarConexionNoValida(sAux);
			}else {
				// "02" updates settings from fields 1 to 6. Empty or non-positive numbers leave a
				// setting unchanged, and a non-numeric field throws NumberFormatException. For
				// example "02,30,,60" sets the normal acceptance time to 30, keeps the rejectable
				// one, and sets both maximum waits to 60.
				if (words[0].compareTo("02") == 0) {
					if(words.length > 1) {
						if(words[1].trim().length() > 0) {
							if(Integer.valueOf(words[1]) > 0) {
								this.configuracion.setTiempoAceptarViajeNormal(Integer.valueOf(words[1]));
							}
						}
					}
					if(words.length > 2) {
						if(words[2].trim().length() > 0) {
							if(Integer.valueOf(words[2]) > 0) {
								this.configuracion.setTiempoAceptarViajeRechazable(Integer.valueOf(words[2]));
							}
						}
					}
					if(words.length > 3) {
						if(words[3].trim().length() > 0) {
							if(Integer.valueOf(words[3]) > 0) {
								this.configuracion.setEsperaMaxTransm(Integer.valueOf(words[3]));
								this.configuracion.setEsperaMaxEnvioPosicion(Integer.valueOf(words[3]));
							}
						}
					}
					if(words.length > 4) {
						if(words[4].trim().length() > 0) {
							if(Integer.valueOf(words[4]) > 0) {
								this.configuracion.setMetrosEnvioPosicion(Integer.valueOf(words[4]));
							}
						}
					}
					if(words.length > 5) {
						if(words[5].trim().length() > 0) {
							if(Integer.valueOf(words[5]) > 0) {
								this.configuracion.setTiempoEnvioPosicion(Integer.valueOf(words[5]));
							}
						}
					}
					if(words.length > 6) {
						if(words[6].trim().length() > 0) {
							this.configuracion.setVerMapa(words[6]);
						}
					}
				}else {
					if (words[0].compareTo("03") == 0) { //quitarViajeAsignable(int viaId)
						// Codes "03" and "06" read field 1 without a length check, so a message
						// with no id throws.
						int viaId = Integer.valueOf(words[1]);
						this.quitarViajeAsignable(viaId);
					}else {
						if (words[0].compareTo("04") == 0) { //cancelarIngABase()
							this.cancelarIngABase();
						}else {
							if (words[0].compareTo("05") == 0) { //avisarNoEstaEnBase()
								this.avisarNoEstaEnBase();
							}else {
								if (words[0].compareTo("06") == 0) { //void cancelarViajeDesdeCentral(int viaId)
									int viaId = Integer.valueOf(words[1]);
									this.cancelarViajeDesdeCentral(viaId);
								}else {
									if (words[0].compareTo("07") == 0) {
										//OfrecerViaje
										System.out.println("TaxiMovil.java - procesarMensaje() - msg tipo 07");
										// A trip offer needs at least 10 fields and is taken only
										// while the meter is "L", rest is "N" and no current trip
										// id is set. Field 6 must be a single character to be used
										// as is; otherwise 'N' is stored.
										if(words.length >= 10) {
											boolean nuevoViaje = false;
											
											if(this.taximetro.compareTo("L")==0 && this.descanso.compareTo("N")==0) {
												if(this.viajeLocal == null) {
													nuevoViaje = true;
												}else {
													if(this.viajeLocal.getViaIdVigente()==0) {
														nuevoViaje = true;
													}
												}
											}
											
											if(nuevoViaje) {
												System.out.println("TaxiMovil.java - procesarMensaje() - nuevo viaje");
												this.viajeLocal = new ViajeLocal();
												this.viajeLocal.setViaId( Long.parseLong(words[1]) );
												this.viajeLocal.setViaDirVLat( Double.parseDouble(words[2]) );
												this.viajeLocal.setViaDirVLon( Double.parseDouble(words[3]) );
												this.viajeLocal.setViaDirVDsc(words[4]);
												this.viajeLocal.setViaDirVObs(words[5]);
												if(words[6].length() == 1) {
													this.viajeLocal.setViaViaUOfePermRech(words[6].charAt(0));
												}else {
													this.viajeLocal.setViaViaUOfePermRech('N');
												}
												this.viajeLocal.setViaObs(words[7]);
												this.viajeLocal.setViaCli(words[8]);
												this.viajeLocal.setViaSol(words[9]);
												this.viajeLocal.setViaEstLoc('O');
												this.ofrecerViaje();
											}
										}else {
											System.out.println("TaxiMovil.java - procesarMensaje() - msg tipo 07 sin 9 parametros");
										}
									}else {
										if(words[0].compareTo("08") == 0) {
											this.parteVisual.procesarVersionRechazada();
										}else {
											if(words[0].compareTo("09") == 0) {
												this.parteVisual.procesarLoginRechazado();
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Acts when the meter is not free or the driver is resting. A trip in state 'I' moves to 'F',
	 * and the change is sent at once.
	 */
	public void setLibre() {
		if((this.taximetro.compareTo("L")!=0) || (this.descanso.compareTo("S")==0)) {
			this.base = "N";
			this.taximetro = "L";
			this.descanso = "N";
			
			if(this.viajeLocal != null) {
				if(this.viajeLocal.getViaEstLoc() == 'I') {
					this.viajeLocal.setViaEstLoc('F');
					this.parteVisual.finalizarViaje();
				}
			}
			
			this.parteVisual.setBase("N");
			this.parteVisual.setTaximetro("L");
			System.out.println("TaxiMovilME.java - setLibre()");
			this.enviarEvento();
		}
	}
	
	/**
	 * A trip in state 'A' or 'M' moves to 'I' when the meter becomes occupied.
	 */
	public void setOcupado() {
		if((this.taximetro.compareTo("O")!=0) || (this.descanso.compareTo("S")==0)) {
			this.base = "N";
			this.descanso = "N";
			this.taximetro = "O";
			
			if(this.viajeLocal != null) {
				if((this.viajeLocal.getViaEstLoc() == 'A') || (this.viajeLocal.getViaEstLoc() == 'M')) {
					this.viajeLocal.setViaEstLoc('I');
					this.parteVisual.iniciarViaje();
				}
			}
			
			this.parteVisual.setBase("N");
			this.parteVisual.setTaximetro("O");
			System.out.println("TaxiMovilME.java - setOcupado()");
			this.enviarEvento();
		}
	}
	
	public void setPanico(String valor) {
		if(this.panico.compareTo(valor) != 0) {
			this.panico = valor;
			this.parteVisual.setPanico(valor);
			System.out.println("TaxiMovilME.java - setPanico() - valor:" + valor);
			this.enviarEvento();
		}
	}
	
	/**
	 * Going to rest ("S") with the meter occupied frees it, and any change of rest clears the base
	 * flag.
	 */
	public void setDescanso(String valor) {
		if(this.descanso.compareTo(valor) != 0) {
			this.descanso= valor;
			if( (valor.compareTo("S")==0 ) && (this.taximetro.compareTo("O")==0)) {
				this.taximetro= "L";
			}
			this.base= "N";
			this.parteVisual.setBase("N");
			this.parteVisual.setDescanso(valor);
			this.enviarEvento();
		}
	}
	
	/**
	 * Entering base ("S") is accepted only while free, not resting and without a current trip id;
	 * any other new value is always accepted.
	 */
	public void setBase(String valor) {
		boolean aplica = false;
		if(this.base.compareTo(valor) != 0) {
			if(valor.compareTo("S")==0) {
				if(this.taximetro.compareTo("L") == 0 && this.descanso.compareTo("N")==0) {
					if(this.viajeLocal == null) {
						aplica = true;
					}else {
						if(this.viajeLocal.getViaIdVigente()==0) {
							aplica = true;
						}
					}
				}
			}else {
				aplica = true;
			}
		}
		if(aplica) {
			this.base = valor;
			this.parteVisual.setBase(valor);
			this.enviarEvento();
		}
	}
	
	private void ofrecerViaje() {
		System.out.println("TaxiMovil.java - ofrecerViaje() - pt 10");
		this.viajeId = viajeLocal.getViaId();
		System.out.println("TaxiMovil.java - ofrecerViaje() - pt 20");
		this.parteVisual.actualizarInfoViaje();
		System.out.println("TaxiMovil.java - ofrecerViaje() - pt 30");
		this.parteVisual.ofrecerViaje();
		System.out.println("TaxiMovil.java - ofrecerViaje() - pt 40");
	}
	
	/**
	 * Requires an offered trip in viajeLocal. The event is sent only if an "A" is not already
	 * pending.
	 */
	public void aceptarViaje() {
		this.viajeLocal.setViaEstLoc('A');
		this.parteVisual.actualizarInfoViaje();
		this.base= "N";
		this.parteVisual.setBase("N");
		this.parteVisual.setTaximetro(this.taximetro);
		
		if(this.viaAcc.compareTo("A") != 0) {
			this.viaAcc= "A";
			this.enviarEvento();
		}
	}
	
	public void rechazarViaje() {
		this.viajeLocal.setViaEstLoc('R');
		this.parteVisual.actualizarInfoViaje();
		if(this.viaAcc.compareTo("R") != 0) {
			this.viaAcc= "R";
			this.base= "N";
			this.parteVisual.setBase("N");
			this.enviarEvento();
		}
	}
	
	/**
	 * Ignoring changes only local state; nothing is sent.
	 */
	public void ignorarViaje() {
		this.viajeLocal.setViaEstLoc('G');
		this.parteVisual.actualizarInfoViaje();
	}
	
	/**
	 * Acts only if the id matches the current trip; the cancellation is shown locally and not
	 * reported back.
	 */
	private void cancelarViajeDesdeCentral(int viaId) {
		if(this.viajeLocal != null && viaId == this.viajeLocal.getViaId()) {
			this.base = "N";
			this.viajeLocal.setViaEstLoc('C');
			this.parteVisual.actualizarInfoViaje();
			this.parteVisual.cancelarViajeDesdeCentral(viaId);
			this.parteVisual.setBase("N");
			this.parteVisual.setTaximetro(this.taximetro);
		}
	}
	
	/**
	 * Only a trip in state 'A' or 'M' is removed; any other state leaves it untouched.
	 */
	private void quitarViajeAsignable(int viaId) {
		if(this.viajeLocal != null && viaId == this.viajeLocal.getViaId()) {
			if( (this.viajeLocal.getViaEstLoc() == 'A') || (this.viajeLocal.getViaEstLoc() == 'M') ){
				this.base = "N";
				this.viajeLocal.setViaEstLoc('N');
				this.parteVisual.actualizarInfoViaje();
				this.parteVisual.quitarViajeAsignable(viaId);
				this.parteVisual.setBase("N");
				this.parteVisual.setTaximetro(this.taximetro);
			}
		}
	}
	
	private void cancelarIngABase() {
		if(this.base.compareTo("N") != 0) {
			this.base = "N";
			this.parteVisual.setBase("N");
			this.parteVisual.cancelarIngABase();
		}
	}
	
	private void avisarNoEstaEnBase() {
		if(this.base.compareTo("N") != 0) {
			this.parteVisual.avisarNoEstaEnBase();
		}
	}
	
	void conectadoConCPD(){
		this.parteVisual.conectadoConCPD();
	}

	void desconectadoConCPD(){
		this.parteVisual.desconectadoConCPD();
	}
	
	public Configuracion getConfiguracion() {
		return configuracion;
	}
	
	/**
	 * Must follow iniciar, because it cancels the timer and then sets the GPS, connection and
	 * timer fields to null.
	 */
	public void detener(){
		this.gps.detener();

		this.conexionCPD.detenElHilo();
		this.conexionCPD.interrupt();
		//wait for the thread to finish
		 boolean NotDone = true;
		 int nroIntento = 0;
		 // Polls up to 10000 times with 2 ms sleeps, about 20 seconds, until the connection thread
		 // reaches TERMINATED; an interrupt during the sleep ends the wait early.
		 while (NotDone && nroIntento < 10000 ) {
		 	if(conexionCPD == null){
				NotDone = false;
			}else if(conexionCPD.getState() == Thread.State.TERMINATED) {
		 		System.out.println("TaxiMovilAndroid.java - detener() - Thread Interrupted but it still running");
		 		NotDone = false;
		 	}else{
		 		try {
		 			Thread.sleep(2);
		 		}catch(InterruptedException e) {
					System.out.println("TaxiMovilAndroid.java - detener() - e" + e.getMessage()); 
					break;
				}
				nroIntento++;
			}
		 }

		this.timer.cancel();

		this.gps = null;
		this.conexionCPD = null;
		this.timer = null;
		
	}
	
	private class TimerTaskPrincipal extends TimerTask {
		@Override
		public final void run() {
			System.out.println("TaxiMovilAndroid.java - TimerTaskPrincipal - run() - del TIMER");
			enviarEvento();
		}
	}
	
	/**
	 * Builds yyyyMMddHHmmss in the default calendar. Month is zero-based, hence the +1, and each
	 * part under 10 gets a leading zero, so month 3 and day 5 give "0305".
	 */
	private String timeToString(Date date) {
		Calendar c = Calendar.getInstance(); 
		c.setTime(date); 
		int yyyy = c.get(Calendar.YEAR);
		int MM = c.get(Calendar.MONTH)+1;
		int dd = c.get(Calendar.DAY_OF_MONTH);
		int HH = c.get(Calendar.HOUR_OF_DAY);
		int mm = c.get(Calendar.MINUTE);
		int ss = c.get(Calendar.SECOND);
		String t = "" + yyyy + (MM<10?"0":"") + MM + (dd<10?"0":"") + dd + (HH<10?"0":"") + HH + (mm<10?"0":"") + mm + (ss<10?"0":"") + ss;
		return t;
	}
	
	/**
	 * Empty fields are kept: "a,,b" gives three elements, "a," gives "a" and "", and "" gives one
	 * empty element, so the result is never empty.
	 */
	private String[] StringSplit(String original, String separator)
    {
        Vector <String> nodes = new Vector <String> ();
 
        // Parse nodes into vector
        int index = original.indexOf(separator);
        while(index>=0) 
        {
            nodes.addElement( original.substring(0, index) );
            original = original.substring(index+separator.length());
            index = original.indexOf(separator);
        }
        // Get the last node
        nodes.addElement( original );
 
        // Create splitted string array
        String [] result = new String [ nodes.size() ];
        if( nodes.size()>0 )
        {
            for(int loop = 0; loop < nodes.size(); loop++)
            {
                result[loop] = nodes.elementAt( loop );
            }
        }
        return result;
    }
	/**
	 * Runs when the GPS notifies observers. It copies the new reading and converts it to the
	 * cartesian point.
	 */
	public class GPSObserver implements Observer{
		@Override
		public void update(){
			positionExt = new PositionExt(gps.getPosicion());
			if(positionExt == null) {
				cartPoint[0] = 0;
				cartPoint[1] = 0;
			}else {
				// cartPoint is updated in place, and enviarEvento assigns the same array to
				// cartPointTransm and cartPointAnt, so those fields always show the current
				// values.
				cartPoint[0] = geoVarios.Latitud_a_X(positionExt.getLatitude());
				cartPoint[1] = geoVarios.Longitud_a_Y(positionExt.getLongitude());
			}
			parteVisual.actualizarGPS();
		}
	}

}
