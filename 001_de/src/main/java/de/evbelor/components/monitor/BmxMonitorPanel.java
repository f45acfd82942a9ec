/*
 * Swing panel that shows the telegrams collected by a BmxMonitorController in a read-only table.
 * The Refresh button starts either a status-table or a history request, and the controller fills
 * its MonitorModel. As a model listener, the panel keeps the item count label current. The
 * controller's finish and cancel callbacks tell the table to redraw. The table model reads rows
 * live from the MonitorModel and columns from a list of BmxTableColumn objects, each of which
 * turns a telegram into a cell string. Checkboxes add or remove columns, and the export writes the
 * visible columns to a file.
 */
package de.evbelor.components.monitor;

import de.pelravan.globals.bmx.BMXTelegram;
import de.pelravan.globals.esf.ESFData;
import de.pelravan.globals.esf.ESFElement;
import de.pelravan.globals.knx.address.EIBAddress2;
import de.pelravan.globals.knx.datatype.DataType;
import de.evbelor.net.bmx.BMXConnectionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;

public class BmxMonitorPanel extends JPanel implements MonitorModelListener<BMXTelegram> {

	
	/**
	 * Each column instance keeps its own formatter; the timestamp is read as milliseconds since
	 * the epoch, as java.util.Date expects.
	 */
	public final BmxTableColumn COLUMN_TIME = new BmxTableColumn(0, "Date"){
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm:ss");
		
		@Override
		public String getValue(BMXTelegram t) {
			return sdf.format(new Date(t.getTimestamp()));
		}
		
	};
	
	/**
	 * Source details exist only for enhanced telegrams; plain telegrams show an empty cell.
	 */
	public final BmxTableColumn COLUMN_PHYSADDR = new BmxTableColumn(1, "Phys. Address"){

		@Override
		public String getValue(BMXTelegram t) {
			if (t.isEnhanced()) return t.getPhysAdrRepresentation(true);
			else return "";
		}
		
	};
	
	/**
	 * Collections.sort in the table model's setColumnIdentifiers requires BmxTableColumn objects
	 * to be mutually comparable.
	 */
	public final BmxTableColumn COLUMN_ADDR = new BmxTableColumn(11, "Group Address"){

		@Override
		public String getValue(BMXTelegram t) {
			return EIBAddress2.getStrAddress(t.getAddress());
		}
		
	};
	
	public final BmxTableColumn COLUMN_VALUE = new BmxTableColumn(20, "Value"){

		@Override
		public String getValue(BMXTelegram t) {
			
			// Looks up the group address in the ESF data. With no element or a type index of 0,
			// only size 15 gets a text via BmxMonitorTools and other sizes give an empty cell.
			// Otherwise the element's data type decodes the raw value and formats it.
			ESFElement el = esf.getElementByAddress(t.getAddress());
			if (el == null || el.getDataType().getTypeIndex() == 0){
				if(t.getSize() == 15) return BmxMonitorTools.getAsString(t.getValue());
				else return "";
			} else {
				DataType type = el.getDataType();
				return type.getValueAsString(type.getValue(t.getValue()));
			}
		}
		
	};
	
	public final BmxTableColumn COLUMN_DATATYPE = new BmxTableColumn(21, "Datatype"){

		@Override
		public String getValue(BMXTelegram t) {
			ESFElement el = esf.getElementByAddress(t.getAddress());
			if (el == null || el.getDataType().getTypeIndex() == 0){
				return "";
			} else {
				return el.getDataType().toString();
			}
		}
		
	};
	
	public final BmxTableColumn COLUMN_DATA = new BmxTableColumn(22, "Data"){

		@Override
		public String getValue(BMXTelegram t) {
			// getSize() indexes BmxMonitorTools.dataVisible, so each telegram size must lie within
			// that array.
			return BmxMonitorTools.getAsHex(t.getValue(),BmxMonitorTools.dataVisible[t.getSize()]);
		}
		
	};
	
	public final BmxTableColumn COLUMN_DATAWIDTH = new BmxTableColumn(23, "DataWidth"){

		@Override
		public String getValue(BMXTelegram t) {
			// getSize() likewise indexes BmxMonitorTools.data.
			return BmxMonitorTools.data[t.getSize()];
		}
		
	};
	
	public final BmxTableColumn COLUMN_MAINGROUP = new BmxTableColumn(30, "Maingroup"){

		@Override
		public String getValue(BMXTelegram t) {
			// The lookup result is passed on even when no element matches the address.
			return esf.getMainName(esf.getElementByAddress(t.getAddress()));
		}
		
	};
	
	public final BmxTableColumn COLUMN_MIDDLEGROUP = new BmxTableColumn(31, "Middlegroup"){

		@Override
		public String getValue(BMXTelegram t) {
			return esf.getMiddleName(esf.getElementByAddress(t.getAddress()));
		}
		
	};
	
	public final BmxTableColumn COLUMN_SUBGROUP = new BmxTableColumn(32, "Subgroup"){

		@Override
		public String getValue(BMXTelegram t) {
			return esf.getSubName(t.getAddress());
		}
		
	};
	
	public final BmxTableColumn COLUMN_FUNCTION = new BmxTableColumn(40, "Function"){

		@Override
		public String getValue(BMXTelegram t) {
			return t.getCompleteTypeString();
		}
		
	};
	
	public final BmxTableColumn COLUMN_SRCTYPE = new BmxTableColumn(40, "Src Type"){

		@Override
		public String getValue(BMXTelegram t) {
			if (t.isEnhanced()) return t.getSrcTypeRepresentation(true);
			else return "";
		}
		
	};
	
	public final BmxTableColumn COLUMN_BUSREPEAT = new BmxTableColumn(50, "Bus Repeatition"){

		@Override
		public String getValue(BMXTelegram t) {
			if (t.isEnhanced()) return (t.isRepeatition() ? "yes" : "no");
			else return "";
		}
		
	};
	
	public final BmxTableColumn COLUMN_BUSPRIORITY = new BmxTableColumn(51, "Bus Priority"){

		@Override
		public String getValue(BMXTelegram t) {
			if (t.isEnhanced()) return t.getPriorityRepresentation(false);
			else return "";
		}
		
	};
	
	public final BmxTableColumn COLUMN_RTCNT = new BmxTableColumn(52, "Routing Counter"){

		@Override
		public String getValue(BMXTelegram t) {
			if (t.isEnhanced()) return Integer.toString(t.getRcnt());
			else return "";
		}
		
	};
	
	public final BmxTableColumn COLUMN_SYSTEMID = new BmxTableColumn(10, "System ID"){

		@Override
		public String getValue(BMXTelegram t) {
			return Integer.toString(t.getId());
		}
		
	};
	
	
	/**
	 * Project data used by the value, datatype and group-name columns to resolve group addresses.
	 */
	private ESFData esf;
	
	/**
	 * Visible columns; the table model sorts this same Vector in place each time it is handed
	 * over.
	 */
	private Vector<BmxTableColumn> columns = new Vector<BmxTableColumn>();
	
	private BmxMonitorController controller;
	private JComboBox inputAction;
	
	private JTable table;
	private DefaultTableModel dtm;
	
	/**
	 * Topbar with controls
	 */
	private JPanel top;
	
	/**
	 * Statusbar at the bottom
	 */
	private JPanel statusbar;
	private JLabel statusLabelCount = new JLabel();
	
	/**
	 * Optionspanel for controlling the column outputs
	 */
	private JPanel options;
	
	/**
	 * Rows become visible only when the table is told about changes, either in the finish and
	 * cancel callbacks or in modelCleared; itemAdded updates only the count label.
	 */
	public BmxMonitorPanel(BMXConnectionHandler conn, ESFData esf){
		
		this.esf = esf;
		controller = new BmxMonitorController(conn) {
			
			@Override
			protected void actionStarted(int action) {}
			
			@Override
			protected void actionFinished(int action) {
				dtm.fireTableDataChanged();
			}

			@Override
			protected void actionCanceled(int action) {
				dtm.fireTableDataChanged();
			}
		};
		
		// Registered before the UI is built, so count updates reach this panel from the first
		// request on.
		controller.getModel().addMonitorModelListener(this);
		
// ITEM 1 - TopBar		
		top = new JPanel();
		// Combobox
		inputAction = new JComboBox(new String[] {"State Table", "History"});
		// Button
		JButton refresh = new JButton("Refresh");
		refresh.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Index 0, "State Table", runs the status-table request; any other selection runs
				// the history request.
				if (inputAction.getSelectedIndex() == 0) controller.refreshStatusTable();
				else controller.refreshHistory();
				
			}
		});
		// CSV Export
		JButton csv = new JButton("CSV Export");
		csv.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				export();
			}
		});
		// Add to top
		top.add(inputAction); top.add(refresh); top.add(csv);
		
// ITEM 2 - Statusbar		
		statusbar = new JPanel();
		statusbar.add(statusLabelCount);
		
// ITEM 3 - TABLE (Center)	
		createTable();
		
		createOptionsPanel();
		
// LAYOUT		
		this.setLayout(new BorderLayout());
		add(top, BorderLayout.NORTH);
		
		JSplitPane jsp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(table), options);
		jsp.setDividerLocation(0.9);
		// A weight of 1.0 gives all extra width to the table side when the panel is resized.
		jsp.setResizeWeight(1.0);
		jsp.setOneTouchExpandable(true);
		
		add(jsp, BorderLayout.CENTER);
		add(statusbar, BorderLayout.SOUTH);

	}
	
	/**
	 * Exports the current Table to .csv File
	 */
	private void export(){

		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileFilter() {
			
			@Override
			public String getDescription() {
				return ".csv";
			}
			
			@Override
			public boolean accept(File f) {
				return f.isDirectory() || f.getName().endsWith(".csv");
			}
		});
		
		// Cells and header names are separated by a tab, even though the file gets a .csv name.
		String delim = "\t";
		
		int i = chooser.showSaveDialog(this);
		if (i == JFileChooser.APPROVE_OPTION){
			try {
				
				File file = chooser.getSelectedFile();
				
				// Appends the extension when it is missing, for example "log" becomes "log.csv".
				if (!file.getName().endsWith(".csv")) file = new File(file.getPath()+".csv");
				
				PrintStream ps = new PrintStream(file);
				
				// Writes a header row followed by one line per model row. The data comes from dtm,
				// so only the visible columns are exported, in their sorted order.
				int columns = dtm.getColumnCount();
				for (int ii=0; ii<columns; ii++){
					ps.print(dtm.getColumnName(ii));
					if (ii<columns-1) ps.print(delim);
				}
				ps.println();
				
				for (int ii=0; ii<dtm.getRowCount(); ii++) {
					for (int jj=0; jj<columns; jj++){
						// Each cell is printed through its string form, so a null cell is written
						// as "null".
						ps.print(dtm.getValueAt(ii, jj));
						if (jj<columns-1) ps.print(delim);
					}
					ps.println();
				}
				
				ps.close();
				// PrintStream does not throw on write errors; checkError surfaces them as an
				// IOException, which shares the error dialog with FileNotFoundException from the
				// constructor.
				if (ps.checkError()) throw new IOException("Export failed: " + file);
				
				JOptionPane.showMessageDialog(this, "Finished Export....");
					
			} catch (IOException ex) {
				
				ex.printStackTrace();
				JOptionPane.showMessageDialog(this, ex.getMessage(), "Export", JOptionPane.ERROR_MESSAGE);
			}
				
			
		}
	}
	
	private void createTable(){
		
		dtm = new DefaultTableModel(){
			
			@Override
			public void setColumnIdentifiers(Vector cols) {
				
				// The Vector passed in is the panel's own columns field, so this sort reorders
				// that field as well.
				Collections.sort(cols);
				// The superclass then rebuilds the JTable's columns from the new identifiers.
				super.setColumnIdentifiers(cols);
			}
			
			@Override
			public boolean isCellEditable(int row, int col) {
				return false;
			}
			
			@Override
			public String getColumnName(int col){
				// Headers come from the column object rather than from the stored identifier text.
				return ((BmxTableColumn)columnIdentifiers.get(col)).getHeaderValue().toString();
			}
			
			@Override
			public int getRowCount() {
				// The row count is read live from the monitor model, so the table needs no data
				// vector of its own.
				return controller.getModel().getItemCount();
			}

			@Override
			public Object getValueAt(int row, int column) {
				
				// Row index maps to the model item, and column index to the sorted BmxTableColumn
				// that formats it.
				return ((BmxTableColumn)columnIdentifiers.get(column)).getValue(controller.getModel().getItem(row));
				
			}
		};
		
		table = new JTable(dtm);
		
		columns.add(COLUMN_TIME);
		columns.add(COLUMN_ADDR);
		columns.add(COLUMN_VALUE);
		columns.add(COLUMN_DATATYPE);
		columns.add(COLUMN_DATA);
		columns.add(COLUMN_DATAWIDTH);
		columns.add(COLUMN_MAINGROUP);
		columns.add(COLUMN_MIDDLEGROUP);
		columns.add(COLUMN_SUBGROUP);
		columns.add(COLUMN_FUNCTION);
		
		// The initial columns all have matching checkboxes, which are created already selected.
		dtm.setColumnIdentifiers(columns);
		
		
		
	}
	
	private void createOptionsPanel(){
		
		options = new JPanel();
		options.setLayout(new BoxLayout(options, BoxLayout.Y_AXIS));
		
		
		JCheckBox time = new JCheckBox(new AbstractAction(COLUMN_TIME.toString()) {

			@Override
			public void actionPerformed(ActionEvent e) {
				
				setColumnVisibility(COLUMN_TIME, ((JCheckBox)e.getSource()).isSelected());
				
			}
		});
		time.setSelected(true);
		options.add(time);
		
		
		JCheckBox ads = new JCheckBox(new AbstractAction(COLUMN_ADDR.toString()) {

			@Override
			public void actionPerformed(ActionEvent e) {
				
				setColumnVisibility(COLUMN_ADDR, ((JCheckBox)e.getSource()).isSelected());
				
			}
		});
		ads.setSelected(true);
		options.add(ads);
		
		JCheckBox value = new JCheckBox(new AbstractAction(COLUMN_VALUE.toString()) {

			@Override
			public void actionPerformed(ActionEvent e) {
				
				setColumnVisibility(COLUMN_VALUE, ((JCheckBox)e.getSource()).isSelected());
				
			}
		});
		value.setSelected(true);
		options.add(value);
		
		JCheckBox datatype = new JCheckBox(new AbstractAction(COLUMN_DATATYPE.toString()) {

			@Override
			public void actionPerformed(ActionEvent e) {
				
				setColumnVisibility(COLUMN_DATATYPE, ((JCheckBox)e.getSource()).isSelected());
				
			}
		});
		datatype.setSelected(true);
		options.add(datatype);
		
		JCheckBox data = new JCheckBox(new AbstractAction(COLUMN_DATA.toString()) {

			@Override
			public void actionPerformed(ActionEvent e) {
				
				setColumnVisibility(COLUMN_DATA, ((JCheckBox)e.getSource()).isSelected());
				
			}
		});
		data.setSelected(true);
		options.add(data);
		
		JCheckBox datawidth = new JCheckBox(new AbstractAction(COLUMN_DATAWIDTH.toString()) {

			@Override
			public void actionPerformed(ActionEvent e) {
				
				setColumnVisibility(COLUMN_DATAWIDTH, ((JCheckBox)e.getSource()).isSelected());
				
			}
		});
		datawidth.setSelected(true);
		options.add(datawidth);
		
		JCheckBox maingroup = new JCheckBox(new AbstractAction(COLUMN_MAINGROUP.toString()) {

			@Override
			public void actionPerformed(ActionEvent e) {
				
				setColumnVisibility(COLUMN_MAINGROUP, ((JCheckBox)e.getSource()).isSelected());
				
			}
		});
		maingroup.setSelected(true);
		options.add(maingroup);
		
		JCheckBox middlegroup = new JCheckBox(new AbstractAction(COLUMN_MIDDLEGROUP.toString()) {

			@Override
			public void actionPerformed(ActionEvent e) {
				
				setColumnVisibility(COLUMN_MIDDLEGROUP, ((JCheckBox)e.getSource()).isSelected());
				
			}
		});
		middlegroup.setSelected(true);
		options.add(middlegroup);
			
		JCheckBox subgroup = new JCheckBox(new AbstractAction(COLUMN_SUBGROUP.toString()) {

			@Override
			public void actionPerformed(ActionEvent e) {
				
				setColumnVisibility(COLUMN_SUBGROUP, ((JCheckBox)e.getSource()).isSelected());
				
			}
		});
		subgroup.setSelected(true);
		options.add(subgroup);
		
		subgroup.setSelected(true);
		options.add(subgroup);
		
		JCheckBox funct = new JCheckBox(new AbstractAction(COLUMN_FUNCTION.toString()) {

			@Override
			public void actionPerformed(ActionEvent e) {
				
				setColumnVisibility(COLUMN_FUNCTION, ((JCheckBox)e.getSource()).isSelected());
				
			}
		});
		funct.setSelected(true);
		options.add(funct);
		
	}
	
	//TODO implement other columns
	
	private void setColumnVisibility(BmxTableColumn col, boolean show){
		
		if (show){
			// The contains check prevents duplicate columns. A column that is shown again is
			// appended, then put back in place by the sort in setColumnIdentifiers.
			if (!columns.contains(col)) columns.add(col);
		}
		
		else columns.remove(col);
		
		dtm.setColumnIdentifiers(columns);
	}

	/**
	 * Only the count label is updated; new rows are not yet drawn in the table.
	 */
	@Override
	public void itemAdded(BMXTelegram item) {
		statusLabelCount.setText("Items: "+controller.getModel().getItemCount());
	}

	@Override
	public void itemRemoved(BMXTelegram item) {
		statusLabelCount.setText("Items: "+controller.getModel().getItemCount());
	}

	@Override
	public void itemsAdded(BMXTelegram[] items) {
		statusLabelCount.setText("Items: "+controller.getModel().getItemCount());
	}

	@Override
	public void modelCleared() {
		// Redraws the table first so it drops rows that no longer exist, then updates the count,
		// which is now zero.
		dtm.fireTableDataChanged();
		statusLabelCount.setText("Items: "+controller.getModel().getItemCount());
	}


}
