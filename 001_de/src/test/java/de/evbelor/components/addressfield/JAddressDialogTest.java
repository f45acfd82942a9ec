package de.evbelor.components.addressfield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import de.pelravan.globals.esf.ESFAddressObject;
import de.pelravan.globals.esf.ESFData;
import de.pelravan.globals.knx.address.EIBAddressFormat;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/** Needs a display (JAddressDialog is a JDialog); skipped when headless. */
public class JAddressDialogTest {

	/** All components of a type, depth first. */
	private static <T> List<T> all(Container c, Class<T> type, List<T> found) {
		// Depth first in child order, which fixes the index of each table in the returned list.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) all((Container) child, type, found);
		}
		return found;
	}

	/** Double-click (or click) on a cell, as the mouse does it, then let the EDT settle. */
	private static void click(final JTable table, final int row, final int column, final int count) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Rectangle r = table.getCellRect(row, column, true);
				// Aims 30 px in from the cell's left edge, halfway down.
				int x = r.x + 30, y = r.y + r.height / 2;
				for (int i = 1; i <= count; i++) {
					// The click count rises each round, so count 2 is seen as a double click. The
					// button mask is set only on press, as a real mouse does.
					for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
						table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0,
						        x, y, i, false, MouseEvent.BUTTON1));
				}
			}
		});
		// Lets any work posted by the clicks finish before asserting.
		ESFTreeTableTest.flush();
	}

	/** Pick addresses in the ESF tree and the matrix, delete one, make one the sender, OK. */
	@Test
	public void pickAddresses() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		EIBAddressFormat.set2Layer(false);
		ESFData esf = new ESFData();
		ESFTreeTableTest.element(esf, "1/2/3", "Light kitchen");
		ESFTreeTableTest.element(esf, "1/2/4", "Spot kitchen");
		final ActionEvent[] ok = { null };
		// The OK callback stores its event so the test can see it fired.
		JAddressDialog dialog = JAddressDialog.getAddressDialog(new ESFAddressObject(esf, 0, "1/2/3"), esf, e -> ok[0] = e, null);
		try {
			// Made non-modal so setVisible returns instead of blocking the test thread.
			dialog.setModal(false);
			dialog.setVisible(true);
			List<JTable> tables = all(dialog, JTable.class, new ArrayList<JTable>());
			// Tables in component order: the ESF tree, the matrix, then the selected-address list.
			ESFTreeTable tree = (ESFTreeTable) tables.get(0);
			JTable matrix = tables.get(1), selected = tables.get(2);

			// double-clicks in the tree column reach the tree: they expand the groups, then pick the element
			click(tree, 0, 0, 2);
			click(tree, 1, 0, 2);
			assertEquals("Spot kitchen", tree.getValueAt(3, 0));
			click(tree, 3, 0, 2);
			// Picking adds to the initial address 1/2/3 rather than replacing it.
			assertEquals("1/2/3, 1/2/4", dialog.getCurrentAddresses().getAddressObjectAsString());

			// matrix tab, 2 layers: row 0, column 7 of main group 0 is 0/0/7 (shown in 3 layers)
			all(dialog, JTabbedPane.class, new ArrayList<JTabbedPane>()).get(0).setSelectedIndex(1);
			ESFTreeTableTest.flush();
			click(matrix, 0, 7, 2);
			assertEquals("1/2/3, 1/2/4, 0/0/7", dialog.getCurrentAddresses().getAddressObjectAsString());

			// The sender moves to the front, so 1/2/3 sits in row 1 afterwards.
			click(selected, 1, 1, 1); // make 1/2/4 the sender
			click(selected, 1, 0, 1); // remove 1/2/3
			assertEquals("1/2/4, 0/0/7", dialog.getCurrentAddresses().getAddressObjectAsString());

			for (AbstractButton b : all(dialog, AbstractButton.class, new ArrayList<AbstractButton>()))
				if ("OK".equals(b.getText())) b.doClick();
			assertNotNull(ok[0]);
		} finally {
			// The dialog comes from a static accessor; disposing it in finally keeps it out of the
			// next test.
			JAddressDialog.disposeStatic();
		}
	}

	/** Matrix tab: the 3-layer box shows 16 rows (one middle group) instead of 128; the table follows. */
	@Test
	public void matrixFollowsLayerBox() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		ESFData esf = new ESFData();
		JAddressDialog dialog = JAddressDialog.getAddressDialog(new ESFAddressObject(esf, 0, ""), esf, null, null);
		try {
			dialog.setModal(false);
			dialog.setVisible(true);
			all(dialog, JTabbedPane.class, new ArrayList<JTabbedPane>()).get(0).setSelectedIndex(1);
			JTable matrix = all(dialog, JTable.class, new ArrayList<JTable>()).get(1);
			AbstractButton layer = null;
			for (AbstractButton b : all(dialog, AbstractButton.class, new ArrayList<AbstractButton>()))
				if (JAddressDialog.string_address_3layers.equals(b.getText())) layer = b;
			ESFTreeTableTest.flush();
			// Row 100 lies outside the 16 rows of the 3-layer view, so switching must clear the
			// selection.
			click(matrix, 100, 3, 1);
			assertEquals(128 * matrix.getRowHeight(), matrix.getHeight());

			layer.doClick();
			ESFTreeTableTest.flush();
			// A second flush runs work posted while the first one was running.
			ESFTreeTableTest.flush();
			assertEquals(16 * matrix.getRowHeight(), matrix.getHeight());
			assertEquals(-1, matrix.getSelectedRow());

			// Switching back restores all 128 rows.
			layer.doClick();
			ESFTreeTableTest.flush();
			ESFTreeTableTest.flush();
			assertEquals(128 * matrix.getRowHeight(), matrix.getHeight());
		} finally {
			JAddressDialog.disposeStatic();
		}
	}
}
