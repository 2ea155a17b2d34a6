/*
 * Runs a background thread that keeps connecting to the server at the configured host and port. On
 * each connection it first sends a login line. It then passes every received line to
 * TaxiMovilAndroid.procesarMensaje until the stream ends or a read fails. Outgoing lines wait in
 * msgParaEnviar and are flushed in order by enviarMensaje, which marks the last one with ",S" and
 * the rest with ",N". taxiMovilAndroid is told of every connect and disconnect, so it must be set
 * before start().
 */
package ixranor.driver.android;

import java.io.IOException;
import java.net.Socket;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ixranor.driver.android.utils.NetReader;
import ixranor.driver.android.utils.NetWriter;

public class ConexionCPD extends Thread {
	/**
	 * This is volatile so that a write from detenElHilo on another thread is seen by the run loop,
	 * which checks it at the top of each cycle and before the 25-second wait.
	 */
	private volatile boolean continuar = true;
	NetReader netReader;
	NetWriter netWriter;
	TaxiMovilAndroid taxiMovilAndroid;
		
	/**
	 * Outgoing queue, where index 0 is sent first; this class only touches it inside synchronized
	 * methods of this object.
	 */
	Vector<String> msgParaEnviar = new Vector<String>();
	/**
	 * This is true only between a successful connect and the end of that session; while it is
	 * false, enviarMensaje returns at once and queued lines wait for the next connection.
	 */
	boolean conectadoConCPD = false;
	
	Date fechaUltTransm = new Date();
	Date fechaUltTransmPos = new Date();
	
	public String sLoginIngresado = "";
	public String sPassIngresado = "";
	
	Configuracion configuracion;
	
	/**
	 * The entered login and password are used only when configuracion.isLoginAutomatico() is
	 * false.
	 */
	public ConexionCPD(Configuracion pConfiguracion, String pLoginIngresado, String pPassIngresado){
		configuracion = pConfiguracion;

		sLoginIngresado = pLoginIngresado;
		sPassIngresado = pPassIngresado;
	}
	
	/**
	 * This must be called before start(), because run() calls taxiMovilAndroid on both the success
	 * path and the failure path without a null check.
	 */
	public void setTaxiMovilAndroid(TaxiMovilAndroid taxiMovilAndroid){
		this.taxiMovilAndroid = taxiMovilAndroid;
	}
	
	public void run() {
		while(continuar){
			System.out.println("ConexionCPD.java - run() - CICLO DEL THREAD");
			Socket sc = null;
			
			try{
				System.out.println("ConexionCPD.java - run() - todo bien 0 direccion: "+configuracion.getTheMc()+":"+configuracion.getThePort());
				// Any exception from opening the socket or building the reader and writer goes to
				// the catch, which reports the disconnection; the loop then retries after the
				// wait.
				sc = new Socket(configuracion.getTheMc(), configuracion.getThePort());
				conectadoConCPD = true;
				taxiMovilAndroid.conectadoConCPD();

				System.out.println("ConexionCPD.java - run() - todo bien 1");
				netReader = new NetReader(sc);
				System.out.println("ConexionCPD.java - run() - todo bien 2");
				netWriter = new NetWriter(sc);
				System.out.println("ConexionCPD.java - run() - todo bien 3");	
				
				// This returns normally only when the "\rEOF" line arrives; an IOException while
				// reading takes the catch path instead, and both paths report the disconnection.
				manejarSocketCPD();
				
				conectadoConCPD = false;	
				taxiMovilAndroid.desconectadoConCPD();
			} catch (Exception err){
				System.out.println("ConexionCPD.java - run() - no puede iniciar conexion - "+err.getMessage());
				
				conectadoConCPD = false;
				taxiMovilAndroid.desconectadoConCPD();				
			} //fin try
			
			try{
				// sc is still null when the Socket constructor threw, so there is nothing to
				// close.
				if(sc != null) sc.close();
			}catch(IOException ex){
				System.out.println("ConexionCPD.java - run() - close - "+ex);
			}
			
			// Attempts are spaced by 25 seconds, so with the server down there is one try every 25
			// s plus the connect time. An interrupt only cuts the wait short; the loop goes on
			// while continuar holds.
			if(continuar)
				try{
					sleep(25000);
				}catch(InterruptedException ex){
					System.out.println("ConexionCPD.java - run() - "+ex);					
				}
		}
	}
	
	/**
	 * The flag is only checked between cycles; the reader is also closed and the envios executor
	 * shut down, after which enviarMensaje2 can submit no more tasks.
	 */
	public void detenElHilo(){
		continuar = false;
		
		if(netReader != null) netReader.close();
		envios.shutdown();
	}
	
	private void manejarSocketCPD() throws IOException {
		String sLogin = new String(sLoginIngresado);
		String sPass = new String(sPassIngresado);
		
		if(configuracion.isLoginAutomatico()){
			sLogin = configuracion.getUsuLogin();
			sPass = configuracion.getUsuPass();
		}

		//01,0,idTer,claveTer,IMEI,version,Login,Password
		String mensaje = "01,0,"+configuracion.getIdTerminal()+","+
							configuracion.getKeyTerminal()+","+
							configuracion.getIMEI()+","+
							configuracion.getVersion()+","+			
							sLogin + "," + 
							sPass;
		// Putting the login at the head means it goes out before lines queued while offline: a
		// queue [A,B] becomes [login,A,B] and is sent as "login,N", "A,N", "B,S".
		agregarMensajeEnTop(mensaje);
		enviarMensaje();

		while (true) {
			System.out.println("ConexionCPD.java - manejarSocketCPD()- Antes de getLine");			
			String message = netReader.getLine();
			System.out.println("ConexionCPD.java - manejarSocketCPD()- Despu\u00e9s de getLine");
			// Only this exact text ends the session; every other line, including an empty one, is
			// handed on for processing.
			if (message.equals("\rEOF")) {
				System.out.println("ConexionCPD.java - manejarSocketCPD()- - Server died\n");
				break;
			}
	
			System.out.println("ConexionCPD.java - manejarSocketCPD()- message recibido: " + message + "\n");			
			// Processing runs on this connection thread, so the next line is not read until
			// procesarMensaje returns.
			taxiMovilAndroid.procesarMensaje(message);
			System.out.println("ConexionCPD.java - manejarSocketCPD()- Volver a loop");
		}
	}
	
	/* agrega un mensaje para enviar al CPD. Forzosamente al principio. */	
	private synchronized void agregarMensajeEnTop(String mensaje){
		System.out.println("ConexionCPD.java - agregarMensajeEnTop() - largo mensaje: " + mensaje.length());

		try{
			// Both branches leave the message at index 0; insertElementAt shifts the existing
			// entries up by one.
			if(msgParaEnviar.size() == 0) msgParaEnviar.addElement(mensaje);
			else msgParaEnviar.insertElementAt(mensaje, 0);
		}
		catch (Exception ex) {
			System.out.println("ConexionCPD.java - agregarMensajeEnTop() - ex: " + ex.getMessage());		
		}
	}	
	
	/* agrega un mensaje para enviar al CPD. */
	public synchronized void agregarMensaje(String mensaje){
		try{
			// This only appends; nothing is sent until enviarMensaje is called, and the queue has
			// no size limit here.
			msgParaEnviar.addElement(mensaje);
		}
		catch (Exception ex) {
			System.out.println("ConexionCPD.java - agregarMensaje() - " + ex);
		}
	}
	
	/**
	 * A line is removed only after putLine returns, so a failed write leaves it at the head and
	 * stops the drain for a retry on a later call. The suffix is added to a local copy, so a
	 * retried line never gets a second flag.
	 */
	public synchronized void enviarMensaje(){
		if(!conectadoConCPD) return;
		
		while(msgParaEnviar.size() > 0){
			String mensaje = msgParaEnviar.elementAt(0);

			try{				
				if(msgParaEnviar.size() == 1) mensaje += ",S";
				else mensaje += ",N";
				
				netWriter.putLine(mensaje);
				msgParaEnviar.removeElementAt(0);
			}catch(Exception e){
				System.out.println("ConexionCPD.java - enviarMensaje() - e:"+e.getClass().getCanonicalName()+"-"+e.getMessage());
				break;
			}
		}		
	}	
	
	/* envia los mensajes pendientes al CPD, cada uno en una tarea aparte de un unico hilo, en orden. */
	private static String mensajeAEnviar;
	/**
	 * A single-thread executor runs tasks one at a time in the order they are submitted, so the
	 * writes keep the queue's order.
	 */
	private final ExecutorService envios = Executors.newSingleThreadExecutor();
	
	/**
	 * Unlike enviarMensaje, each line is removed as soon as its write task is submitted; if the
	 * write later fails, it is only logged and not put back.
	 */
	public synchronized void enviarMensaje2(){
		if(!conectadoConCPD) return;
		
		while(msgParaEnviar.size() > 0){
			mensajeAEnviar = msgParaEnviar.elementAt(0);

			try{
				if(msgParaEnviar.size() == 1) mensajeAEnviar += ",S";
				else mensajeAEnviar += ",N";
				
				// The value is copied to a final local so the task writes exactly this line, even
				// if mensajeAEnviar changes before the task runs.
				final String mensajeHilo = mensajeAEnviar;
				envios.execute(new Runnable()
				{
					public void run() {
						try {
							netWriter.putLine(mensajeHilo);
						} catch (Exception e1) {
							System.out.println("ConexionCPD.java - enviarMensaje2() - e1:"+e1.getClass().getCanonicalName()+"-"+e1.getMessage());
						}
					}
				});

				msgParaEnviar.removeElementAt(0);
			}catch(Exception e){
				System.out.println("ConexionCPD.java - enviarMensaje2() - e:"+e.getClass().getCanonicalName()+"-"+e.getMessage());
				break;
			}
		}		
	}		
}
