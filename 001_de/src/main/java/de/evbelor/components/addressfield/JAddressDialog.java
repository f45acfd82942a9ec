/*
 * Shows a modal dialog in which the user builds up a list of group addresses held in an
 * ESFAddressObject. Addresses are added by double-clicking an element in the ESF tree pane or a
 * cell in a numeric matrix, and removed or reordered from the table at the bottom. One instance is
 * kept in a static field: getAddressDialog builds it on the first call, and every call then runs
 * update, which swaps in the address object, ESF data, OK listener and SFTP container, so update
 * must happen before the dialog is shown. The bottom table reads the address object directly and
 * is refreshed whenever addresses are added or the ESF data listener reports a change. Labels, tab
 * titles and column names are read when the instance is built, so adoptLocalization does not
 * relabel a dialog that already exists.
 */
package de.evbelor.components.addressfield;

import de.pelravan.globals.esf.ESFAddressObject;
import de.pelravan.globals.esf.ESFData;
import de.pelravan.globals.esf.ESFElement;
import de.pelravan.globals.esf.EsfDataListener;
import de.pelravan.globals.esf.MainGroup;
import de.pelravan.globals.esf.MiddleGroup;
import de.pelravan.globals.knx.address.EIBAddress2;
import de.evbelor.components.JButtonBar;
import de.evbelor.components.ssh.JSshUnlockButton;
import de.evbelor.net.sftp.SftpContainer;
import de.evbelor.utils.localization.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * This class generates a dialog to choose an address.<br>
 * The dialog consists of two tabs: In the first one, an ESF tree view is used to select an address. In the second tab, a
 * matrix view of the addresses is displayed.
 */
public class JAddressDialog extends JDialog {
    /** Localizable texts in this dialog */
    public static String string_title = "Choose Address", string_maingroup = "Maingroup", string_maingroup_eib = "EIB Maingroup", string_maingroup_virtual = "Virtual Maingroup",
            string_middlegroup = "Middlegroup", string_subgroup = "Subgroup", string_address_eib = "EIB Address", string_address = "Address", string_address_3layers = "Adressen 3 Ebenen",
            string_address_selected = "Ausgewählte Adressen", string_address_tosender = "Make address to sender", string_address_remove = "Remove Address", string_datatype = "DataType",
            string_ok = "OK", string_cancel = "Cancel", string_unlock = "Unlock", string_tab_esf = "ESF Data", string_tab_matrix = "Matrix";

    /** Color for existing addresses in Matrix and first line of element list! */
    private final static Color TABLE_MARKING_COLOR = new Color(205, 225, 255);

    /** ESF data object */
    private ESFData esfData;

    /** ESF data listener */
    private EsfDataListener esfDataListener;

    /** Names of the table columns in ESF */
    private String[] esfColumnNames = { string_maingroup, string_middlegroup, string_subgroup, string_address_eib, string_datatype };

    /** Number of rows if matrix is shown */
    private int matrixRows = 128;

    /** Label for the current address */
    private JLabel currentAddressLabel = new JLabel("", JLabel.LEFT);

    /** Actual address object */
    private ESFAddressObject addresses;

    /** Action listener to call if ok is pressed */
    private ActionListener actionListener;

    /** Table of current addresses */
    private JTable currentAddresses;

    /** Table model of current addresses */
    private DefaultTableModel currentAddressModel;

    /** The tab panel: ESF, Matrix */
    private JTabbedPane tp;

    /** Button bar at the bottom of the dialog */
    private JButtonBar buttons;

    /** Panel to display the ESF data */
    private JEsfPane esfp;

    /** Actions for buttons in buttons-panel */
    private AbstractAction actionOk, actionCancel;

    /** Action to unlock the content if password protected */
    private JSshUnlockButton actionUnlock;

    /** The dialog to open only once */
    private static JAddressDialog dialog = null;

    /**
     * Translate the address dialog
     * 
     * @param msgs
     *            messages for texts translation
     */
    public static void adoptLocalization(Messages msgs) {
        // Overwrites the shared static texts. The constructor copies most of them into components
        // and into esfColumnNames, so call this before the first getAddressDialog, or after
        // disposeStatic, for the new texts to appear.
        string_title = msgs.getString("address.dialog.title");
        string_maingroup = msgs.getString("address.dialog.maingroup");
        string_maingroup_eib = msgs.getString("address.dialog.maingroup_eib");
        string_maingroup_virtual = msgs.getString("address.dialog.maingroup_virtual");
        string_middlegroup = msgs.getString("address.dialog.middlegroup");
        string_subgroup = msgs.getString("address.dialog.subgroup");
        string_address_eib = msgs.getString("address.dialog.address_eib");
        string_address = msgs.getString("address.dialog.address");
        string_address_3layers = msgs.getString("address.dialog.address.3layers");
        string_address_selected = msgs.getString("address.dialog.address.selected");
        string_address_tosender = msgs.getString("address.dialog.address.tosender");
        string_address_remove = msgs.getString("address.dialog.address.remove");
        string_datatype = msgs.getString("address.dialog.eis_type");
        string_ok = msgs.getString("address.dialog.ok");
        string_cancel = msgs.getString("address.dialog.cancel");
        string_unlock = msgs.getString("address.dialog.unlock");
        string_tab_esf = msgs.getString("address.dialog.tab.esf");
        string_tab_matrix = msgs.getString("address.dialog.tab.matrix");

        // And translate buttons on address selector
        JAddressSelector.string_choose_address = msgs.getString("address.dialog.choose_address");
    }

    /**
     * private constructor, can be only instantiated by itself...
     * 
     * @param esf
     *            esf data store
     */
    private JAddressDialog(final ESFData esf) {
        // The owner is the shared root frame from JOptionPane, and the third argument makes the
        // dialog modal, so setVisible(true) blocks the caller until the dialog is hidden by OK or
        // Cancel.
        super(JOptionPane.getRootFrame(), string_title, true);
        esfData = esf;

        // Initialize table models and table
        currentAddressModel = new DefaultTableModel() {
            // The row count is the capacity of the address object, not the number of stored
            // addresses, so unused slots appear as blank rows. It is zero until update has
            // assigned an address object.
            public int getRowCount() {
                if (addresses != null) {
                    return addresses.getMaxSize();
                } else {
                    return 0;
                }
            }

            public int getColumnCount() {
                // Columns 0 and 1 carry only the delete and send icons supplied by the renderer.
                // Columns 2 to 6 are text columns named by esfColumnNames at index c - 2.
                return 7;
            }

            /**
             * Returns cell contents. Without ESF data, or for addresses not found in the ESF data, only the address
             * itself is shown.
             * 
             * @param r
             *            row
             * @param c
             *            column
             * @return cell content
             */
            public Object getValueAt(int r, int c) {
                // A null result leaves the cell blank. Columns 0 and 1 are never assigned below,
                // so their text stays empty.
                Object result = null;
                EIBAddress2 address = addresses.getAddress(r);

                // If ESF is not present, show KNX address
                if ((address != null) && (esfData == null) && (c == 5)) {
                    result = address.getStrAddress();
                }

                if ((address != null) && (esfData != null)) {
                    // The lookup goes through the integer address on every call, so the text
                    // follows the current ESF data, for example after a reload reported to the
                    // listener.
                    ESFElement element = esfData.getElementByAddress(address.getIntAddress());
                    if (element == null) {
                        if (c == 5) {
                            result = address.getStrAddress();
                        }
                    } else {
                        switch (c) {
                        case 2:
                            result = esfData.getMainName(element);
                            break;
                        case 3:
                            result = esfData.getMiddleName(element);
                            break;
                        case 4:
                            result = element.getTitle();
                            break;
                        case 5:
                            result = element.getAddress().getStrAddress();
                            break;
                        case 6:
                            result = element.getDataType().toString();
                            break;
                        }
                    }
                }

                return result;
            }

            /**
             * Column classes of table cells.
             * 
             * @param c
             *            column
             * @return class
             */
            public Class getColumnClass(int c) {
                // The class is taken from row 0's value and falls back to String when that cell is
                // blank.
                Object valAt = getValueAt(0, c);
                return (valAt == null) ? String.class : valAt.getClass();
            }

            /**
             * Column names of table.
             * 
             * @param c
             *            column number
             * @return column name
             */
            public String getColumnName(int c) {
                // Example: c = 4 gives esfColumnNames[2], the subgroup title. The two icon columns
                // get empty headers.
                return (c < 2) ? "" : esfColumnNames[c - 2];
            }

            /**
             * Is cell editable.
             * 
             * @param r
             *            row
             * @param c
             *            column
             * @return false
             */
            public boolean isCellEditable(int r, int c) {
                // No cell is editable; the address list changes only through the mouse handlers
                // and addressSelected.
                return false;
            }
        };

        // Make a table with address icons
        ImageIcon deleteIcon = new ImageIcon(getClass().getResource("tableDelete.gif"));
        ImageIcon sendIcon = new ImageIcon(getClass().getResource("tableSend.gif"));
        currentAddresses = new JTable(currentAddressModel) {
            // A new renderer is built for each cell, so a background, icon or tooltip set for one
            // cell never carries over to another. Row 0 always gets the marking color.
            public TableCellRenderer getCellRenderer(int r, int c) {
                DefaultTableCellRenderer tcr = new DefaultTableCellRenderer();
                if (r == 0) {
                    tcr.setBackground(TABLE_MARKING_COLOR);
                }
                // Icons appear only on rows below getAddressCount, which are the rows that hold an
                // address. This matches the click handler, which ignores the other rows.
                if ((c == 0) && (r < addresses.getAddressCount())) {
                    tcr.setIcon(deleteIcon);
                    tcr.setToolTipText(string_address_remove);
                }
                if ((c == 1) && (r < addresses.getAddressCount())) {
                    tcr.setIcon(sendIcon);
                    tcr.setToolTipText(string_address_tosender);
                }
                if ((addresses != null) && (r >= addresses.getMaxSize())) {
                    tcr.setBackground(Color.LIGHT_GRAY);
                }
                return tcr;
            }
        };
        // A single click in column 0 removes that row's address, and a click in column 1 calls
        // makeMaster on it. Clicks on empty rows leave the address object unchanged. Every click
        // clears the ESF tree selection, so only one of the two views shows a selection.
        currentAddresses.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                int r = currentAddresses.getSelectedRow();
                if (r < addresses.getAddressCount()) {
                    int c = currentAddresses.getSelectedColumn();
                    if (c == 0) {
                        addresses.removeAddress(r);
                    }
                    if (c == 1) {
                        addresses.makeMaster(r);
                    }
                    // A repaint is enough here because the row count is the fixed capacity and
                    // cell values are read from the address object on each paint.
                    currentAddresses.repaint();
                }
                // Clear selection in ESF
                esfp.clearSelection();
            }
        });
        
        
        // Single selection means getSelectedAddress maps exactly one row to one address.
        currentAddresses.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Each icon column is as wide as its icon plus 2 pixels and cannot be resized.
        currentAddresses.getColumnModel().getColumn(0).setPreferredWidth(deleteIcon.getIconWidth() + 2);
        currentAddresses.getColumnModel().getColumn(0).setResizable(false);
        currentAddresses.getColumnModel().getColumn(1).setPreferredWidth(sendIcon.getIconWidth() + 2);
        currentAddresses.getColumnModel().getColumn(1).setResizable(false);

        getContentPane().setLayout(new BorderLayout());
        {
            tp = new JTabbedPane();
            esfp = new JEsfPane(esf);
            // double-clicks add the selected address
            esfp.getESFTreeTable().addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent event) {
                    if (event.getClickCount() >= 2) {
                        ESFElement el = esfp.getESFTreeTable().getSelectedObject();
                        if (el != null) {
                            addressSelected(el.getAddress());
                        }
                    }
                    currentAddresses.getSelectionModel().clearSelection();
                }
            });

            // Make updates when data is loaded
            esfDataListener = new EsfDataListener() {
                public void esfMiddleGroupChanged(MiddleGroup mg) {
                    currentAddressModel.fireTableDataChanged();
                }

                public void esfMainGroupChanged(MainGroup mg) {
                    currentAddressModel.fireTableDataChanged();
                }

                public void esfElementRemoved(ESFElement element) {
                    currentAddressModel.fireTableDataChanged();
                }

                public void esfElementChanged(ESFElement element) {
                    currentAddressModel.fireTableDataChanged();
                }

                public void esfElementAdded(ESFElement element) {
                    currentAddressModel.fireTableDataChanged();
                }

                public void esfDataChanged() {
                    currentAddressModel.fireTableDataChanged();
                }
            };
            // The listener is registered on the data given to the constructor. update moves it to
            // the new data and dispose removes it, so it stays registered only on the current
            // esfData.
            esf.addEsfDataListener(esfDataListener);

            esfp.setBorder(BorderFactory.createTitledBorder(string_tab_esf));
            // Gives the ESF pane a reference back to this dialog.
            esfp.setJAddressDialog(this);
            tp.addTab(string_tab_esf, esfp);
            // The matrix tab is built once here. Its combo boxes and its three-level checkbox
            // persist across every reuse of the dialog.
            JPanel matrixPanel = getMatrixPane();
            matrixPanel.setBorder(BorderFactory.createTitledBorder(string_tab_matrix));
            tp.addTab(string_tab_matrix, matrixPanel);
        }
        add(tp, BorderLayout.CENTER);

        currentAddressLabel.setOpaque(true);

        buttons = new JButtonBar();

        // Ok Button
        actionOk = new AbstractAction(string_ok) {
            // Without a listener, OK just hides the dialog. With one, only the listener runs, and
            // the dialog stays open unless that listener hides it.
            public void actionPerformed(ActionEvent event) {
                if (actionListener == null) {
                    setVisible(false);
                } else {
                    actionListener.actionPerformed(event);
                }
            }
        };

        // Cancel button
        actionCancel = new AbstractAction(string_cancel) {
            public void actionPerformed(ActionEvent event) {
                // Cancel only hides the dialog. Edits already made went directly into the address
                // object passed to update, so they are not undone.
                setVisible(false);
            }
        };

        buttons.setRightButtons(actionOk, actionCancel);

        // Unlock button
        actionUnlock = new JSshUnlockButton(string_unlock);

        // The unlock button sits in the left part of the button bar only while the ESF tab is
        // selected.
        tp.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (tp.getSelectedComponent().equals(esfp)) {
                    buttons.setLeftButtons(actionUnlock);
                } else {
                    buttons.setLeftButtons();
                }
            }
        });

        // The same check runs once here because the change listener only fires on later tab
        // switches.
        if (tp.getSelectedComponent().equals(esfp)) {
            buttons.setLeftButtons(actionUnlock);
        } else {
            buttons.setLeftButtons();
        }

        // Make a panel with address selection and buttons that goes into the buttom of the dialog
        JPanel dBottom = new JPanel();
        dBottom.setLayout(new BorderLayout());
        // The address table sits in a titled scroll pane above the buttons. update sets its
        // viewport height to match the capacity of the address object.
        JScrollPane jsp = new JScrollPane(currentAddresses);
        jsp.setBorder(BorderFactory.createTitledBorder(string_address_selected));
        dBottom.add(jsp, BorderLayout.NORTH);
        dBottom.add(buttons, BorderLayout.SOUTH);

        add(dBottom, BorderLayout.SOUTH);

        // pack lays out the components, then the window is given a fixed 640 by 600 size.
        pack();
        setSize(new Dimension(640, 600));
    }

    public void dispose() {
        // Detaching from the current ESF data keeps it from sending change events to the model of
        // a disposed dialog.
        esfData.removeEsfDataListener(esfDataListener);
        super.dispose();
    }

    /**
     * Update the model data of the dialog.
     * 
     * @param addr
     *            Addresses
     * @param esf
     *            ESF data
     * @param ae
     *            Actionlistener being called when "ok" is pressed.
     * @param container
     *            Existing SFTPContainer with defined connection to read protected files.
     */

    public void update(ESFAddressObject addr, ESFData esf, ActionListener ae, SftpContainer container) {
        // Initialize the addresses list
        addresses = addr;

        // The listener is removed from the old data before the field is reassigned; otherwise the
        // old data would keep notifying this dialog.
        esfData.removeEsfDataListener(esfDataListener);
        esfData = esf;
        esfData.addEsfDataListener(esfDataListener);
        actionListener = ae;

        // Init unlock-button
        actionUnlock.setSftpContainer(container);
        // The unlock button is hidden when no SFTP container is given; the container is also
        // passed to the ESF pane.
        actionUnlock.setVisible(container != null);
        esfp.setSftpContainer(container);

        // Fix table size
        currentAddresses.setPreferredScrollableViewportSize(new Dimension(200, currentAddresses.getRowHeight() * addr.getMaxSize()));
    }

    /**
     * Called when an address was selected.
     * 
     * @param ea
     *            EIB Address
     */
    public void addressSelected(EIBAddress2 ea) {
        // The address goes into the shared address object. The table is then told that all rows
        // changed, since it reads every cell from that object.
        addresses.addAddress(ea);
        currentAddressModel.fireTableDataChanged();
    }

    /**
     * Give the current adress to main programm;
     * 
     * @return address object
     */
    public ESFAddressObject getCurrentAddresses() {
        return addresses;
    }

    /**
     * Give the selected adress to main programm;
     * 
     * @return selected address
     */
    public int getSelectedAddress() {
        // Returns -1 when no row is selected or the selected row holds no address. Example: with
        // three addresses and row 2 selected, it returns the third integer from
        // getAddressObjectAsInteger.
        if ((currentAddresses.getSelectedRow() != -1) && (currentAddresses.getSelectedRow() < addresses.getAddressCount())) {
            return addresses.getAddressObjectAsInteger()[currentAddresses.getSelectedRow()];
        } else {
            return -1;
        }
    }

    /**
     * Returns the matrix-tab of the dialog.
     * 
     * @return Matrix-Panel
     */
    private JPanel getMatrixPane() {
        // Thirty-two main group names. The combo box index is the main group number that the
        // matrix shifts left by 11 bits; indices 0 to 15 carry the EIB label and 16 to 31 the
        // virtual label.
        String[] eisNames = {

                string_maingroup_eib + " 00",
                string_maingroup_eib + " 01",
                string_maingroup_eib + " 02",
                string_maingroup_eib + " 03",
                string_maingroup_eib + " 04",
                string_maingroup_eib + " 05",
                string_maingroup_eib + " 06",
                string_maingroup_eib + " 07",
                string_maingroup_eib + " 08",
                string_maingroup_eib + " 09",
                string_maingroup_eib + " 10",
                string_maingroup_eib + " 11",
                string_maingroup_eib + " 12",
                string_maingroup_eib + " 13",
                string_maingroup_eib + " 14",
                string_maingroup_eib + " 15",

                string_maingroup_virtual + " 16",
                string_maingroup_virtual + " 17",
                string_maingroup_virtual + " 18",
                string_maingroup_virtual + " 19",
                string_maingroup_virtual + " 20",
                string_maingroup_virtual + " 21",
                string_maingroup_virtual + " 22",
                string_maingroup_virtual + " 23",
                string_maingroup_virtual + " 24",
                string_maingroup_virtual + " 25",
                string_maingroup_virtual + " 26",
                string_maingroup_virtual + " 27",
                string_maingroup_virtual + " 28",
                string_maingroup_virtual + " 29",
                string_maingroup_virtual + " 30",
                string_maingroup_virtual + " 31"

        };

        // Eight middle groups. In three-level mode the index is shifted left by 8 bits into the
        // address.
        String[] subNames = { string_middlegroup + " 00", string_middlegroup + " 01", string_middlegroup + " 02", string_middlegroup + " 03", string_middlegroup + " 04", string_middlegroup + " 05",
                string_middlegroup + " 06", string_middlegroup + " 07" };

        final JComboBox eis = new JComboBox(eisNames);
        final JComboBox sub = new JComboBox(subNames);
        final JCheckBox layer = new JCheckBox(string_address_3layers);

        final DefaultTableModel tableModel = new DefaultTableModel() {
            public Object getValueAt(int r, int c) {
                // Each cell shows r * 16 + c, which equals the low bits (r << 4) | c used by the
                // renderer and the click handler. Example: row 3, column 5 shows 53.
                return new Integer(r * 16 + c);
            }

            public boolean isCellEditable(int r, int c) {
                return false;
            }

            public int getRowCount() {
                // There are 128 rows in two-level mode, giving 128 × 16 = 2048 values (bits 0 to
                // 10), and 16 rows in three-level mode, giving 16 × 16 = 256 values (bits 0 to 7).
                // The layer checkbox switches between them.
                return matrixRows;
            }

            public int getColumnCount() {
                return 16;
            }

            public Class getColumnClass(int col) {
                return Integer.class;
            }
        };

        final JTable table = new JTable(tableModel) {
            public TableCellRenderer getCellRenderer(int r, int c) {
                DefaultTableCellRenderer tcr = new DefaultTableCellRenderer();
                // The full address is rebuilt for each cell from the current combo boxes and
                // checkbox. Example, two-level: main group 1, row 2, column 3 gives 2048 + 32 + 3
                // = 2083. Three-level with middle group 2 as well: 2048 + 512 + 32 + 3 = 2595.
                int eisAddress = eis.getSelectedIndex();
                int address;
                if (!layer.isSelected()) {
                    address = (eisAddress << 11) | (r << 4) | c;
                } else {
                    address = (eisAddress << 11) | (sub.getSelectedIndex() << 8) | (r << 4) | c;
                }

                // Get element, if existing
                ESFElement e = null;
                if (esfData != null) {
                    e = esfData.getElementByAddress(address);
                }
                // Cells whose address exists in the ESF data are tinted, and their tooltip lists
                // the main group name, the element title, the address string and the data type.
                if (e != null) {
                    tcr.setBackground(TABLE_MARKING_COLOR);
                    StringBuilder text = new StringBuilder();
                    text.append("<html>").append(esfData.getMainName(e)).append("<UL>").append("<LI>").append(e.getTitle()).append("</LI>").append("</UL>").append("<B>").append(string_address)
                            .append("</B>: ").append(e.getAddress().getStrAddress()).append("<BR>").append("<B>").append(string_datatype).append("</B>: ").append(e.getDataType().toString())
                            .append("</html>");
                    tcr.setToolTipText(text.toString());
                }

                // Address 0 is always grey. This matches the double-click handler, which never
                // adds address 0.
                if (address == 0) {
                    tcr.setBackground(Color.GRAY);

                }

                // Right-to-left orientation right-aligns the numbers in each cell.
                tcr.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
                return tcr;
            }
        };

        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Allowing both row and column selection in single-selection mode selects exactly one
        // cell, whose row and column the double-click handler reads.
        table.setColumnSelectionAllowed(true);
        table.setRowSelectionAllowed(true);
        // The matrix has no header row.
        table.setTableHeader(null);

        table.addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() >= 2) {
                    int e_index = eis.getSelectedIndex();
                    int s_index = sub.getSelectedIndex();
                    // rc is the part of the address below the main group, or below the middle
                    // group in three-level mode. Example: row 7, column 15 gives 127.
                    int rc = (table.getSelectedRow() << 4) | table.getSelectedColumn();
                    if (!layer.isSelected()) {
                        // The all-zero address is skipped in both modes. Any other cell's address
                        // is added and the bottom table is refreshed.
                        if ((e_index != 0) || (rc != 0)) {
                            addresses.addAddress(EIBAddress2.getAddress(e_index, rc));
                        }
                    } else {
                        int sub_index = sub.getSelectedIndex();
                        if ((e_index != 0) || (sub_index != 0) || (rc != 0)) {
                            addresses.addAddress(EIBAddress2.getAddress(e_index, s_index, rc));
                        }
                    }
                    currentAddressModel.fireTableDataChanged();
                }
            }

            public void mouseEntered(MouseEvent e) {}

            public void mouseExited(MouseEvent e) {}

            public void mousePressed(MouseEvent e) {}

            public void mouseReleased(MouseEvent e) {}
        });

        // A repaint is enough because the renderer reads the combo selections each time it paints
        // a cell.
        eis.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                table.repaint();
            }
        });

        sub.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                table.repaint();
            }
        });

        // Toggling three-level mode shows or hides the middle group combo, stores the layer count
        // in JAddressSelector.ADDRESSLAYERS so it persists across dialogs, and changes the matrix
        // row count. Firing a data change makes the table pick up the new row count.
        layer.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {
                boolean state = layer.isSelected();
                sub.setVisible(state);
                if (state) {
                    JAddressSelector.ADDRESSLAYERS = 3;
                    matrixRows = 16;
                } else {
                    JAddressSelector.ADDRESSLAYERS = 2;
                    matrixRows = 128;
                }
                tableModel.fireTableDataChanged();
            }
        });

        JPanel output = new JPanel();
        JPanel cP = new JPanel();
        cP.setLayout(new BoxLayout(cP, BoxLayout.X_AXIS));
        cP.add(eis);
        cP.add(Box.createHorizontalGlue());
        cP.add(sub);
        cP.add(Box.createHorizontalGlue());
        cP.add(layer);
        // The middle group combo starts hidden and is shown only by the layer listener.
        sub.setVisible(false);

        output.setLayout(new BoxLayout(output, BoxLayout.Y_AXIS));
        output.add(cP);
        output.add(new JScrollPane(table));

        // layer is preselected if chosen before.
        if (JAddressSelector.ADDRESSLAYERS == 3) {
            // Selecting the checkbox here fires the item listener registered above, which shows
            // the middle group combo and switches the matrix to 16 rows.
            layer.setSelected(true);
        }

        return output;
    }

    /**
     * Returns a singleton instance of the dialog.
     * 
     * @param addresses
     *            the addresses to store/show
     * @param esfData
     *            ESF data
     * @param ae
     *            Actionlistener, der beim Betaetigen von ok aufgerufen wird.
     * @param container
     *            SFTP container for the unlock button, may be null
     * @return Das Dialog-Fenster
     */
    public static JAddressDialog getAddressDialog(ESFAddressObject addresses, ESFData esfData, ActionListener ae, SftpContainer container) {
        // The instance is built with the first caller's ESF data, and later calls reuse it. The
        // constructor reads the static texts, so they are fixed from this point.
        if (dialog == null) {
            dialog = new JAddressDialog(esfData);
        }
        // checkUpdate is called on the ESF data before the data is bound to the dialog, on every
        // call.
        esfData.checkUpdate();
        dialog.update(addresses, esfData, ae, container);
        return dialog;
    }

    /**
     * Dispose the static value dialog.
     */
    public static void disposeStatic() {
        // dispose detaches the ESF listener. Clearing the field makes the next getAddressDialog
        // build a fresh instance with the current static texts.
        if (dialog != null) {
            dialog.dispose();
            dialog = null;
        }
    }
}
