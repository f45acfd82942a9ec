package de.evbelor.components.addressfield;

import de.pelravan.globals.esf.ESFData;
import de.evbelor.components.jtreetable.TreeTableModel;
import de.evbelor.net.sftp.SftpContainer;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The ESF tree table in a panel.
 */
public class JEsfPane extends JPanel {

	private ESFTreeTable esfTreeTable;

	private JAddressDialog addressDialog;

	private SftpContainer sftpContainer;

	public JEsfPane(ESFData esf) {
		this(esf, true);
	}

	/**
	 * @param esf
	 *            the ESF data to show
	 * @param editable
	 *            false makes the DataType column read-only
	 */
	public JEsfPane(ESFData esf, final boolean editable) {
		super(new BorderLayout());
		esfTreeTable = new ESFTreeTable(esf) {
			public boolean isCellEditable(int row, int column) {
				// the tree column stays "editable" so that expand/collapse still works
				if (editable || getColumnClass(column) == TreeTableModel.class) return super.isCellEditable(row, column);
				return false;
			}
		};
		add(new JScrollPane(esfTreeTable), BorderLayout.CENTER);
	}

	public ESFTreeTable getESFTreeTable() {
		return esfTreeTable;
	}

	/**
	 * Clears the table and tree selection.
	 */
	public void clearSelection() {
		esfTreeTable.clearSelection();
		esfTreeTable.getTree().clearSelection();
	}

	public void setJAddressDialog(JAddressDialog dialog) {
		addressDialog = dialog;
	}

	public void setSftpContainer(SftpContainer container) {
		sftpContainer = container;
	}
}
