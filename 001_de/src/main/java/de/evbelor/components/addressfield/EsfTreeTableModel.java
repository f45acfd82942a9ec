/*
 * Adapts ESFData to a tree table. The root ESFData holds its filled main groups. A main group's
 * children are either filled middle groups or, in the two-layer address format, the elements
 * directly. Middle groups hold elements. Children are recomputed from the data on every query, so
 * the model keeps no copy, and reloadModel only has to announce a structure change from the root.
 */
package de.evbelor.components.addressfield;

import de.pelravan.globals.esf.ESFData;
import de.pelravan.globals.esf.ESFElement;
import de.pelravan.globals.esf.MainGroup;
import de.pelravan.globals.esf.MiddleGroup;
import de.pelravan.globals.knx.address.EIBAddressFormat;
import de.evbelor.components.jtreetable.AbstractTreeTableModel;
import de.evbelor.components.jtreetable.TreeTableModel;

/**
 * This model creates a TreeTable Model to display the contents of an ESF
 */
public class EsfTreeTableModel extends AbstractTreeTableModel {

	/**
	 * cNames, cTypes and the column cases in getValueAt must stay in the same order and length.
	 * Column 0 is typed TreeTableModel because it holds the tree.
	 */
	protected static String[] cNames = { "Names", "GroupAddress", "DataType" };

	protected static Class[] cTypes = { TreeTableModel.class, String.class, String.class };

	private ESFData esfData;

	public EsfTreeTableModel(ESFData root) {
		super(root);
		this.esfData = root;
	}

	private Object[] getChildren(Object o) {
		if (o instanceof ESFData)
			return ((ESFData) o).getFilledMainGroups();
		if (o instanceof MainGroup) {
			// The address format is read on each call, so switching it changes the shape of the
			// tree.
			if (EIBAddressFormat.is3Layer()) {
				return esfData.getFilledMiddleGroups(((MainGroup) o).index);
			} else {
				return esfData.getElementsInGroup(((MainGroup) o).index);
			}
		}
		if (o instanceof MiddleGroup) {
			MiddleGroup mg = ((MiddleGroup) o);
			return esfData.getElementsInGroup(mg.main, mg.index);
		}
		// Elements, and any node of another type, have no children.
		return null;
	}

	@Override
	public boolean isCellEditable(Object node, int column) {
		// Zur Eigenschaftenseditierung
		if (node instanceof ESFElement && column == 2)
			return true;
		else
			return super.isCellEditable(node, column);
	}

	public int getChildCount(Object node) {
		Object[] children = getChildren(node);
		return children == null ? 0 : children.length;
	}

	public Object getChild(Object node, int i) {
		// Returns null rather than throwing for -1 or for an index past the current children.
		if (i == -1) return null;

		Object[] children = getChildren(node);
		return children == null || i >= children.length ? null : children[i];
	}

	/**
	 * Only elements are leaves, so a group with no children still counts as a branch with zero
	 * children.
	 */
	public boolean isLeaf(Object node) {
		return node instanceof ESFElement;
	}

	public int getColumnCount() {
		return cNames.length;
	}

	public String getColumnName(int column) {
		return cNames[column];
	}

	public Class getColumnClass(int column) {
		return cTypes[column];
	}

	public Object getValueAt(Object node, int column) {
		// Root and group nodes only have a name; columns 1 and 2 fall through to null for them.
		if (node instanceof ESFData) {
			if (column == 0)
				return ((ESFData) node).getTitle();
		}
		if (node instanceof MainGroup) {
			if (column == 0)
				return ((MainGroup) node).title;
		}
		if (node instanceof MiddleGroup) {
			if (column == 0)
				return ((MiddleGroup) node).title;
		}
		if (node instanceof ESFElement) {
			switch (column) {
			case 0:
				return ((ESFElement) node).getTitle();
			case 1:
				return ((ESFElement) node).getAddress().getStrAddress();
			case 2:
				// Returns the DataType object itself, although cTypes declares String for this
				// column.
				return ((ESFElement) node).getDataType();
			}
		}
		return null;
	}

	public void reloadModel() {
		// root change
		fireTreeStructureChanged(this, new Object[] { root }, null, null);
	}
}
