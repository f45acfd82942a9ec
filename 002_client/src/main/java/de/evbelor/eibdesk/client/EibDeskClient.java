/*
 * Starts the client by loading the shared message bundle into Globals before constructing the main
 * frame.
 */
package de.evbelor.eibdesk.client;

import de.evbelor.eibdesk.utils.Globals;
import de.evbelor.utils.localization.Messages;

public class EibDeskClient {
	
	public static void main(String[] args) {
		Globals.messages = new Messages("de.evbelor.eibdesk.messages");
		new ClientFrame();
	}
}
