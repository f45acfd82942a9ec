package de.evbelor.components;

import de.evbelor.utils.Tools;

import java.awt.Component;

/**
 * Window helpers.
 */
public final class WindowUtils {

	private WindowUtils() {}

	/**
	 * Places c centred over reference, or on the screen (see Tools.centerComponent).
	 */
	public static void centerComponent(Component c, Component reference) {
		Tools.centerComponent(c, reference);
	}
}
