/*
 * Builds a Swing panel that compares a local ESF file with the ESFData shown on the left and
 * writes the accepted differences into that data. compare() first records every filled remote
 * group and element as a removal, then walks the parsed local data and turns each entry into an
 * addition, a change or no action. Rows with no action are dropped, and the rest are sorted into
 * mergeObjects, which the table model reads directly. perform() applies the checked rows to
 * remoteEsfData and then calls compare() again. The static labels are read when a panel is built,
 * so adoptLocalization must run before construction.
 */
package de.evbelor.components.esfmerge;

import de.pelravan.globals.esf.ESFCharsetSelection;
import de.pelravan.globals.esf.ESFData;
import de.pelravan.globals.esf.ESFElement;
import de.pelravan.globals.esf.ESFFactory;
import de.pelravan.globals.esf.ESFGroup;
import de.pelravan.globals.esf.MainGroup;
import de.pelravan.globals.esf.MiddleGroup;
import de.pelravan.globals.knx.address.EIBAddressFormat;
import de.evbelor.components.addressfield.JEsfPane;
import de.evbelor.utils.localization.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class ESFMergePanel extends JPanel {
	/**
	 * Default English labels; they are public and mutable so adoptLocalization can replace them.
	 */
	public static String STRING_TITLE = "Merge ESF File";
	public static String STRING_OPEN_ESF = "Open ESF File";
	public static String STRING_NO_DIFFERENCES = "There are no differences compared to the selected file.";
	public static String STRING_IGNORE_DATATYPE = "Ignore DataType";
	public static String STRING_CHECK_ALL = "Check All";
	public static String STRING_UNCHECK_ALL = "Uncheck All";
	public static String STRING_TOGGLE_ADDED = "Toggle Added";
	public static String STRING_TOGGLE_CHANGED = "Toggle Changed";
	public static String STRING_TOGGLE_REMOVED = "Toggle Removed";
	public static String STRING_PERFORM_MERGE = "Perform Merge";
	public static String STRING_COLUMN_ACTION = "Action";
	public static String STRING_COLUMN_ADDRESS = "Address";
	public static String STRING_COLUMN_TITLE = "Title";
	public static String STRING_COLUMN_DATATYPE = "DataType";
	public static String STRING_COLUMN_ACCEPT = "Accept";
	public static String STRING_SRC_EVBELOR = "evbeLor ESF Data";
	public static String STRING_SRC_LOCAL = "Changes from local ESF file";
	public static String STRING_CONFIRM_REMOVE = "<html>Do you really want to remove the selected entries from your ESF file?<br>Entries you have added to the evbeLor ESF file might be lost.</html>";
	
	/**
	 * Only panels constructed after this call show the new text, because the constructor copies
	 * these values into buttons, borders and TABLE_COlUMNS.
	 */
	public static void adoptLocalization(Messages messages) {
		STRING_TITLE = messages.getString("esf.merge.title");
		STRING_OPEN_ESF = messages.getString("esf.merge.open_esf");
		STRING_NO_DIFFERENCES = messages.getString("esf.merge.no_differences");
		STRING_IGNORE_DATATYPE = messages.getString("esf.merge.ignore_datatype");
		STRING_CHECK_ALL = messages.getString("esf.merge.check_all");
		STRING_UNCHECK_ALL = messages.getString("esf.merge.uncheck_all");
		STRING_TOGGLE_ADDED = messages.getString("esf.merge.toggle_added");
		STRING_TOGGLE_CHANGED = messages.getString("esf.merge.toggle_changed");
		STRING_TOGGLE_REMOVED = messages.getString("esf.merge.toggle_removed");
		STRING_PERFORM_MERGE = messages.getString("esf.merge.perform_merge");
		STRING_COLUMN_ACTION = messages.getString("esf.merge.column.action");
		STRING_COLUMN_ADDRESS = messages.getString("esf.merge.column.address");
		STRING_COLUMN_TITLE = messages.getString("esf.merge.column.title");
		STRING_COLUMN_DATATYPE = messages.getString("esf.merge.column.datatype");
		STRING_COLUMN_ACCEPT = messages.getString("esf.merge.column.accept");
		STRING_SRC_EVBELOR = messages.getString("esf.merge.src_evbelor");
		STRING_SRC_LOCAL = messages.getString("esf.merge.src_local");
		STRING_CONFIRM_REMOVE = messages.getString("esf.merge.confirm_remove");
	}
	
	/**
	 * These codes are stored in MergeObject.action and also index mergeIcons; code 0 has no icon.
	 */
	private static final int MERGE_ACTION_NONE = 0;
	private static final int MERGE_ACTION_ADD = 1;
	private static final int MERGE_ACTION_CHANGE = 2;
	private static final int MERGE_ACTION_REMOVE = 3;
	
	private DefaultTableModel localDtm;
	private JTable localEsfTable;
	/**
	 * Starts empty, and the same instance is passed to ESFFactory.parseData on every open.
	 */
	private ESFData localEsfData = new ESFData();
	private JEsfPane remoteEsfPane;
	private ESFData remoteEsfData;
	private JButton btnOpen, btnCheckAll, btnUncheckAll, btnCheckAdded, btnCheckChanged, btnCheckRemoved, btnPerformMerge;
	private JCheckBox chkIgnoreDataType;
	private File latestFile = null;
	/**
	 * Holds the current difference rows; the table model reads this array directly, so replacing
	 * it must be followed by fireTableDataChanged.
	 */
	private MergeObject[] mergeObjects = new MergeObject[0];
	private Icon[] mergeIcons;
	/**
	 * Captured once when the panel is created, so later localization changes do not rename the
	 * columns.
	 */
	private String[] TABLE_COlUMNS = new String[] {STRING_COLUMN_ACTION, STRING_COLUMN_ADDRESS, STRING_COLUMN_TITLE, STRING_COLUMN_DATATYPE, STRING_COLUMN_ACCEPT};
	
	/**
	 * Set by perform() even when no row was accepted.
	 */
	private boolean hasBeenChanged = false;
	
	public ESFMergePanel(ESFData remoteEsfData) {
		this.remoteEsfData = remoteEsfData;
		// Slot 0 stays null, so a row whose action is MERGE_ACTION_NONE would render without an
		// icon.
		mergeIcons = new Icon[4];
		mergeIcons[1] = new ImageIcon(getClass().getResource("merge_add.png"));
		mergeIcons[2] = new ImageIcon(getClass().getResource("merge_change.png"));
		mergeIcons[3] = new ImageIcon(getClass().getResource("merge_remove.png"));
		
		remoteEsfPane = new JEsfPane(remoteEsfData, false);
		
		btnOpen = new JButton(STRING_OPEN_ESF);
		btnOpen.setBackground(Color.ORANGE);
		btnOpen.setAlignmentX(0.5f);
		btnOpen.setMaximumSize(new Dimension(400, btnOpen.getPreferredSize().height));
		btnOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				openLocalFile();
			}
		});
		chkIgnoreDataType = new JCheckBox(STRING_IGNORE_DATATYPE);
		chkIgnoreDataType.setAlignmentX(0.5f);
		chkIgnoreDataType.setMaximumSize(new Dimension(400, chkIgnoreDataType.getPreferredSize().height));
		// Toggling re-runs the comparison; because compare() builds new MergeObjects, every accept
		// box starts unchecked again.
		chkIgnoreDataType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				compare();
			}
		});
		btnCheckAll = new JButton(STRING_CHECK_ALL);
		btnCheckAll.setAlignmentX(0.5f);
		btnCheckAll.setMaximumSize(new Dimension(400, btnCheckAll.getPreferredSize().height));
		btnCheckAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				for(MergeObject mo : mergeObjects) {
					mo.accept = true;
				}
				localDtm.fireTableDataChanged();
			}
		});
		btnUncheckAll = new JButton(STRING_UNCHECK_ALL);
		btnUncheckAll.setAlignmentX(0.5f);
		btnUncheckAll.setMaximumSize(new Dimension(400, btnUncheckAll.getPreferredSize().height));
		btnUncheckAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				for(MergeObject mo : mergeObjects) {
					mo.accept = false;
				}
				localDtm.fireTableDataChanged();
			}
		});
		btnCheckAdded = new JButton(STRING_TOGGLE_ADDED);
		btnCheckAdded.setAlignmentX(0.5f);
		btnCheckAdded.setMaximumSize(new Dimension(400, btnCheckAdded.getPreferredSize().height));
		btnCheckAdded.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				toggleAction(MERGE_ACTION_ADD);
			}
		});
		btnCheckChanged = new JButton(STRING_TOGGLE_CHANGED);
		btnCheckChanged.setAlignmentX(0.5f);
		btnCheckChanged.setMaximumSize(new Dimension(400, btnCheckChanged.getPreferredSize().height));
		btnCheckChanged.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				toggleAction(MERGE_ACTION_CHANGE);
			}
		});
		btnCheckRemoved = new JButton(STRING_TOGGLE_REMOVED);
		btnCheckRemoved.setAlignmentX(0.5f);
		btnCheckRemoved.setMaximumSize(new Dimension(400, btnCheckRemoved.getPreferredSize().height));
		btnCheckRemoved.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				toggleAction(MERGE_ACTION_REMOVE);
			}
		});
		btnPerformMerge = new JButton(STRING_PERFORM_MERGE);
		btnPerformMerge.setBackground(Color.GREEN);
		btnPerformMerge.setAlignmentX(0.5f);
		btnPerformMerge.setMaximumSize(new Dimension(400, btnPerformMerge.getPreferredSize().height));
		btnPerformMerge.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				perform();
			}
		});
		Box localEsfButtons = new Box(BoxLayout.Y_AXIS);
		localEsfButtons.add(btnOpen);
		localEsfButtons.add(Box.createVerticalStrut(20));
		localEsfButtons.add(chkIgnoreDataType);
		localEsfButtons.add(Box.createVerticalStrut(20));
		localEsfButtons.add(btnCheckAll);
		localEsfButtons.add(btnUncheckAll);
		localEsfButtons.add(Box.createVerticalStrut(20));
		localEsfButtons.add(btnCheckAdded);
		localEsfButtons.add(btnCheckChanged);
		localEsfButtons.add(btnCheckRemoved);
		localEsfButtons.add(Box.createVerticalGlue());
		localEsfButtons.add(btnPerformMerge);
	
		// Overrides the row and value methods so the model reads mergeObjects and never uses
		// DefaultTableModel's own data vector.
		localDtm = new DefaultTableModel() {
			public int getColumnCount() {
				return 5;
			}

			public String getColumnName(int col) {
				return TABLE_COlUMNS[col];
			}
			public int getRowCount() {
				return mergeObjects.length;
			}

			public Object getValueAt(int row, int col) {
				switch(col) {
				// Returns the Integer action code; column 0 reports String.class, so the String
				// renderer below receives this value and uses it as an icon index.
				case 0: return mergeObjects[row].action;
				case 1: return mergeObjects[row].toString();
				case 2: 
					if(mergeObjects[row].isElement()) {
						return mergeObjects[row].ME().element.getTitle();
					} else {
						return mergeObjects[row].MG().group.title;
					}
				case 3:
					if(mergeObjects[row].isElement()) {
						return mergeObjects[row].ME().element.getDataType().toString();
					} else {
						// Groups carry no data type, so their cell is left empty.
						return null;
					}
				case 4: return mergeObjects[row].accept;
				default: return null;
				}
			}
			
			public boolean isCellEditable(int row, int col) {
				return col == 4;
			}

			@Override
			public void setValueAt(Object value, int row, int col) {
				// Only column 4 is editable, and only a Boolean changes the row's accept flag.
				if(col == 4 && value instanceof Boolean) {
					mergeObjects[row].accept = (Boolean) value;
				} 
				fireTableCellUpdated(row, col);
			}

			@Override
			public Class<?> getColumnClass(int col) {
				if(col == 4) {
					return Boolean.class;
				}
				return String.class;
			}
		};
		localEsfTable = new JTable(localDtm);
		localEsfTable.setDefaultRenderer(String.class, new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				if(c instanceof JLabel) {
					// Column 0 shows only the icon chosen by the action code; the text is cleared.
					if(column == 0) {
						((JLabel) c).setIcon(mergeIcons[(Integer) value]);
						((JLabel) c).setText("");
					} else {
						((JLabel) c).setIcon(null);
					}
				}
				// Group rows are tinted unless selected; the else branch must reset the background
				// because the renderer component is reused for every cell.
				if(mergeObjects[row].isGroup() && !isSelected) {
					c.setBackground(new Color(0xe3e3ff));
				} else {
					c.setBackground(isSelected ? localEsfTable.getSelectionBackground() : localEsfTable.getBackground());
				}
				return c;
			}
		});
		localEsfTable.getColumnModel().getColumn(4).setWidth(30);
		
		JPanel pnLocalEsf = new JPanel();
		pnLocalEsf.setBorder(BorderFactory.createTitledBorder(STRING_SRC_LOCAL));
		pnLocalEsf.setLayout(new BorderLayout());
		pnLocalEsf.add(new JScrollPane(localEsfTable), BorderLayout.CENTER);
		pnLocalEsf.add(localEsfButtons, BorderLayout.EAST);
		
		remoteEsfPane.setBorder(BorderFactory.createTitledBorder(STRING_SRC_EVBELOR));
		
		setLayout(new BorderLayout());
		JSplitPane jsp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, remoteEsfPane, pnLocalEsf);
		jsp.setDividerLocation(550);
		jsp.setOneTouchExpandable(true);
		add(jsp, BorderLayout.CENTER);
		
		// mergeObjects is empty at this point, so all selection and merge buttons start disabled.
		checkButtons();
	}
	
	private void checkButtons() {
		btnCheckAll.setEnabled(mergeObjects.length > 0);
		btnUncheckAll.setEnabled(mergeObjects.length > 0);
		btnCheckAdded.setEnabled(mergeObjects.length > 0);
		btnCheckChanged.setEnabled(mergeObjects.length > 0);
		btnCheckRemoved.setEnabled(mergeObjects.length > 0);
		btnPerformMerge.setEnabled(mergeObjects.length > 0);
	}
	
	/**
	 * The first row with the given action decides the new state by inverting its own flag, and
	 * every row with that action gets the same value. Example: added rows checked [true, false,
	 * true] become all false, and a second click makes them all true.
	 */
	private void toggleAction(int action) {
		boolean accept = true;
		boolean first = false;
		for(MergeObject mo : mergeObjects) {
			if(mo.action == action) {
				if(!first) {
					first = true;
					accept = !mo.accept;
				}
				mo.accept = accept;
			}
		}
		localDtm.fireTableDataChanged();
	}
	
	/**
	 * Main-group number shifted left by 11; the marked form also sets bit 16, so main-group map
	 * keys stay apart from middle-group keys (bit 17) and element addresses below 0x10000.
	 */
	private int getGroupIndex(int main, boolean marked) {
		if(marked) {
			return (main << 11) | 0x10000; 
		}
		return main << 11;
	}

	/**
	 * Example: main 3, middle 2 gives 0x1800 | 0x200 = 0x1A00, or 0x21A00 when marked. The
	 * unmarked value is the sort index, and main 3 alone gives 0x1800, so the main group sorts
	 * ahead of its middle group.
	 */
	private int getGroupIndex(int main, int middle, boolean marked) {
		if(marked) {
			return (main << 11) | (middle << 8) | 0x20000; 
		}
		return (main << 11) | (middle << 8);
	}
	
	/**
	 * Keys are element integer addresses or marked group indexes. The remote pass fills the map
	 * with removals first, so any item present on both sides already has an entry that the local
	 * pass can clear to MERGE_ACTION_NONE.
	 */
	private int compare() {
		HashMap<Integer, MergeObject> map = new HashMap<Integer, MergeObject>();
		for(MainGroup mg : remoteEsfData.getFilledMainGroups()) {
			map.put(getGroupIndex(mg.index, true), new MergeGroup(mg, MERGE_ACTION_REMOVE));
			for(MiddleGroup mmg : remoteEsfData.getFilledMiddleGroups(mg.index)) {
				map.put(getGroupIndex(mmg.main, mmg.index, true), new MergeGroup(mmg, MERGE_ACTION_REMOVE));
				for(ESFElement el : remoteEsfData.getElementsInGroup(mg.index, mmg.index)) {
					map.put(el.getAddress().getIntAddress(), new MergeElement(el, MERGE_ACTION_REMOVE));
				}
			}
		}
		
		for(MainGroup lmg : localEsfData.getFilledMainGroups()) {
			// The remote main group is looked up by the local index; null means the remote side
			// has no such main group.
			MainGroup rmg = remoteEsfData.mainGroup[lmg.index];
			if(rmg == null) {
				map.put(getGroupIndex(lmg.index, true), new MergeGroup(lmg, MERGE_ACTION_ADD));
			} else if(!rmg.title.equals(lmg.title)) {
				map.put(getGroupIndex(lmg.index, true), new MergeGroup(lmg, MERGE_ACTION_CHANGE));
			} else if(map.containsKey(getGroupIndex(rmg.index, true))) {
				map.get(getGroupIndex(rmg.index, true)).action = MERGE_ACTION_NONE;
			} 
			// When the remote main group is missing, every local middle group under it is recorded
			// as an addition.
			for(MiddleGroup lmmg : localEsfData.getFilledMiddleGroups(lmg.index)) {
				if(rmg == null) {
					map.put(getGroupIndex(lmmg.main, lmmg.index, true), new MergeGroup(lmmg, MERGE_ACTION_ADD));
				} else {
					MiddleGroup rmmg = rmg.middleGroup[lmmg.index];
					if(rmmg == null) {
						map.put(getGroupIndex(lmmg.main, lmmg.index, true), new MergeGroup(lmmg, MERGE_ACTION_ADD));
					} else if(!rmmg.title.equals(lmmg.title)) {
						map.put(getGroupIndex(lmmg.main, lmmg.index, true), new MergeGroup(lmmg, MERGE_ACTION_CHANGE));
					} else if(map.containsKey(getGroupIndex(rmmg.main, rmmg.index, true))) {
						map.get(getGroupIndex(rmmg.main, rmmg.index, true)).action = MERGE_ACTION_NONE;
					} 
				}
				for(ESFElement el : localEsfData.getElementsInGroup(lmg.index, lmmg.index)) {
					ESFElement rel = remoteEsfData.getElementByAddress(el.getAddress().getIntAddress());
					if(rel == null) {
						map.put(el.getAddress().getIntAddress(), new MergeElement(el, MERGE_ACTION_ADD));
					} else if(rel.getTitle().equals(el.getTitle()) && (chkIgnoreDataType.isSelected() || rel.getDataType().getTypeIndex() == el.getDataType().getTypeIndex())) {
						map.get(el.getAddress().getIntAddress()).action = MERGE_ACTION_NONE;
					} else {
						// When data types are ignored, the local element takes the remote type
						// before it is recorded, so the change applies only the title. This
						// modifies the element inside localEsfData.
						if(chkIgnoreDataType.isSelected()) {
							el.setDataType(rel.getDataType());
						}
						map.put(el.getAddress().getIntAddress(), new MergeElement(el, MERGE_ACTION_CHANGE));
					} 
				}
			}
		}
		
		// Iterates over a copy of the keys, because removing from a HashMap while iterating its
		// key set would throw ConcurrentModificationException.
		for(Integer k : map.keySet().toArray(new Integer[map.size()])) {
			if(map.get(k).action == MERGE_ACTION_NONE) {
				map.remove(k);
			}
		}

		mergeObjects = map.values().toArray(new MergeObject[map.size()]);
		// Rows are ordered by index, so each group is listed ahead of the element addresses that
		// follow it in the same numeric range.
		Arrays.sort(mergeObjects, new Comparator<MergeObject>() {
			public int compare(MergeObject o1, MergeObject o2) {
				return o1.index - o2.index;
			}
		});
		
		localDtm.fireTableDataChanged();
		checkButtons();
		// Returns the number of differences shown; openLocalFile treats 0 as no differences.
		return map.size();
	}
	
	/**
	 * Walks the sorted rows and applies only the checked ones. The first checked removal opens a
	 * confirmation dialog once, and its answer is reused for every later removal row. Groups are
	 * handled only for additions and changes, by copying the local title into the remote group
	 * slot. Elements are written with addElement, or deleted with removeElement when removal was
	 * confirmed.
	 */
	private void perform() {
		Boolean remove = null;
		for(MergeObject mergeObj : mergeObjects) {
			if(mergeObj.accept) {
				// remove stays null until the first checked removal, so the dialog is shown at
				// most once per merge.
				if(mergeObj.action == MERGE_ACTION_REMOVE && remove == null) {
					remove = JOptionPane.showConfirmDialog(this, STRING_CONFIRM_REMOVE, STRING_TITLE, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
				}

				if(mergeObj.isGroup()) { 
					MergeGroup mg = mergeObj.MG();
					switch(mergeObj.action) {
					case MERGE_ACTION_ADD:
						if(mg.group instanceof MainGroup) {
							remoteEsfData.mainGroup[mg.group.index].title = mg.group.title;
						} else {
							MiddleGroup mmg = (MiddleGroup) mg.group;
							remoteEsfData.mainGroup[mmg.main].middleGroup[mmg.index].title = mmg.title;
						}
						break;
					// A changed group is handled the same way as an added one: its title is copied
					// into the remote slot.
					case MERGE_ACTION_CHANGE:
						if(mg.group instanceof MainGroup) {
							remoteEsfData.mainGroup[mg.group.index].title = mg.group.title;
						} else {
							MiddleGroup mmg = (MiddleGroup) mg.group;
							remoteEsfData.mainGroup[mmg.main].middleGroup[mmg.index].title = mmg.title;
						}
						break;
					}
				} 
				if(mergeObj.isElement()) { 
					switch(mergeObj.action) {
					case MERGE_ACTION_ADD:
						remoteEsfData.addElement(mergeObj.ME().element, false);
						break;
					case MERGE_ACTION_CHANGE:
						// A changed element is written through addElement, just like a new one.
						remoteEsfData.addElement(mergeObj.ME().element, false);
						break;
					case MERGE_ACTION_REMOVE:
						// remove was set a few lines above when this row was reached, so it is
						// non-null here.
						if(remove) {
							remoteEsfData.removeElement(mergeObj.ME().element);
						}
						break;
					}
				} 
			}
		}
		
		// Listeners are notified, then the comparison is rebuilt, so applied rows now match and
		// drop out of the table.
		remoteEsfData.fireDataChanged();
		compare();
		hasBeenChanged = true;
	}
	
	/**
	 * Lets the owner tell whether perform() ran at least once.
	 */
	public boolean hasBeenChanged() {
		return hasBeenChanged;
	}
	
	/**
	 * The chooser opens at the last file picked, and the filter checks the extension
	 * case-sensitively. Only .esf files ask for a charset; for .esfx the charset stays null. The
	 * file is parsed into localEsfData and compared right away.
	 */
	private void openLocalFile() {
		JFileChooser jfc = new JFileChooser(latestFile);
		jfc.setFileFilter(new FileFilter() {
			@Override
			public String getDescription() {
				return "ESF/ESFx";
			}
			
			@Override
			public boolean accept(File file) {
				return file.isDirectory() || file.getAbsolutePath().endsWith(".esf") || file.getAbsolutePath().endsWith(".esfx");
			}
		});
		int res = jfc.showOpenDialog(this);
		if(res == JFileChooser.APPROVE_OPTION) {
			latestFile = jfc.getSelectedFile();
			Charset charset = null;
			if(latestFile.getAbsolutePath().endsWith(".esf")) {
				charset = ESFCharsetSelection.showCharsetSelection(this);
			}
			try {
				ESFFactory.parseData(latestFile.toURI().toURL(), localEsfData, charset);
				if(compare() == 0) {
					JOptionPane.showMessageDialog(ESFMergePanel.this, STRING_NO_DIFFERENCES);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A table row: index is the sort key, action is one of the MERGE_ACTION codes, and accept is
	 * the checkbox state, which starts false.
	 */
	class MergeObject {
		int index, action;
		boolean accept = false;

		public MergeObject(int index, int action) {
			this.index = index;
			this.action = action;
		}
		
		public boolean isElement() {
			return this instanceof MergeElement;
		}
		
		public boolean isGroup() {
			return this instanceof MergeGroup;
		}
		
		/**
		 * Returns null for a group; callers check isElement() first.
		 */
		public MergeElement ME() {
			if(!isElement()) return null;
			return (MergeElement) this;
		}
		
		public MergeGroup MG() {
			if(!isGroup()) return null;
			return (MergeGroup) this;
		}
	}
	
	class MergeElement extends MergeObject {
		ESFElement element;
		
		public MergeElement(ESFElement el, int action) {
			// An element's sort index is its integer address.
			super(el.getAddress().getIntAddress(), action);
			element = el;
		}
		
		public String toString() {
			return element.getAddress().getStrAddress();
		}
	}
	
	class MergeGroup extends MergeObject {
		ESFGroup group;

		public MergeGroup(ESFGroup g, int action) {
			// Index 0 is only a placeholder; it is replaced by the unmarked group index for main
			// and middle groups, and any other ESFGroup subtype keeps 0.
			super(0, action);
			if(g instanceof MainGroup) {
				index = getGroupIndex(g.index, 0, false);
			}
			if(g instanceof MiddleGroup) {
				index = getGroupIndex(((MiddleGroup) g).main, g.index, false);
			}
			group = g;
		}
		
		/**
		 * A group is shown as a wildcard address; in two-level format a main group has a single
		 * wildcard, and in three-level format it has two.
		 */
		public String toString() {
			if(group instanceof MainGroup) {
				if(EIBAddressFormat.is2Layer()) {
					return group.index+"/*";
				}
				return group.index+"/*/*";
			}
			if(group instanceof MiddleGroup) {
				return ((MiddleGroup) group).main+"/"+group.index+"/*";
			}
			return "group.index";
		}
	}

}
