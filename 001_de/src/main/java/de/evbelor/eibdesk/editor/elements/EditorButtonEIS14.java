/*
 * Edits an EIS 14 button element holding a description, a release group address and a release
 * action number. Property pairs expose the three editors, property values list them under a
 * heading row, getXMLData writes them as attributes and setAttributes reads the same attribute
 * names back. Whenever the address selector changes and has a non-empty description, that
 * description is copied into the description field. The panel shows a title label beside a
 * push-button icon.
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
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.xml.sax.Attributes;

public class EditorButtonEIS14 extends EditorElement {

	public static int ELEMENT_TYPE = 7;
	public static int VERSION = 1;

	private JTextField description = new JTextField();

	private JAddressSelector releaseAddress;
	/**
	 * Release action ranges from 0 to 255 in steps of one, starting at 1.
	 */
	private JSpinner releaseAction = new JSpinner(new SpinnerNumberModel(1, 0, 255, 1));

	public EditorButtonEIS14(ESFData data) {
		releaseAddress = new JAddressSelector(data, 1, null);
		
		releaseAddress.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// An empty address description leaves any text already typed in the description
				// field unchanged.
				if (!releaseAddress.getDescription().equals("")) {
					description.setText(releaseAddress.getDescription());
				}
			}
		});

		// Column 1 grows to fill the width with the label; column 2 keeps the icon column at its
		// preferred size.
		setLayout(new FormLayout("fill:pref:grow, pref", "fill:pref"));
		JLabel label = new JLabel("EIS 14 Button", SwingConstants.CENTER);
        label.setForeground(Globals.COLOR_FOREGROUND);
        label.setBackground(Globals.COLOR_BACKGROUND);
        label.setOpaque(true);
        add(label, new CellConstraints(1, 1));
        
        JPanel icons = new JPanel();
        icons.setLayout(new BoxLayout(icons, BoxLayout.Y_AXIS));
        
        ClassLoader loader = getClass().getClassLoader();
        String path = "de/evbelor/eibdesk/gfx/buttons/pushbutton/";
        // The icon is loaded from the class path relative to this class's loader.
        icons.add(Globals.adoptStyle(new JLabel(new ImageIcon(loader.getResource(path + "default.png"))), true));
        
        add(icons, new CellConstraints(2, 1));
	}

	@Override
	public ArrayList<PropertyPair> getPropertyPairs() {
		ArrayList<PropertyPair> ret = new ArrayList<PropertyPair>();
		ret.add(new PropertyPair(Globals.messages.getString("element_description"), description));
		ret.add(new PropertyPair(Globals.messages.getString("element_pushbutton_releaseaddress"), releaseAddress));
		ret.add(new PropertyPair(Globals.messages.getString("element_pushbutton_releaseaction"), releaseAction));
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
		releaseAddress.setAddress(atts.getValue("releaseAddress"));
		// Integer.parseInt throws NumberFormatException when the attribute is absent or not a
		// number.
		releaseAction.setValue(Integer.parseInt(atts.getValue("releaseAction")));
	}

	@Override
	public ArrayList<HashMap<String, String>> getPropertyPairValues() {
		ArrayList<HashMap<String, String>> ret = new ArrayList<HashMap<String, String>>();
		// Heading row with a null value, followed by one row per property.
		ret.add(Office.getMapFor(Globals.messages.getString("element_button_eis14"), null));
		ret.add(Office.getMapFor(Globals.messages.getString("element_description"), description.getText()));
		ret.add(Office.getMapFor(Globals.messages.getString("element_pushbutton_releaseaddress"),
				releaseAddress.getAddress()));
		ret.add(Office.getMapFor(Globals.messages.getString("element_pushbutton_releaseaction"),
				releaseAction.getValue().toString()));
		return ret;
	}

	@Override
	public String getXMLData() {
		StringBuffer buf = new StringBuffer();
		// Only the description is escaped; the address and the spinner value are written as
		// returned. Each attribute ends with a space so the caller can place the string among
		// other attributes.
		buf.append("description=\"" + EditorFrame.escapeXML(description.getText()) + "\" ");
		buf.append("releaseAddress=\"" + releaseAddress.getAddress() + "\" ");
		buf.append("releaseAction=\"" + releaseAction.getValue().toString() + "\" ");
		return buf.toString();
	}
	
    public static String getDescription() {
        return Globals.messages.getString("element_button_eis14");
    }
}
