/*
 * Base panel for the display elements: it keeps the connection handler for subclasses to send
 * through and draws a one-pixel foreground-coloured bottom line between stacked elements.
 */
package de.evbelor.eibdesk.client.elements;

import de.evbelor.eibdesk.client.BMXAutoConnectionHandler;
import de.evbelor.eibdesk.utils.Globals;

import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public abstract class ClientElement extends JPanel{

	protected BMXAutoConnectionHandler bch;
	
	public ClientElement(BMXAutoConnectionHandler bch, HashMap<String, String> props){
		this.bch = bch;
		this.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Globals.COLOR_FOREGROUND));
	}
	
	public abstract int getElementType();

	public abstract int getElementVersion();
}
