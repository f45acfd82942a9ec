/*
 * Edits a dimmer element made of a description and one group address. The address is stored under
 * the attribute name addressobject0, both by getXMLData and by setAttributes. The panel shows a
 * title label over a disabled 0 to 100 slider that gives a visual preview only; its value is not
 * kept or saved. Property pairs supply the two editors, and property values list them under the
 * dimmer heading.
 */
package de.evbelor.eibdesk.editor.elements;

import de.pelravan.globals.esf.ESFData;
import de.evbelor.components.addressfield.JAddressSelector;
import de.evbelor.eibdesk.editor.EditorFrame;
import de.evbelor.eibdesk.editor.Office;
import de.evbelor.eibdesk.utils.Globals;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.xml.sax.Attributes;

public class EditorDimmer extends EditorElement {

	public static int ELEMENT_TYPE = 4;
	public static int VERSION = 1;

	private JTextField description = new JTextField();

	private JAddressSelector addr;

	public EditorDimmer(ESFData data) {
		addr = new JAddressSelector(data, 0, null);

		setLayout(new BorderLayout());

		JLabel label = new JLabel("Dimmer", SwingConstants.CENTER);
        label.setForeground(Globals.COLOR_FOREGROUND);
        label.setBackground(Globals.COLOR_BACKGROUND);
        label.setOpaque(true);
        add(label, BorderLayout.CENTER);
        
        // Slider from 0 to 100 starting at 0; tick spacing 20 puts labels at 0, 20, 40, 60, 80 and
        // 100. It is disabled and not stored in a field, so it takes no part in saving.
        JSlider dimmer = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
        //Turn on labels at major tick marks.
        dimmer.setMajorTickSpacing(20);
        dimmer.setPaintTicks(true);
        dimmer.setPaintLabels(true);
        dimmer.setEnabled(false);
        dimmer.setForeground(Globals.COLOR_FOREGROUND);
        dimmer.setBackground(Globals.COLOR_BACKGROUND);
        dimmer.setOpaque(true);
        add(dimmer, BorderLayout.SOUTH);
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
		addr.setAddress(atts.getValue("addressobject0"));
	}

	@Override
	public String getXMLData() {
		StringBuffer buf = new StringBuffer();
		// Only the description is escaped; the address is written as the selector returns it,
		// followed by a space for the next attribute.
		buf.append("description=\"" + EditorFrame.escapeXML(description.getText()) + "\" ");
		buf.append("addressobject0=\"" + addr.getAddress() + "\" ");
		return buf.toString();
	}

	@Override
	public ArrayList<PropertyPair> getPropertyPairs() {
		ArrayList<PropertyPair> ret = new ArrayList<PropertyPair>();
		ret.add(new PropertyPair(Globals.messages.getString("element_description"), description));
		ret.add(new PropertyPair(Globals.messages.getString("element_dimmer_address"), addr));
		return ret;
	}

	@Override
	public ArrayList<HashMap<String, String>> getPropertyPairValues() {
		ArrayList<HashMap<String, String>> ret = new ArrayList<HashMap<String, String>>();
		// Heading row with a null value, taken from the same text getDescription returns.
		ret.add(Office.getMapFor(getDescription(), null));
		ret.add(Office.getMapFor(Globals.messages.getString("element_description"), description.getText()));
		ret.add(Office.getMapFor(Globals.messages.getString("element_dimmer_address"),
				addr.getAddress()));
		return ret;
	}

	public static String getDescription() {
		return Globals.messages.getString("element_dimmer");
	}
}
