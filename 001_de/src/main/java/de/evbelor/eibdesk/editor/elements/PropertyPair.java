package de.evbelor.eibdesk.editor.elements;

import javax.swing.JComponent;

public class PropertyPair {

	private JComponent comp;
	private String desc;

	public PropertyPair(String description, JComponent component) {
		this.desc = description;
		this.comp = component;
	}

	/**
	 * Returns the Component
	 * 
	 * @return Component
	 */
	public JComponent getComp() {
		return comp;
	}

	/**
	 * Returns the Description
	 * 
	 * @return String - the description
	 */
	public String getDesc() {
		return desc;
	}

}
