/*
 * Base panel for editor elements, drawing a 1-pixel bottom rule in the foreground colour. toXML
 * wraps the subclass's getXMLData attributes in a self-closing element tag that carries type and
 * version, and setAttributes reads them back.
 */
package de.evbelor.eibdesk.editor.elements;

import de.evbelor.eibdesk.utils.Globals;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.xml.sax.Attributes;

public abstract class EditorElement extends JPanel {

	public EditorElement() {
		super();
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0,
				Globals.COLOR_FOREGROUND));
	}

	/**
	 * The type of the element.
	 */
	public abstract int getElementType();

	public abstract int getElementVersion();

	public String toXML() {
		StringBuffer ret = new StringBuffer();
		// getXMLData must return attributes that each end with a space, since its text sits
		// directly between version and the closing "/>".
		ret.append("\t<element " + "type=\"" + getElementType() + "\" "
				+ "version=\"" + getElementVersion() + "\" ");
		ret.append(getXMLData());

		ret.append("/>\n");
		return ret.toString();
	}

	public abstract void setAttributes(Attributes atts);
	
	public abstract String getXMLData();
	
	public static String getDescription() {
	    return null;
	}

	public abstract ArrayList<PropertyPair> getPropertyPairs();

	public abstract ArrayList<HashMap<String, String>> getPropertyPairValues();
}
