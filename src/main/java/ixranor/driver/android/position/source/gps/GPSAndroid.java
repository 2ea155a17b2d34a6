/*
 * Adapts Android's LocationManager to IPositionExtSource. conectar registers this object for GPS
 * updates. Each onLocationChanged builds a new PositionExt, stores it with the arrival time and
 * sets the state to CONECTADO. desconectar unregisters the listener and sets SIN CONEXION. The
 * shared fields are volatile so that threads other than the main looper read the latest values.
 */
package ixranor.driver.android.position.source.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Date;

import ixranor.driver.android.MyGlobal;
import ixranor.driver.android.position.PositionExt;
import ixranor.driver.android.position.source.IPositionExtSource;

/**
 * El GPS del dispositivo, leido por el LocationManager de Android.
 */
public class GPSAndroid implements IPositionExtSource, LocationListener {

	private LocationManager locationManager;
	private volatile String estado = "SIN CONEXION";
	private volatile PositionExt posicion = null;
	private volatile Date dUltComunic = null;

	public GPSAndroid() {
		locationManager = (LocationManager) MyGlobal.context.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public PositionExt getPosition(int timeout) {
		// Returns the last stored position without waiting: null before the first update, and
		// desconectar leaves the last one in place.
		return posicion;
	}

	@Override
	public PositionExt getPosition() {
		return getPosition(-1);
	}

	@Override
	public String getEstado() {
		return estado;
	}

	@Override
	public Date getdUltComunic() {
		return dUltComunic;
	}

	@Override
	public void setdUltComunic(Date dUltComunic) {
		this.dUltComunic = dUltComunic;
	}

	/**
	 * Pide una posicion por segundo. Se llama desde el Timer de GPS, que no tiene Looper: las
	 * posiciones llegan por el Looper principal.
	 */
	@Override
	public void conectar() {
		System.out.println("GPSAndroid.java - conectar()");
		estado = "INICIALIZANDO";
		// Minimum interval is 1000 ms and minimum distance is 0 m, so updates keep coming while
		// the device stands still.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
	}

	@Override
	public void desconectar() {
		System.out.println("GPSAndroid.java - desconectar()");
		locationManager.removeUpdates(this);
		estado = "SIN CONEXION";
	}

	@Override
	public void onLocationChanged(Location location) {
		PositionExt pos = new PositionExt();
		pos.setDate(new Date(location.getTime()));
		pos.setElevation((int) location.getAltitude());
		pos.setLatitude(location.getLatitude());
		pos.setLongitude(location.getLongitude());
		pos.setCourse((int) location.getBearing());
		// m/s a km/h
		pos.setSpeed((int) Math.round(location.getSpeed() * 3.6));
		// Speed example: 11.11 m/s times 3.6 is 39.996, which rounds to 40 km/h. The finished
		// object replaces the reference in one write, so a reader never sees a half-filled
		// position.
		posicion = pos;
		dUltComunic = new Date();
		// The state turns CONECTADO only when a position arrives, not in conectar.
		estado = "CONECTADO";
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
