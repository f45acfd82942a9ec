/*
 * Builds the editor panel for a temperature element: a title label beside up and down icons, a
 * description field and two address selectors, istTemp and sollTemp. getPropertyPairs exposes the
 * components for editing, setAttributes loads them from the attributes addressobject0 and
 * addressobject1, and getXMLData writes them back under those names. getPropertyPairValues turns
 * the same state into label/value maps through Office. The description follows sollTemp whenever
 * that selector reports a non-empty description.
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

public class EditorTemperatur extends EditorElement {

	public static int ELEMENT_TYPE = 1;
	public static int VERSION = 1;

	private JTextField description = new JTextField();
	private JAddressSelector istTemp = new JAddressSelector(null, 0, null);
	private JAddressSelector sollTemp = new JAddressSelector(null, 0, null);

	/**
	 * Create a new Temperatur-Element
	 * 
	 * @param data
	 *            The AddressFieldData for all Adresses
	 */
	public EditorTemperatur(ESFData data) {
		istTemp = new JAddressSelector(data, 0, null);
		sollTemp = new JAddressSelector(data, 0, null);

		// refresh name in Element
		sollTemp.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Here the description follows sollTemp, the second selector, and changes only
				// when its description is non-empty, so clearing it keeps the user's text.
				if (!sollTemp.getDescription().equals("")) {
					description.setText(sollTemp.getDescription());
				}
			}
		});

		// Column 1 grows with the title, and column 2 keeps the icon panel at its preferred width,
		// in a single row.
		setLayout(new FormLayout("fill:pref:grow, pref", "fill:pref"));

		JLabel bezeichnung = new JLabel("Temperatur", JLabel.CENTER);
		bezeichnung.setForeground(Globals.COLOR_FOREGROUND);
		bezeichnung.setBackground(Globals.COLOR_BACKGROUND);
		// Opaque is needed for the label to paint its background colour.
		bezeichnung.setOpaque(true);
		add(bezeichnung, new CellConstraints(1, 1));

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		// The paths have no leading slash because the class loader resolves them from the
		// classpath root.
		ClassLoader cloader = this.getClass().getClassLoader();
		panel.add(Globals.adoptStyle(new JLabel(new ImageIcon(cloader
			.getResource("de/evbelor/eibdesk/gfx/buttons/temperatur/temp_up_default.png"))), true));
		panel
			.add(Globals.adoptStyle(new JLabel(new ImageIcon(cloader
				.getResource("de/evbelor/eibdesk/gfx/buttons/temperatur/temp_down_default.png"))), true));
		add(panel, new CellConstraints(2, 1));
	}

	/**
	 * These are the element's own components, so edits through them change its state directly.
	 */
	public ArrayList<PropertyPair> getPropertyPairs() {
		ArrayList<PropertyPair> pp = new ArrayList<PropertyPair>();
		pp.add(new PropertyPair(Globals.messages.getString("element_description"), description));
		pp.add(new PropertyPair(Globals.messages.getString("element_temperatur_ist"), istTemp));
		pp.add(new PropertyPair(Globals.messages.getString("element_temperatur_soll"), sollTemp));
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
		// addressobject0 is istTemp and addressobject1 is sollTemp, matching getXMLData; a missing
		// attribute reaches setAddress as null, since SAX Attributes.getValue returns null for an
		// absent name.
		istTemp.setAddress(attr.getValue("addressobject0"));
		sollTemp.setAddress(attr.getValue("addressobject1"));
	}

	public ArrayList<HashMap<String, String>> getPropertyPairValues() {
		ArrayList<HashMap<String, String>> pp = new ArrayList<HashMap<String, String>>();
		// The title entry with a null value precedes the description and both addresses.
		pp.add(Office.getMapFor(Globals.messages.getString("element_temperatur"), null));
		pp.add(Office.getMapFor(Globals.messages.getString("element_description"), description.getText()));
		pp.add(Office.getMapFor(Globals.messages.getString("element_temperatur_ist"), istTemp.getAddress()));
		pp.add(Office.getMapFor(Globals.messages.getString("element_temperatur_soll"), sollTemp.getAddress()));

		return pp;
	}

	/**
	 * Output looks like description="Room" addressobject0="..." addressobject1="..." with a
	 * trailing space, and has no tag name or brackets.
	 */
	public String getXMLData() {

		StringBuffer content = new StringBuffer();
		content.append("description=\"" + escapeXml(description.getText()) + "\" ");
		content.append("addressobject0=\"" + istTemp.getAddress() + "\" ");
		content.append("addressobject1=\"" + sollTemp.getAddress() + "\" ");
		return content.toString();
	}

	// Escapes text for use inside a double-quoted XML attribute
	private static String escapeXml(String text) {
		// Null passes through unchanged, and concatenation then writes it as null.
		if (text == null) {
			return null;
		}
		// The & is replaced first so the entities added after it are not escaped twice; x>y&z
		// becomes x&gt;y&amp;z.
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Gets a short description for this Element, so this Element-Type can be shown for example as title in Selection
	 * 
	 * @return The Description
	 */
	public static String getDescription() {
		// Static, so the element title is available without building an element.
		return Globals.messages.getString("element_Temperatur");
	}
}
