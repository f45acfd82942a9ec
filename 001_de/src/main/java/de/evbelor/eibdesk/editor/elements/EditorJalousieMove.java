/*
 * Swing editor block for a jalousie move element: a grey title label beside a vertical strip of
 * up, stop and down icons, plus a description field, an invert checkbox and three address
 * selectors. getPropertyPairs hands the live widgets to a property editor, and setAttributes fills
 * them from SAX attributes. getXMLData writes the same values back as attribute text using the
 * same keys. getPropertyPairValues turns the current values into label/value maps through
 * Office.getMapFor.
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
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.xml.sax.Attributes;

public class EditorJalousieMove extends EditorElement {

	/**
	 * Type code returned by getElementType; the switch element uses 0 here, so each element class
	 * carries its own value.
	 */
	public static int ELEMENT_TYPE = 2;
	public static int VERSION = 1;

	private JTextField description = new JTextField();
	private JCheckBox invert = new JCheckBox();

	/**
	 * Saved as addressobject0 (move), addressobject1 (wind) and addressobject2 (stop); getXMLData
	 * and setAttributes must keep this index mapping identical.
	 */
	private JAddressSelector move;
	private JAddressSelector wind;
	private JAddressSelector stop;

	/**
	 * Create a new Jalousie-Movement-Element
	 * 
	 * @param data
	 *            The AddressFieldData for all Adresses
	 */
	public EditorJalousieMove(ESFData data) {
		// The wind selector gets 0 where move and stop get 1; the values go to JAddressSelector as
		// they stand.
		move = new JAddressSelector(data, 1, null);
		wind = new JAddressSelector(data, 0, null);
		stop = new JAddressSelector(data, 1, null);

		// refresh name in Element
		move.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Only a non-empty description of the chosen move address replaces the text, so
				// picking an address without one keeps what the user typed; stop and wind have no
				// such listener.
				if (!move.getDescription().equals("")) {
					description.setText(move.getDescription());
				}
			}
		});

		// Two columns and one row: the title column grows, the icon column keeps its preferred
		// width.
		setLayout(new FormLayout("fill:pref:grow, pref", "fill:pref"));

		JLabel bezeichnung = new JLabel("Jalousie Move", JLabel.CENTER);
		bezeichnung.setForeground(Globals.COLOR_FOREGROUND);
		bezeichnung.setBackground(Globals.COLOR_BACKGROUND);
		bezeichnung.setOpaque(true);
		add(bezeichnung, new CellConstraints(1, 1));

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		// Loading through the class loader makes the image paths relative to the classpath root.
		ClassLoader cloader = this.getClass().getClassLoader();
		panel.add(Globals.adoptStyle(new JLabel(new ImageIcon(cloader
			.getResource("de/evbelor/eibdesk/gfx/buttons/jalousie/move_up_default.png"))), true));
		panel.add(Globals.adoptStyle(new JLabel(new ImageIcon(cloader
			.getResource("de/evbelor/eibdesk/gfx/buttons/jalousie/move_stop_default.png"))), true));
		panel
			.add(Globals.adoptStyle(new JLabel(new ImageIcon(cloader
				.getResource("de/evbelor/eibdesk/gfx/buttons/jalousie/move_down_default.png"))), true));
		add(panel, new CellConstraints(2, 1));
	}

	/**
	 * List order is display order; stop comes before wind here, unlike the XML attribute order.
	 */
	public ArrayList<PropertyPair> getPropertyPairs() {
		ArrayList<PropertyPair> pp = new ArrayList<PropertyPair>();
		pp.add(new PropertyPair(Globals.messages.getString("element_description"), description));
		pp.add(new PropertyPair(Globals.messages.getString("element_jalousiestep_invert"), invert));
		pp.add(new PropertyPair(Globals.messages.getString("element_jalousieMove_moveaddress"), move));
		pp.add(new PropertyPair(Globals.messages.getString("element_jalousieMove_stopaddress"), stop));
		pp.add(new PropertyPair(Globals.messages.getString("element_jalousieMove_windguard"), wind));
		return pp;
	}

	public int getElementType() {
		return ELEMENT_TYPE;
	}

	public int getElementVersion() {
		return VERSION;
	}

	public void setAttributes(Attributes attr) {
		description.setText(attr.getValue("description"));
		// Boolean.parseBoolean gives true only for "true" in any case, so a missing attribute
		// (null) or any other text yields false.
		invert.setSelected(Boolean.parseBoolean(attr.getValue("invert")));

		move.setAddress(attr.getValue("addressobject0"));
		wind.setAddress(attr.getValue("addressobject1"));
		stop.setAddress(attr.getValue("addressobject2"));
	}

	public ArrayList<HashMap<String, String>> getPropertyPairValues() {
		ArrayList<HashMap<String, String>> pp = new ArrayList<HashMap<String, String>>();
		// The first map is a heading with the element name and a null value; one entry per
		// property follows, in the same order as getPropertyPairs.
		pp.add(Office.getMapFor(Globals.messages.getString("element_jalousieMove"), null));
		pp.add(Office.getMapFor(Globals.messages.getString("element_description"), description.getText()));
		pp.add(Office.getMapFor(Globals.messages.getString("element_jalousiestep_invert"), invert.isSelected() + ""));
		pp.add(Office.getMapFor(Globals.messages.getString("element_jalousieMove_moveaddress"), move.getAddress()));
		pp.add(Office.getMapFor(Globals.messages.getString("element_jalousieMove_stopaddress"), stop.getAddress()));
		pp.add(Office.getMapFor(Globals.messages.getString("element_jalousieMove_windguard"), wind.getAddress()));

		return pp;
	}

	public String getXMLData() {
		StringBuffer content = new StringBuffer();
		// Each attribute ends with a space so the caller can place the string inside an element
		// tag; the free-text description goes through escapeXml.
		content.append("description=\"" + escapeXml(description.getText()) + "\" ");
		content.append("invert=\"" + invert.isSelected() + "\" ");
		content.append("addressobject0=\"" + move.getAddress() + "\" ");
		content.append("addressobject1=\"" + wind.getAddress() + "\" ");
		content.append("addressobject2=\"" + stop.getAddress() + "\" ");
		return content.toString();
	}

	// Escapes text for use inside a double-quoted XML attribute
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		// "&" is replaced first, otherwise the "&" of each later entity would be escaped again;
		// for example Up & "Down" becomes Up &amp; &quot;Down&quot;.
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Gets a short description for this Element, so this Element-Type can be shown for example as title in Selection
	 * 
	 * @return The Description
	 */
	public static String getDescription() {
		// Static, so a selection list can show the type name before any element exists.
		return Globals.messages.getString("element_jalousieMove");
	}
}
