/*
 * Plain holder for one GPS position: GPSAndroid fills a new one on each location update. The copy
 * constructor takes a snapshot that later setter calls on the source do not change, though the
 * Date reference is shared.
 */
package ixranor.driver.android.position;

import java.util.Date;

/**
 * Una posicion GPS: fecha, elevacion, latitud, longitud, rumbo y velocidad (km/h).
 */
public class PositionExt {

	private Date date;
	/**
	 * Whole metres, because GPSAndroid truncates the altitude with an int cast.
	 */
	private int elevation;
	private double latitude;
	private double longitude;
	/**
	 * Bearing in whole degrees, truncated from Location.getBearing in GPSAndroid.
	 */
	private int course;
	/**
	 * Whole km/h, which GPSAndroid rounds from metres per second.
	 */
	private int speed;

	public PositionExt() {
	}

	/**
	 * Copia otra posicion. La copia de null es una posicion con los valores por defecto (0, sin
	 * fecha), ya que se llama con null cuando no hay posicion.
	 */
	public PositionExt(PositionExt positionExt) {
		if (positionExt != null) {
			date = positionExt.date;
			elevation = positionExt.elevation;
			latitude = positionExt.latitude;
			longitude = positionExt.longitude;
			course = positionExt.course;
			speed = positionExt.speed;
		}
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getElevation() {
		return elevation;
	}

	public void setElevation(int elevation) {
		this.elevation = elevation;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getCourse() {
		return course;
	}

	public void setCourse(int course) {
		this.course = course;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}
}
