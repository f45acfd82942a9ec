package de.evbelor.components;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A bar with a group of buttons flush left and a group flush right. All buttons get the same width.
 */
public class JButtonBar extends JPanel {

	/** Minimum width of every button in pixels */
	private int buttonWidth;

	private JPanel leftButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private JPanel rightButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	public JButtonBar() {
		this(100);
	}

	/**
	 * @param buttonWidth
	 *            minimum width of every button in pixels
	 */
	public JButtonBar(int buttonWidth) {
		super(new BorderLayout());
		this.buttonWidth = buttonWidth;
		add(leftButtons, BorderLayout.WEST);
		add(rightButtons, BorderLayout.EAST);
	}

	/**
	 * Replaces the left group.
	 * 
	 * @param items
	 *            Actions (each becomes a JButton) or Components (added themselves)
	 */
	public void setLeftButtons(Object... items) {
		setButtons(leftButtons, items);
	}

	/**
	 * Replaces the right group.
	 * 
	 * @param items
	 *            Actions (each becomes a JButton) or Components (added themselves)
	 */
	public void setRightButtons(Object... items) {
		setButtons(rightButtons, items);
	}

	private void setButtons(JPanel group, Object[] items) {
		for (Object item : items) {
			if (!(item instanceof Action) && !(item instanceof Component))
				throw new IllegalArgumentException("Neither an Action nor a Component: " + item);
		}
		group.removeAll();
		for (Object item : items) {
			group.add(item instanceof Action ? new JButton((Action) item) : (Component) item);
		}

		// equal widths over both groups
		int width = buttonWidth;
		for (JPanel g : new JPanel[] { leftButtons, rightButtons }) {
			for (Component c : g.getComponents()) {
				c.setPreferredSize(null);
				width = Math.max(width, c.getPreferredSize().width);
			}
		}
		for (JPanel g : new JPanel[] { leftButtons, rightButtons }) {
			for (Component c : g.getComponents()) {
				c.setPreferredSize(new Dimension(width, c.getPreferredSize().height));
			}
		}
		revalidate();
		repaint();
	}
}
