package de.evbelor.components;

import java.awt.Dimension;

import javax.swing.JTextField;

/**
 * A text field that does not grow higher than its preferred height (e.g. in a horizontal BoxLayout).
 */
public class MyTextField extends JTextField {

	public MyTextField(int columns) {
		super(columns);
	}

	public Dimension getMaximumSize() {
		return new Dimension(super.getMaximumSize().width, getPreferredSize().height);
	}
}
