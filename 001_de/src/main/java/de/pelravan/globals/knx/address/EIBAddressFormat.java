/*
 * Holds one process-wide switch, false by default, that chooses whether addresses are written in
 * two or three levels.
 */
package de.pelravan.globals.knx.address;

public final class EIBAddressFormat {

	private static boolean twoLayer = false;

	private EIBAddressFormat() {
	}

	public static boolean is2Layer() {
		return twoLayer;
	}

	public static boolean is3Layer() {
		return !is2Layer();
	}

	public static void set2Layer(boolean twoLayer) {
		EIBAddressFormat.twoLayer = twoLayer;
	}
}
