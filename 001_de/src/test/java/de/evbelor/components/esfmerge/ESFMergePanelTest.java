/*
 * Drives the ESF merge panel with two parsed data sets: the remote one it is built for, and its
 * private local one, which is filled through reflection. Checks the comparison rows with and
 * without data type differences, then merges the accepted rows into the remote data.
 */
package de.evbelor.components.esfmerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.pelravan.globals.esf.ESFData;
import de.pelravan.globals.esf.ESFFactory;
import de.pelravan.globals.knx.datatype.DataType;
import de.evbelor.components.jtreetable.JTreeTable;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.Test;

public class ESFMergePanelTest {

	/**
	 * Joins the lines with a final newline, parses them as ISO-8859-1 into the given data and
	 * returns that same object.
	 */
	static ESFData parse(ESFData data, String... lines) {
		String text = String.join("\n", lines) + "\n";
		ESFFactory.parseData(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)), null, data, StandardCharsets.ISO_8859_1);
		return data;
	}

	/**
	 * Depth-first search for the first component of the type; a JTreeTable is never returned but
	 * is still searched inside, and with a text the match must be a button with exactly that text.
	 */
	static Component find(Container c, String text, Class<?> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && !(child instanceof JTreeTable)
			        && (text == null || text.equals(((AbstractButton) child).getText())))
				return child;
			if (child instanceof Container) {
				Component found = find((Container) child, text, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * One entry per row: the action code from column 0 and the address from column 1.
	 */
	static String rows(TableModel m) {
		StringBuilder s = new StringBuilder();
		for (int r = 0; r < m.getRowCount(); r++)
			s.append(r == 0 ? "" : ",").append(m.getValueAt(r, 0)).append(" ").append(m.getValueAt(r, 1));
		return s.toString();
	}

	/** Compare a local ESF file with the data in memory and merge the accepted entries. */
	@Test
	public void compareAndMerge() throws Exception {
		String eis1 = "EIS 1 'Switching' (1 Bit)", eis5 = "EIS 5 'Value' (2 Byte)";
		ESFData remote = parse(new ESFData(), "evbeLor",
		        "Light.Kitchen.1/2/3\tCeiling\t" + eis1 + "\tLow",
		        "Light.Kitchen.1/2/4\tSpot\t" + eis1 + "\tLow",
		        "Old.Stuff.2/0/1\tGone\t" + eis1 + "\tLow");
		ESFMergePanel panel = new ESFMergePanel(remote);

		// The local data set is private, so it is filled in place through reflection instead of
		// loading a file.
		Field f = ESFMergePanel.class.getDeclaredField("localEsfData");
		f.setAccessible(true);
		parse((ESFData) f.get(panel), "local",
		        "Light.Kitchen.1/2/3\tCeiling\t" + eis5 + "\tLow",
		        "Light.Kitchen.1/2/4\tSpot\t" + eis1 + "\tLow",
		        "Light.Kitchen.1/2/5\tNew\t" + eis1 + "\tLow");

		// action 1 = add, 2 = change, 3 = remove; rows in address order
		AbstractButton ignoreDataType = (AbstractButton) find(panel, ESFMergePanel.STRING_IGNORE_DATATYPE, AbstractButton.class);
		TableModel m = ((JTable) find(panel, null, JTable.class)).getModel();
		// Ignoring data types hides the EIS 5 against EIS 1 difference at 1/2/3; the removal of
		// 2/0/1 is listed for its main group, middle group and element.
		ignoreDataType.doClick();
		assertEquals("1 1/2/5,3 2/*/*,3 2/0/*,3 2/0/1", rows(m));
		ignoreDataType.doClick();
		assertEquals("2 1/2/3,1 1/2/5,3 2/*/*,3 2/0/*,3 2/0/1", rows(m));

		// accept the change and the addition, not the removals
		m.setValueAt(true, 0, 4);
		m.setValueAt(true, 1, 4);
		((AbstractButton) find(panel, ESFMergePanel.STRING_PERFORM_MERGE, AbstractButton.class)).doClick();

		assertTrue(panel.hasBeenChanged());
		assertSame(DataType.getEis5(), remote.getElementByAddress("1/2/3").getDataType());
		assertEquals("New", remote.getElementByAddress("1/2/5").getTitle());
		// The removals were not accepted, so 2/0/1 stays and its three rows remain.
		assertNotNull(remote.getElementByAddress("2/0/1"));
		assertEquals(3, m.getRowCount());
	}
}
