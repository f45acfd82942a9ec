/*
 * Swing editor block for a one-address switch element: a grey title label next to stacked on and
 * off icons, a description field and one address selector. setAttributes loads both values from
 * SAX attributes, and getXMLData writes them back under the same keys. getPropertyPairs exposes
 * the widgets for editing, and getPropertyPairValues produces label/value maps for them.
 */
package de.evbelor.eibdesk.editor.elements;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.pelravan.globals.esf.ESFData;
import de.evbelor.components.addressfield.JAddressSelector;
import de.evbelor.eibdesk.editor.Office;
import de.evbelor.eibdesk.utils.Globals;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.xml.sax.Attributes;

public class EditorSwitch extends EditorElement {

	/**
	 * Type code returned by getElementType; it differs from the jalousie move element's 2.
	 */
	public static int ELEMENT_TYPE = 0;
	public static int VERSION = 1;

	private JTextField description = new JTextField();
	/**
	 * Persisted as the attribute addressobject0 by both getXMLData and setAttributes.
	 */
	private JAddressSelector switchaddress;

	/**
	 * Create a new Switch-Element
	 * 
	 * @param data
	 *            The AddressFieldData for all Adresses
	 */
	public EditorSwitch(ESFData data) {
		switchaddress = new JAddressSelector(data, 1, null);

		// refresh name in Element
		switchaddress.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// An empty address description leaves the current text untouched, so a typed
				// description survives choosing an address that has none.
				if (!switchaddress.getDescription().equals("")) {
					description.setText(switchaddress.getDescription());
				}
			}
		});

		// The title column stretches while the icon column keeps its preferred width, all in a
		// single row.
		setLayout(new FormLayout("fill:pref:grow, pref", "fill:pref"));

		JLabel bezeichnung = new JLabel("Switch", JLabel.CENTER);
		bezeichnung.setForeground(Globals.COLOR_FOREGROUND);
		bezeichnung.setBackground(Globals.COLOR_BACKGROUND);
		bezeichnung.setOpaque(true);
		add(bezeichnung, new CellConstraints(1, 1));

		JPanel panel = new JPanel();
		// Y_AXIS stacks the on icon above the off icon.
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		ClassLoader cloader = this.getClass().getClassLoader();
		panel
			.add(Globals.adoptStyle(new JLabel(new ImageIcon(cloader
				.getResource("de/evbelor/eibdesk/gfx/buttons/switch1bit/on_default.png"))), true));
		panel
			.add(Globals.adoptStyle(new JLabel(new ImageIcon(cloader
				.getResource("de/evbelor/eibdesk/gfx/buttons/switch1bit/off_default.png"))), true));
		add(panel, new CellConstraints(2, 1));

	}

	/**
	 * Two editable pairs, in display order: description, then address.
	 */
	public ArrayList<PropertyPair> getPropertyPairs() {
		ArrayList<PropertyPair> pp = new ArrayList<PropertyPair>();
		pp.add(new PropertyPair(Globals.messages.getString("element_description"), description));
		pp.add(new PropertyPair(Globals.messages.getString("element_switch_address"), switchaddress));
		return pp;
	}

	public int getElementType() {
		return ELEMENT_TYPE;
	}

	public int getElementVersion() {
		return VERSION;
	}

	public void setAttributes(Attributes attr) {
		// SAX getValue returns null when the attribute is absent, so both values are passed on as
		// null in that case.
		description.setText(attr.getValue("description"));
		switchaddress.setAddress(attr.getValue("addressobject0"));
	}

	public ArrayList<HashMap<String, String>> getPropertyPairValues() {
		ArrayList<HashMap<String, String>> pp = new ArrayList<HashMap<String, String>>();
		// Heading entry with the element name and no value, followed by the description and
		// address in the same order as getPropertyPairs.
		pp.add(Office.getMapFor(Globals.messages.getString("element_switch"), null));
		pp.add(Office.getMapFor(Globals.messages.getString("element_description"), description.getText()));
		pp.add(Office.getMapFor(Globals.messages.getString("element_switch_address"), switchaddress.getAddress()));

		return pp;
	}

	public String getXMLData() {
		StringBuffer content = new StringBuffer();
		// A trailing space after each attribute lets the caller join this text into an element
		// tag; only the free-text description needs escaping here.
		content.append("description=\"" + escapeXml(description.getText()) + "\" ");
		content.append("addressobject0=\"" + switchaddress.getAddress() + "\" ");
		return content.toString();
	}

	// Escapes text for use inside a double-quoted XML attribute
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		// Replacing "&" before the other characters keeps the new entities intact; for example
		// a<"b" becomes a&lt;&quot;b&quot;.
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Gets a short description for this Element, so this Element-Type can be shown for example as title in Selection
	 * 
	 * @return The Description
	 */
	public static String getDescription() {
		// Static message lookup, usable without an instance.
		return Globals.messages.getString("element_Switch");
	}
}
