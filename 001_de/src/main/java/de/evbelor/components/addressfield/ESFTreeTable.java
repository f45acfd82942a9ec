/*
 * Shows ESF data as a tree table with its root hidden and three columns: name, group address and
 * data type. The data type is picked from a combo box sorted by display text. Every change notice
 * from the ESFData triggers the same sequence: store the expanded paths, rebuild the whole model,
 * then restore those paths. Combo selections are written to the element selected in the tree only
 * while a cell edit is in progress.
 */
package de.evbelor.components.addressfield;

import de.pelravan.globals.esf.ESFData;
import de.pelravan.globals.esf.ESFElement;
import de.pelravan.globals.esf.EsfDataListener;
import de.pelravan.globals.esf.MainGroup;
import de.pelravan.globals.esf.MiddleGroup;
import de.pelravan.globals.knx.datatype.DataType;
import de.evbelor.components.jtreetable.JTreeTable;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;

/**
 * This a the TreeTable-Implementation to display the ESF-Data of a Layout.
 */
public class ESFTreeTable extends JTreeTable {
	private ESFData data;
	private EsfTreeTableModel ttm;

	/**
	 * @param esfData
	 *            the ESFData to initialize the Tree with
	 */
	public ESFTreeTable(ESFData esfData) {
		super();

		this.data = esfData;

		ttm = new EsfTreeTableModel(esfData);

		// init() configures columns 0 and 2, so it runs after super.init has installed the model
		// that defines those columns.
		super.init(ttm);

		getTree().setRootVisible(false);

		init();
	}

	/**
	 * Get the ESFObject that is currently selected
	 * 
	 * @return the object, or null
	 */
	public ESFElement getSelectedObject() {
		TreePath tp = getTree().getSelectionPath();
		if (tp == null) return null;
		// Group rows are not ESFElements, so selecting one also yields null.
		if (tp.getLastPathComponent() instanceof ESFElement)
			return (ESFElement) tp.getLastPathComponent();
		else
			return null;
	}

	/**
	 * 
	 * Expand all Nodes on some path
	 * 
	 * @param tp
	 *            The starting path
	 */
	public void expandPath(TreePath tp) {
		getTree().expandPath(tp);
		final Object parent = tp.getLastPathComponent();
		final int childCount = getTree().getModel().getChildCount(parent);
		// Recurses depth-first through the model, so the whole subtree below tp is expanded, not
		// just tp itself.
		for (int i = 0; i < childCount; i++) {
			expandPath(tp.pathByAddingChild(getTree().getModel().getChild(parent, i)));
		}
	}

	private void init() {

		data.addEsfDataListener(new EsfDataListener() {
			@Override
			public void esfDataChanged() {
				// Expanded paths are captured before the reload because reloadModel announces a
				// structure change at the root. After that change the tree would otherwise come
				// back collapsed.
				storeExpandedPaths();
				ttm.reloadModel();
				restoreExpandedPaths();
			}

			@Override
			public void esfElementAdded(ESFElement e) {
				storeExpandedPaths();
				ttm.reloadModel();
				restoreExpandedPaths();
			}

			@Override
			public void esfElementChanged(ESFElement e) {
				storeExpandedPaths();
				ttm.reloadModel();
				restoreExpandedPaths();
			}

			@Override
			public void esfElementRemoved(ESFElement e) {
				storeExpandedPaths();
				ttm.reloadModel();
				restoreExpandedPaths();
			}

			@Override
			public void esfMainGroupChanged(MainGroup e) {
				storeExpandedPaths();
				ttm.reloadModel();
				restoreExpandedPaths();
			}

			@Override
			public void esfMiddleGroupChanged(MiddleGroup e) {
				storeExpandedPaths();
				ttm.reloadModel();
				restoreExpandedPaths();
			}
		});

		getColumnModel().getColumn(0).setPreferredWidth(280);

		TableColumn dptColumn = getColumnModel().getColumn(2);

		DataType[] values = DataType.getDataTypes();
		// Sorting by toString orders the combo by its displayed text, case-sensitively.
		Arrays.sort(values, new Comparator<DataType>() {
			@Override
			public int compare(DataType arg0, DataType arg1) {
				return arg0.toString().compareTo(arg1.toString());
			}
		});
		final JComboBox cb = new JComboBox(values);

		dptColumn.setCellEditor(new DefaultCellEditor(cb));

		cb.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent ev) {

				TreePath tp = getTree().getSelectionPath();

				if (tp == null) return;

				if (!(tp.getLastPathComponent() instanceof ESFElement)) return;

				ESFElement ne = (ESFElement) tp.getLastPathComponent();

				// Not the best solution to distinguish between cell-changes and
				// model-based-changes
				if (ev.getStateChange() == ItemEvent.SELECTED && getSelectedRow() != -1
				        && isEditing()) {
					ne.setDataType((DataType) cb.getSelectedItem());
				}
			}
		});

	}
}
