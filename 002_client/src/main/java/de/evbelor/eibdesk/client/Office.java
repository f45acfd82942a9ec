/*
 * Holds one office read from the project XML: its name and login come from the office tag's
 * attributes, and each element tag is kept as a raw attribute map by addElement. getElements later
 * turns every map into a client widget chosen by its numeric "type" attribute. Each widget is
 * handed the shared connection handler, so it can send and receive telegrams.
 */
package de.evbelor.eibdesk.client;

import de.evbelor.eibdesk.client.elements.Client4BitDimmer;
import de.evbelor.eibdesk.client.elements.ClientButtonEIS14;
import de.evbelor.eibdesk.client.elements.ClientDimmer;
import de.evbelor.eibdesk.client.elements.ClientElement;
import de.evbelor.eibdesk.client.elements.ClientJalousieMove;
import de.evbelor.eibdesk.client.elements.ClientJalousieStep;
import de.evbelor.eibdesk.client.elements.ClientPushButton;
import de.evbelor.eibdesk.client.elements.ClientSwitch;
import de.evbelor.eibdesk.client.elements.ClientTemperatur;
import de.evbelor.eibdesk.utils.Globals;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;

public class Office {
	private String name, username, password;
	/**
	 * Keyed by each attribute's qualified name; values stay strings until the widget constructors
	 * read them.
	 */
	private ArrayList<HashMap<String, String>> elements = new ArrayList<HashMap<String, String>>();
	
	public Office(Attributes a) {
		name = a.getValue("name");
		username = a.getValue("username");
		password = a.getValue("password");
	}
	
	public String getName() {
		return name;
	}
	
	public String getUsername() {
		return username;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void addElement(Attributes a) {
		HashMap<String, String> map = new HashMap<String, String>();
		
		for (int i = 0; i < a.getLength(); i++) {
			map.put(a.getQName(i), a.getValue(i));
		}
		
		elements.add(map);
	}
	
	public ClientElement[] getElements(BMXAutoConnectionHandler bmx) {
		// Same size and order as the element list; a type matching no case leaves its slot null.
		ClientElement[] result = new ClientElement[this.elements.size()];
		
		for (int i = 0; i < this.elements.size(); i++) {
			HashMap<String, String> m = elements.get(i);
			// A missing or non-numeric "type" makes parseInt throw NumberFormatException, which
			// stops building the whole array.
			switch (Integer.parseInt(m.get("type"))) {
				case Globals.ELEMENT_SWITCH:
					result[i] = new ClientSwitch(bmx, m);
					break;
				case Globals.ELEMENT_TEMPERATUR:
					result[i] = new ClientTemperatur(bmx, m);
					break;
				case Globals.ELEMENT_JALOUSIEMOVE:
					result[i] = new ClientJalousieMove(bmx, m);
					break;
				case Globals.ELEMENT_JALOUSIESTEP:
					result[i] = new ClientJalousieStep(bmx, m);
					break;
				case Globals.ELEMENT_DIMMER:
					result[i] = new ClientDimmer(bmx, m);
					break;
				case Globals.ELEMENT_4BIT_DIMMER:
					result[i] = new Client4BitDimmer(bmx, m);
					break;
				case Globals.ELEMENT_PUSHBUTTON:
					result[i] = new ClientPushButton(bmx, m);
					break;
				case Globals.ELEMENT_BUTTON_EIS14:
					result[i] = new ClientButtonEIS14(bmx,m);
					break;
			}
		}
		
		return result;
	}
}
