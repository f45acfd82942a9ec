package de.evbelor.components.jtreetable;

import javax.swing.tree.TreeModel;

/**
 * A tree model whose nodes have columns. A column whose class is <code>TreeTableModel.class</code> is drawn by the tree.
 */
public interface TreeTableModel extends TreeModel {

	public int getColumnCount();

	public String getColumnName(int column);

	public Class getColumnClass(int column);

	public Object getValueAt(Object node, int column);

	public boolean isCellEditable(Object node, int column);

	public void setValueAt(Object value, Object node, int column);
}
