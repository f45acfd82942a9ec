package de.evbelor.components.addressfield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.pelravan.globals.esf.ESFData;
import de.pelravan.globals.esf.ESFElement;
import de.pelravan.globals.knx.address.EIBAddress2;
import de.pelravan.globals.knx.address.EIBAddressFormat;
import de.pelravan.globals.knx.datatype.DataType;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ESFTreeTableTest {
	private ESFData esf;

	/**
	 * Adds an EIS 1 element to the data with its address. JAddressDialogTest uses this helper too.
	 */
	static ESFElement element(ESFData esf, String address, String title) {
		ESFElement e = new ESFElement(title, EIBAddress2.getAddress(address), DataType.getEis1());
		esf.addElement(e, true);
		return e;
	}

	/** Lets the table take in the tree's changes (posted with invokeLater). */
	static void flush() throws Exception {
		// An empty task on the EDT returns only after every event posted before it has run.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {}
		});
	}

	static String column(ESFTreeTable t, int column) {
		StringBuilder s = new StringBuilder();
		for (int r = 0; r < t.getRowCount(); r++)
			s.append(r == 0 ? "" : ",").append(t.getValueAt(r, column));
		return s.toString();
	}

	@Before
	public void setUp() {
		// The layer format is a static setting; tearDown restores it so other tests start in 3
		// layers.
		EIBAddressFormat.set2Layer(false);
		esf = new ESFData();
		esf.setMiddleName(1, 2, "Kitchen", false);
		esf.setMiddleName(1, 3, "Hall", false);
		element(esf, "1/2/3", "Light kitchen");
		element(esf, "1/2/4", "Spot kitchen");
		element(esf, "1/3/1", "Light hall");
		element(esf, "5/0/1", "Temperature");
	}

	@After
	public void tearDown() {
		EIBAddressFormat.set2Layer(false);
	}

	/** Browse ESF as tree-table: rows follow the tree, the selection reaches the tree, the DataType is editable. */
	@Test
	public void browseEsf() throws Exception {
		ESFTreeTable t = new JEsfPane(esf).getESFTreeTable();
		// Collapsed, only main groups that hold elements are shown.
		assertEquals("Maingroup 1,Maingroup 5", column(t, 0));

		t.expandPath(new TreePath(new Object[] { esf, esf.mainGroup[1] }));
		flush();
		assertEquals("Maingroup 1,Kitchen,Light kitchen,Spot kitchen,Hall,Light hall,Maingroup 5", column(t, 0));
		// Group rows carry no address, so the column shows null.
		assertEquals("null,null,1/2/3,1/2/4,null,1/3/1,null", column(t, 1));
		// The DataType column holds the DataType instance itself, not its name.
		assertSame(DataType.getEis1(), t.getValueAt(2, 2));

		t.setRowSelectionInterval(3, 3);
		assertSame(esf.getElementByAddress("1/2/4"), t.getSelectedObject());
		t.setRowSelectionInterval(1, 1);
		// A group row selects nothing; only element rows yield an object.
		assertEquals(null, t.getSelectedObject());

		// Only the DataType cell of an element row is editable.
		assertTrue(t.isCellEditable(3, 2));
		assertFalse(t.isCellEditable(1, 2));
		assertFalse(t.isCellEditable(3, 1));

		// the merge panel's read-only pane: no DataType editing, the tree column still takes clicks
		ESFTreeTable readOnly = new JEsfPane(esf, false).getESFTreeTable();
		readOnly.expandPath(new TreePath(new Object[] { esf, esf.mainGroup[1] }));
		flush();
		assertFalse(readOnly.isCellEditable(3, 2));
		assertTrue(readOnly.isCellEditable(3, 0));
	}

	/** A change of the ESF data reloads the rows and keeps what was expanded. */
	@Test
	public void reloadKeepsExpansion() throws Exception {
		ESFTreeTable t = new ESFTreeTable(esf);
		final int[] events = { 0 };
		// Counts table model events to prove the change reached the table without any rows
		// expanded.
		t.getModel().addTableModelListener(e -> events[0]++);

		// nothing expanded: only the tree model event can tell the table
		element(esf, "7/0/1", "Wind");
		flush();
		assertTrue(events[0] > 0);
		assertEquals("Maingroup 1,Maingroup 5,Maingroup 7", column(t, 0));

		t.getTree().expandPath(new TreePath(new Object[] { esf, esf.mainGroup[1] }));
		flush();
		// the selected node stays selected when rows come in above it
		t.setRowSelectionInterval(2, 2);
		// Expanding Kitchen inserts rows above Hall at row 2; the selection has to move with Hall.
		t.getTree().expandPath(new TreePath(new Object[] { esf, esf.mainGroup[1], esf.mainGroup[1].middleGroup[2] }));
		flush();
		assertEquals("Hall", t.getValueAt(t.getSelectedRow(), 0));

		element(esf, "1/1/9", "Door");
		flush();
		// Kitchen stays expanded, Hall stays collapsed, and the new middle group shows its default
		// name.
		assertEquals("Maingroup 1,Middlegroup 1,Kitchen,Light kitchen,Spot kitchen,Hall,Maingroup 5,Maingroup 7", column(t, 0));

		// 2 layers: the main group lists its elements
		EIBAddressFormat.set2Layer(true);
		// Switching the format alone does not notify the tree, so the data change is fired by
		// hand.
		esf.fireDataChanged();
		flush();
		// In 2 layers, elements are listed directly under the main group, in address order.
		assertEquals("Maingroup 1,Door,Light kitchen,Spot kitchen,Light hall,Maingroup 5,Maingroup 7", column(t, 0));
	}
}
