/*
 * Builds the editor panel for a 4-bit dimmer element: a title label beside a column of up and down
 * icons, with a description field and two address selectors exposed as properties. Choosing an
 * address that has a non-empty description copies that text into the description field.
 * setAttributes loads the three values and getXMLData writes them, so their attribute keys must
 * match.
 */
package de.evbelor.eibdesk.editor.elements;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.pelravan.globals.esf.ESFData;
import de.evbelor.components.addressfield.JAddressSelector;
import de.evbelor.eibdesk.editor.EditorFrame;
import de.evbelor.eibdesk.editor.Office;
import de.evbelor.eibdesk.utils.Globals;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.xml.sax.Attributes;

public class Editor4BitDimmer extends EditorElement {

	/**
	 * getElementType returns this value and toXML writes it as the type attribute, so it
	 * identifies this element kind in saved XML.
	 */
	public static int ELEMENT_TYPE = 5;
	public static int VERSION = 1;

	private JTextField description = new JTextField();

	private JAddressSelector switchAddress;
	private JAddressSelector dimmAddress;

	public Editor4BitDimmer(ESFData data) {
		switchAddress = new JAddressSelector(data, 1, null);
		dimmAddress = new JAddressSelector(data, 1, null);
		
		switchAddress.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// An empty description is ignored, so an address without one leaves already typed
				// text alone; whichever selector changed last sets the text.
				if (!switchAddress.getDescription().equals("")) {
					description.setText(switchAddress.getDescription());
				}
			}
		});
		dimmAddress.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (!dimmAddress.getDescription().equals("")) {
					description.setText(dimmAddress.getDescription());
				}
			}
		});

		// Two columns and one row: the label grows to fill column 1, while the icon panel keeps
		// its preferred width in column 2.
		setLayout(new FormLayout("fill:pref:grow, pref", "fill:pref"));

		JLabel label = new JLabel("4 Bit Dimmer", SwingConstants.CENTER);
        label.setForeground(Globals.COLOR_FOREGROUND);
        label.setBackground(Globals.COLOR_BACKGROUND);
        label.setOpaque(true);
        add(label, new CellConstraints(1, 1));
        
        JPanel icons = new JPanel();
        icons.setLayout(new BoxLayout(icons, BoxLayout.Y_AXIS));
        
        ClassLoader loader = getClass().getClassLoader();
        String path = "de/evbelor/eibdesk/gfx/buttons/dimmer4bit/";
        icons.add(Globals.adoptStyle(new JLabel(new ImageIcon(loader.getResource(path + "up_default.png"))), true));
        icons.add(Globals.adoptStyle(new JLabel(new ImageIcon(loader.getResource(path + "down_default.png"))), true));
        
        add(icons, new CellConstraints(2, 1));
	}

	@Override
	public ArrayList<PropertyPair> getPropertyPairs() {
		ArrayList<PropertyPair> ret = new ArrayList<PropertyPair>();
		ret.add(new PropertyPair(Globals.messages.getString("element_description"), description));
		ret.add(new PropertyPair(Globals.messages.getString("element_4bit_dimmer_switchaddress"), switchAddress));
		ret.add(new PropertyPair(Globals.messages.getString("element_4bit_dimmer_dimmaddress"), dimmAddress));
		return ret;
	}

	@Override
	public int getElementType() {
		return ELEMENT_TYPE;
	}

	@Override
	public int getElementVersion() {
		return VERSION;
	}

	@Override
	public void setAttributes(Attributes atts) {
		description.setText(atts.getValue("description"));
		// addressobject0 holds the switch address and addressobject1 the dimm address; swapping
		// them would load saved addresses into the wrong selectors.
		switchAddress.setAddress(atts.getValue("addressobject0"));
		dimmAddress.setAddress(atts.getValue("addressobject1"));
	}

	@Override
	public ArrayList<HashMap<String, String>> getPropertyPairValues() {
		ArrayList<HashMap<String, String>> ret = new ArrayList<HashMap<String, String>>();
		// The first map pairs the element's own name with a null value, ahead of the three value
		// entries, which follow the same order as getPropertyPairs.
		ret.add(Office.getMapFor(Globals.messages.getString("element_4bit_dimmer"), null));
		ret.add(Office.getMapFor(Globals.messages.getString("element_description"), description.getText()));
		ret.add(Office.getMapFor(Globals.messages.getString("element_4bit_dimmer_switchaddress"), switchAddress.getAddress()));
		ret.add(Office.getMapFor(Globals.messages.getString("element_4bit_dimmer_dimmaddress"), dimmAddress.getAddress()));
		return ret;
	}

	@Override
	public String getXMLData() {
		StringBuffer buf = new StringBuffer();
		// Each attribute ends with a space so that toXML can append "/>" directly, giving for
		// example description="Hall" addressobject0="..." addressobject1="..." .
		buf.append("description=\"" + EditorFrame.escapeXML(description.getText()) + "\" ");
		buf.append("addressobject0=\"" + switchAddress.getAddress() + "\" ");
		buf.append("addressobject1=\"" + dimmAddress.getAddress() + "\" ");
		return buf.toString();
	}
	
    /**
     * This hides the static EditorElement.getDescription, which returns null; static methods are
     * not overridden, so callers must name this class to get the localized name.
     */
    public static String getDescription() {
        return Globals.messages.getString("element_4bit_dimmer");
    }
}
