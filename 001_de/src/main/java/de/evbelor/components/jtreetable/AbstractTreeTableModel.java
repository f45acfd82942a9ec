package de.evbelor.components.jtreetable;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Base of a tree table model: holds the root and the tree model listeners.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel {
	protected Object root;

	protected EventListenerList listenerList = new EventListenerList();

	public AbstractTreeTableModel(Object root) {
		this.root = root;
	}

	public Object getRoot() {
		return root;
	}

	public boolean isLeaf(Object node) {
		return getChildCount(node) == 0;
	}

	public void valueForPathChanged(TreePath path, Object newValue) {}

	public int getIndexOfChild(Object parent, Object child) {
		for (int i = 0; i < getChildCount(parent); i++) {
			if (getChild(parent, i).equals(child)) return i;
		}
		return -1;
	}

	public void addTreeModelListener(TreeModelListener l) {
		listenerList.add(TreeModelListener.class, l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		listenerList.remove(TreeModelListener.class, l);
	}

	protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
		TreeModelEvent e = new TreeModelEvent(source, path, childIndices, children);
		for (TreeModelListener l : listeners()) l.treeStructureChanged(e);
	}

	/** The listeners, last added first. */
	private TreeModelListener[] listeners() {
		TreeModelListener[] added = listenerList.getListeners(TreeModelListener.class);
		TreeModelListener[] result = new TreeModelListener[added.length];
		for (int i = 0; i < added.length; i++) result[i] = added[added.length - 1 - i];
		return result;
	}

	public Class getColumnClass(int column) {
		return Object.class;
	}

	/** True for the tree column, so that clicks reach the tree. */
	public boolean isCellEditable(Object node, int column) {
		return getColumnClass(column) == TreeTableModel.class;
	}

	public void setValueAt(Object value, Object node, int column) {}
}
