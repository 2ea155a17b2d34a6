// Stand-in for the MicroDouble fixed-point maths library (not served by any registry): each method
// takes and returns a double as its IEEE-754 bit pattern and computes with java.lang.Math.
package com.cronos.net.dclausen.microfloat;

public final class MicroDouble {

	private MicroDouble() {
	}

	public static long log(long d) {
		return Double.doubleToLongBits(Math.log(Double.longBitsToDouble(d)));
	}

	public static long exp(long d) {
		return Double.doubleToLongBits(Math.exp(Double.longBitsToDouble(d)));
	}

	public static long atan(long d) {
		return Double.doubleToLongBits(Math.atan(Double.longBitsToDouble(d)));
	}
}
