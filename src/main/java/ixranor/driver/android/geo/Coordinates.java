/*
 * Holds a latitude and longitude in degrees and measures the great-circle distance to another
 * point on a sphere of radius RADIO_TIERRA.
 */
package ixranor.driver.android.geo;

/**
 * Un punto geografico en grados.
 */
public class Coordinates {

	/** Radio medio de la Tierra en metros. */
	private static final double RADIO_TIERRA = 6371008.8;

	private double latitude;
	private double longitude;

	public Coordinates(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Distancia en metros sobre la superficie de la Tierra (haversine).
	 */
	public float distance(Coordinates otra) {
		double dLat = Math.toRadians(otra.latitude - latitude);
		double dLon = Math.toRadians(otra.longitude - longitude);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(otra.latitude))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Clamping at 1 keeps asin defined when rounding pushes sqrt(a) just past 1 for
		// near-opposite points. Example: points 0.002 degrees of latitude apart on one meridian
		// give 2·R·asin(sin(0.001°)), which is about 222.4 m.
		return (float) (2 * RADIO_TIERRA * Math.asin(Math.min(1, Math.sqrt(a))));
	}
}
