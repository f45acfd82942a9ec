/*
 * Checks that the button bar keeps a left and a right group, turns actions into buttons, sizes all
 * buttons to the widest one with a floor, and rejects other argument types.
 */
package de.evbelor.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;

import org.junit.Test;

public class JButtonBarTest {

	/**
	 * A no-op action, which the bar has to wrap in a button that carries it.
	 */
	private static AbstractAction action(String name) {
		return new AbstractAction(name) {
			public void actionPerformed(ActionEvent e) {}
		};
	}

	/** A left group flush left, a right group flush right; Actions become buttons, Components are added themselves. */
	@Test
	public void groupsOfEqualWidthButtons() {
		JButtonBar bar = new JButtonBar(120);
		JButton ok = new JButton("OK");
		AbstractAction cancel = action("Cancel");
		bar.setRightButtons(ok, cancel);
		JButton wide = new JButton("A rather long text on a button that is wider than 120 pixels");
		bar.setLeftButtons(wide);

		// Child 0 is the left group and child 1 the right group.
		Container left = (Container) bar.getComponent(0), right = (Container) bar.getComponent(1);
		assertSame(ok, right.getComponent(0));
		assertSame(cancel, ((JButton) right.getComponent(1)).getAction());
		assertSame(wide, left.getComponent(0));
		// The widest button sets the common width, and the 120 given to the constructor is the
		// floor.
		int width = wide.getPreferredSize().width;
		assertTrue(width > 120);
		for (Component c : new Component[] { ok, right.getComponent(1) })
			assertEquals(width, c.getPreferredSize().width);

		// clearing the left group brings the buttons back to the minimum width
		bar.setLeftButtons();
		assertEquals(0, left.getComponentCount());
		assertEquals(120, ok.getPreferredSize().width);

		// A String is neither an Action nor a Component, so it is refused, and the right group
		// keeps its two buttons.
		try {
			bar.setRightButtons("OK");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals(2, right.getComponentCount());
		}
	}
}
