package de.evbelor.eibdesk.utils;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node that can be sorted by the text of its user object.
 */
public class SortableTreeNode extends DefaultMutableTreeNode implements Comparable<SortableTreeNode> {

	public SortableTreeNode(Object userObject) {
		super(userObject);
	}

	/**
	 * Compares the texts of the user objects, ignoring the case.
	 */
	public int compareTo(SortableTreeNode other) {
		return getText(this).compareToIgnoreCase(getText(other));
	}

	private static String getText(SortableTreeNode node) {
		Object obj = node.getUserObject();
		if (obj == null)
			return "";
		return obj.toString();
	}
}
