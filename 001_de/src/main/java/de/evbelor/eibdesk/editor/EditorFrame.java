/*
 * Builds an editor window where a hidden-root Swing tree holds folders (String user objects) and
 * offices (Office user objects). Clicking an office shows its properties panel in the center. The
 * project is written as ISO-8859-1 XML to a file or, zipped, to an upload dialog, and is rendered
 * as numbered HTML for printing. The selection listener asks the previously selected office to
 * close before the next one is shown. Every office and element panel gets the one shared esfData
 * instance that the ESF import fills. New folders go ahead of all offices, and each group is
 * placed in compareTo order.
 */
package de.evbelor.eibdesk.editor;

import de.pelravan.globals.esf.ESFData;
import de.pelravan.globals.esf.ESFFactory;
import de.evbelor.eibdesk.utils.Globals;
import de.evbelor.eibdesk.utils.SortableTreeNode;
import de.evbelor.eibdesk.utils.xml.LoaderInterface;
import de.evbelor.eibdesk.utils.xml.XMLFileLoader;
import de.evbelor.utils.doc.PrintDialog;
import de.evbelor.utils.file.FileCommunication;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.xml.sax.Attributes;

/**
 * Frame, that holds all User-Editor-Components.
 */
public class EditorFrame extends JFrame {

	// Resource path of the toolbar icons
	private static final String TOOLBAR_ICON_PATH = "de/evbelor/eibdesk/gfx/menubar/";

	// List of Offices
	private DefaultTreeModel treeModel;
	/**
	 * Invisible top node of the tree; its user object is a String ("root" at start, the file name
	 * after opening), so every folder test that checks for String also accepts it.
	 */
	private SortableTreeNode root;
	private JTree tree;
	
	// The center
	private JPanel center = new JPanel();
	
	// Status Bar
	private JPanel statusBar = new JPanel();
	/**
	 * Only text ever put here is the failure message that folderToXML sets before it aborts a save
	 * or upload.
	 */
	private JLabel statusLabel = new JLabel();

	// Current Office
	private Office currentOffice;
	
	// Opened file
	private File openedFile;
	
	// Dataset
	private ESFData esfData = new ESFData();
	
	public EditorFrame() {
		super(Globals.messages.getString(EditorStatics.TITLE_KEY));
		// Closing the window through its title bar ends the application, whereas the File/Close
		// menu item only disposes the frame.
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		// Set Icon
		this.setIconImage((new ImageIcon(ClassLoader.getSystemResource(
				"de/evbelor/eibdesk/gfx/icons/window_icon.png"))).getImage());
		
		// Build the interface
		buildInterface();
		
		// Display!
		this.setVisible(true);
	}
	
	
	/**
	 * Build the whole Interface.
	 */
	private void buildInterface() {
		// Content pane is split by BorderLayout: toolbar north, tree west, office editor in the
		// center, status bar south.
		Container c = this.getContentPane();
		c.setLayout(new BorderLayout());
		
		// Actions

		ActionListener actionImportESF = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				importESF();
			}
		};
		// Each action is built once and shared by its menu item and its toolbar button, so both
		// routes run the same code.
		ActionListener actionNew = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newProject();
			}
		};
		ActionListener actionOpen = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openProject();
			}
		};
		ActionListener actionSave = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes the current file, which is null after New or at start; saveProject then
				// falls back to Save As.
				saveProject(openedFile);
			}
		};	
		ActionListener actionSaveAs = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveProjectAs();
			}
		};
		ActionListener actionUpload = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A null result means an office failed the username check; folderToXML has already
				// set the status text, so nothing is uploaded.
				String data = toXML();
				
				// Invalid office data -> nothing to upload
				if (data == null)
					return;
				
				EibDeskUpload eibDeskUpload = new EibDeskUpload(EditorFrame.this);
				
				try {
					// The XML is encoded as ISO-8859-1, the same encoding its header declares,
					// then zipped; only IOException from encoding, zipping or uploading is
					// reported to the user.
					eibDeskUpload.doUpload(FileCommunication.getZippedData(data
					.getBytes("ISO-8859-1")));
				} catch (IOException ioe) {
					ioe.printStackTrace();
					JOptionPane.showMessageDialog(EditorFrame.this, Globals.messages.getString("editor_upload_error") + " (" + ioe.getMessage() + ")");
				}
			}
		};
		ActionListener actionPrint = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printProject();
			}
		};
		ActionListener actionInsertFolder = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// getNodeToInsert maps a selected office to its parent folder, so the new node
				// always lands in a folder or the root.
				addFolder(getNodeToInsert());
			}
		};
		ActionListener actionInsertOffice = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addOffice(getNodeToInsert());
			}
		};
		
		// Build Menu
		JMenuBar menubar = new JMenuBar();
		JMenu menu;
		JMenuItem item;
		
		// Menu: File
		menu = new JMenu(Globals.messages.getString("editor_file"));
		menu.setMnemonic(Globals.messages.getMnemonic("editor_file_mnemonic"));
		menubar.add(menu);
		
		item = new JMenuItem(Globals.messages.getString("editor_file_importESF"),
				Globals.messages.getMnemonic("editor_file_importESF"));
		item.addActionListener(actionImportESF);
		menu.add(item);
		
		menu.addSeparator();

		item = new JMenuItem(Globals.messages.getString("editor_file_new"),
				Globals.messages.getMnemonic("editor_file_new_mnemonic"));
		item.addActionListener(actionNew);
		menu.add(item);
		
		item = new JMenuItem(Globals.messages.getString("editor_file_open"),
				Globals.messages.getMnemonic("editor_file_open_mnemonic"));
		item.addActionListener(actionOpen);
		menu.add(item);
		
		menu.addSeparator();

		item = new JMenuItem(Globals.messages.getString("editor_file_save"),
				Globals.messages.getMnemonic("editor_file_save_mnemonic"));
		item.addActionListener(actionSave);
		menu.add(item);
		
		item = new JMenuItem(Globals.messages.getString("editor_file_saveas"),
		Globals.messages.getMnemonic("editor_file_saveas_mnemonic"));
		item.addActionListener(actionSaveAs);
		menu.add(item);
		
		menu.addSeparator();
		
		item = new JMenuItem(Globals.messages.getString("editor_file_print"),
				Globals.messages.getMnemonic("editor_file_upload_mnemonic"));
		item.addActionListener(actionPrint);
		menu.add(item);

		item = new JMenuItem(Globals.messages.getString("editor_file_upload"),
		Globals.messages.getMnemonic("editor_file_upload_mnemonic"));
		item.addActionListener(actionUpload);
		menu.add(item);		
		
		menu.addSeparator();
		
		item = new JMenuItem(Globals.messages.getString("editor_file_close"),
				Globals.messages.getMnemonic("editor_file_close_mnemonic"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// dispose is called directly, so the EXIT_ON_CLOSE operation set in the
				// constructor does not run on this path.
				EditorFrame.this.dispose();
				EditorFrame.this.setVisible(false);
			}
		});
		menu.add(item);
		
		// Menu: Insert
		menu = new JMenu(Globals.messages.getString("editor_insert"));
		menu.setMnemonic(Globals.messages.getMnemonic("editor_insert_mnemonic"));
		menubar.add(menu);
		
		item = new JMenuItem(Globals.messages.getString("editor_insert_folder"),
				Globals.messages.getMnemonic("editor_insert_folder_mnemonic"));
		item.addActionListener(actionInsertFolder);
		menu.add(item);
		
		item = new JMenuItem(Globals.messages.getString("editor_insert_office"),
				Globals.messages.getMnemonic("editor_insert_office_mnemonic"));
		item.addActionListener(actionInsertOffice);
		menu.add(item);
		
		// Menu: Help
		menu = new JMenu(Globals.messages.getString("editor_help"));
		menu.setMnemonic(Globals.messages.getMnemonic("editor_help_mnemonic"));
		menubar.add(menu);
		
		item = new JMenuItem(Globals.messages.getString("editor_help_about"),
				Globals.messages.getMnemonic("editor_help_about_mnemonic"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog(EditorFrame.this, "Sample Tech Ltd.: eibDesk Editor.");
			}
		});
		menu.add(item);
		
		this.setJMenuBar(menubar);
		
		// Built ToolBar
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		c.add(toolbar, BorderLayout.NORTH);
		
		// Get classloader for images
		ClassLoader cl = this.getClass().getClassLoader();
		
		// Icons are looked up as classpath resources under TOOLBAR_ICON_PATH through this class's
		// loader.
		toolbar.add(getToolBarButton(new ImageIcon(cl.getResource(TOOLBAR_ICON_PATH + "new.png")),
				Globals.messages.getString("editor_toolbar_new"), actionNew));
		toolbar.add(getToolBarButton(new ImageIcon(cl.getResource(TOOLBAR_ICON_PATH + "open.png")),
				Globals.messages.getString("editor_toolbar_open"), actionOpen));
		toolbar.add(getToolBarButton(new ImageIcon(cl.getResource(TOOLBAR_ICON_PATH + "save.png")),
				Globals.messages.getString("editor_toolbar_save"), actionSave));
		toolbar.add(getToolBarButton(new ImageIcon(cl.getResource(TOOLBAR_ICON_PATH + "saveas.png")),
				Globals.messages.getString("editor_toolbar_saveas"), actionSaveAs));
		toolbar.addSeparator();
		toolbar.add(getToolBarButton(new ImageIcon(cl.getResource(TOOLBAR_ICON_PATH + "addFolder.png")),
				Globals.messages.getString("editor_toolbar_addFolder"), actionInsertFolder));
		toolbar.add(getToolBarButton(new ImageIcon(cl.getResource(TOOLBAR_ICON_PATH + "addOffice.png")),
				Globals.messages.getString("editor_toolbar_addOffice"), actionInsertOffice));
		
		// Build a tree

		root = new SortableTreeNode("root");
		
		treeModel = new DefaultTreeModel(root);
		tree = new JTree(treeModel);
		// With the root hidden, the top-level folders and offices appear as the first visible
		// rows.
		tree.setRootVisible(false);
		TreeSelectionModel tsm = new DefaultTreeSelectionModel();
		// Single selection keeps one lead path, which the selection listener and getNodeToInsert
		// both read.
		tsm.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setSelectionModel(tsm);
		
		tree.addTreeSelectionListener(new MyTreeSelectionListener());
		tree.addMouseListener(new MyTreeMouseListener());
		// A single click is enough to expand or collapse a folder.
		tree.setToggleClickCount(1);
		tree.setCursor(new Cursor(Cursor.HAND_CURSOR));
		
		JScrollPane scrollPane = new JScrollPane(tree);
		scrollPane.setPreferredSize(new Dimension(150, 100));
		
		c.add(scrollPane, BorderLayout.WEST);
		
		// Build the center
		center.setLayout(new BorderLayout());
		c.add(center, BorderLayout.CENTER);
		
		
		// Build the StatusBar
		c.add(statusBar, BorderLayout.SOUTH);
		statusBar.setLayout(new BoxLayout(statusBar, BoxLayout.X_AXIS));
		statusBar.add(statusLabel);
		
		this.setSize(600, 700);
	}
	
	/**
	 * Offers folder actions (add folder, add office, and delete for any folder but the root) or an
	 * office action (delete) for the row under the mouse. A click on empty space finds no row, so
	 * no path is returned and no menu appears.
	 */
	public void showTreePopup(MouseEvent e) {
		TreePath tp = tree.getPathForRow(tree.getRowForLocation(e.getX(), e.getY()));
		
		if (tp != null) {
			SortableTreeNode node = (SortableTreeNode)tp.getLastPathComponent();

			// Folders and the root both carry String user objects, so they share the add entries.
			if ((node == this.root) || (node.getUserObject() instanceof String)) {
				JPopupMenu popup = new JPopupMenu();
				JMenuItem item;
				
				item = new JMenuItem(Globals.messages.getString("editor_popup_addFolder"));
				item.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						addFolder(node);
					}
				});
				popup.add(item);

				item = new JMenuItem(Globals.messages.getString("editor_popup_addOffice"));
				item.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						addOffice(node);
					}
				});
				popup.add(item);
				if (node != this.root) {
					item = new JMenuItem(Globals.messages.getString("editor_popup_delFolder"));
					item.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if (JOptionPane.showConfirmDialog(EditorFrame.this,
									Globals.messages.getString("editor_dialog_delFolder"),
									Globals.messages.getString("editor_dialog_delFolder_title"),
									JOptionPane.OK_CANCEL_OPTION,
									JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {
								// Removing a folder drops its whole subtree, offices included;
								// removeCenter then clears whichever office is on display, inside
								// the folder or not.
								treeModel.removeNodeFromParent(node);
								removeCenter();
							}
						}
					});
					popup.add(item);
				}
				
				popup.show(tree, e.getX(), e.getY());
				
			}
			
			// An Office user object can never also be a String, so at most one of the two popups
			// is built for a node.
			if ((node != this.root) && (node.getUserObject() instanceof Office)) {
				JPopupMenu popup = new JPopupMenu();
				JMenuItem item;
				
				item = new JMenuItem(Globals.messages.getString("editor_popup_delOffice"));
				item.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						if (JOptionPane.showConfirmDialog(EditorFrame.this,
								Globals.messages.getString("editor_dialog_delOffice"),
								Globals.messages.getString("editor_dialog_delOffice_title"),
								JOptionPane.OK_CANCEL_OPTION, 
								JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {
									treeModel.removeNodeFromParent(node);
									removeCenter();
								}
					}
				});
				popup.add(item);
				
				popup.show(tree, e.getX(), e.getY());
			}
		}
		
	}
	
	/**
	 * Re-sorts a node whose name changed by taking it out and inserting it again at the index
	 * getIndexToInsert computes. With a null node, the current selection is used. With selected
	 * true, the selection path captured before the move is set again.
	 */
	public void nodeRenamed(SortableTreeNode node, boolean selected) {
		TreePath tp = tree.getSelectionPath();
	  	if ((node==null) && (tp != null))
	  		node = (SortableTreeNode)tp.getLastPathComponent();
	  	if (node != null) {
	  		SortableTreeNode parent = (SortableTreeNode)node.getParent();
	  		// The selection path is read before this removal because removing the node from the
	  		// model can clear the tree's selection.
	  		treeModel.removeNodeFromParent(node);
	  		// The node is already detached here, so getIndexToInsert never compares it with
	  		// itself.
	  		treeModel.insertNodeInto(node, parent, getIndexToInsert(node, parent));
	  		if (selected)
	  			tree.setSelectionPath(tp);
	  	}
	}
	
	/**
	 * Returns a list of offices from a SortableTreeNode recursivly.
	 * @param node Node to search the offices.
	 * @return List of all offices
	 */
	public ArrayList<Office> getOffices(SortableTreeNode node) {
		// Walks the tree depth-first in child order, recursing into folders and collecting offices
		// as they appear.
		ArrayList<Office> ret = new ArrayList<Office>();
		
		Enumeration e = node.children();
		
		while (e.hasMoreElements()) {
			SortableTreeNode cNode = (SortableTreeNode)e.nextElement();
			
			// If we got a string, it is a folder
			if (cNode.getUserObject() instanceof String) 
				ret.addAll(getOffices(cNode));
			
			if (cNode.getUserObject() instanceof Office)
				ret.add((Office)cNode.getUserObject());
		}

		return ret;
	}
	
	/**
	 * Returns how often the specified username is in the list.
	 * 
	 * @param username Username to count
	 * @return Number of offices with this username
	 */
	public int countUsername(String username) {
		// The search covers the whole tree, including the office being checked, so a username used
		// once gives 1, not 0.
		int ret = 0;
		Iterator<Office> offices = getOffices(this.root).iterator();
		
		while (offices.hasNext()) {
			Office cOffice = offices.next();
			
			if (cOffice.getUsername().equals(username))
				ret++;
		}
		return ret;
	}
	
	/**
	 * Show an office
	 */
	private void showOffice(Office office) {
		// Empties the center first so that only one properties panel is ever mounted at a time.
		removeCenter();

		center.add(office.getProperties(), BorderLayout.CENTER);
		this.currentOffice = office;
		// revalidate is needed because a component was added to an already visible container;
		// without it the new panel may not be laid out.
		center.revalidate();
		center.repaint();
	}
	
	/**
	 * Removes the things from the center
	 */
	private void removeCenter() {
		// The center is only emptied when an office is recorded as shown; with currentOffice null,
		// nothing is touched.
		if (this.currentOffice != null) {
			center.removeAll();
			center.repaint();
			this.currentOffice = null;
		}		
	}
	
	
	private JButton getToolBarButton(ImageIcon icon, String tip, ActionListener al) {
		JButton button = new JButton(icon);
		button.setToolTipText(tip);
		button.addActionListener(al);
		// A zero margin keeps the icon-only buttons compact.
		button.setMargin(new Insets(0, 0, 0, 0));
		
		return button;
	}
	
	//################
    // Start of Actions
    //################
	
	private void newProject() {
		// removeAllChildren does not notify listeners, so the model is reloaded to refresh the
		// tree view.
		this.root.removeAllChildren();
		this.treeModel.reload();
		this.removeCenter();
		// Clearing the file makes the next Save ask for a name.
		this.openedFile = null;
	}
	
	private void importESF() {
		JFileChooser fc = new JFileChooser();
		
		// Set the FileFilter
		fc.setFileFilter(new FileFilter() {
			public boolean accept(File file) {
				// Suffix check is case-sensitive; directories pass so the user can browse into
				// them.
				if ((file.toString().endsWith(".esf")) || (file.isDirectory()))
					return true;
				else
					return false;
			}
			public String getDescription() {
				return ("ESF-Files");
			}
		});
		
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			// Got a file to import
			File file = fc.getSelectedFile();
			
			if (file != null) {
				// Perform the import
				try {
					// The parse fills the single esfData object that every Office and ElementPanel
					// receives, rather than creating a new one; only a malformed URL is caught
					// here.
					ESFFactory.parseData(file.toURI().toURL(), esfData, Charset.forName("ISO-8859-1"));
				} catch (MalformedURLException mue) {
					mue.printStackTrace();
				}
			}
		}
	}
	
	private void openProject() {
		JFileChooser fc = new JFileChooser();
		
		// Set the FileFilter
		fc.setFileFilter(new FileFilter() {
			public boolean accept(File file) {
				if ((file.toString().endsWith(".xml")) || (file.isDirectory()))
					return true;
				else
					return false;
			}
			public String getDescription() {
				return ("XML-Files");
			}
		});
		
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			// Got a file to open
			this.root.removeAllChildren();
			this.treeModel.reload();
			this.openedFile = fc.getSelectedFile();
			// Root is hidden, so the file name stored here shows up only where the root's user
			// object is read.
			this.root.setUserObject(this.openedFile.getName());
			

			// Streaming callbacks rebuild the tree: cFolder starts at root, moves down on each
			// folder start and back to its parent on each folder end, so start and end calls must
			// be balanced. cOffice is the last office added and receives the elements that follow
			// it.
			LoaderInterface xmlInf = new LoaderInterface() {
				private SortableTreeNode cFolder = root;
				private Office cOffice;
				
				public void XMLAddFolder(Attributes att) {
					// isLeaf is forced false so an empty folder still shows as a folder rather
					// than a leaf.
					SortableTreeNode node = new SortableTreeNode(att.getValue("name")) {
						public boolean isLeaf() {
							return false;
						}
					};
					// Appended at the end instead of through insertNode, so the order stored in
					// the file is kept without re-sorting.
					treeModel.insertNodeInto(node, this.cFolder, this.cFolder.getChildCount());
					this.cFolder = node;
				}
				
				public void XMLEndFolder() {
					this.cFolder = (SortableTreeNode)this.cFolder.getParent();
				}
				
				public void XMLAddOffice(Attributes att) {
					Office office = new Office(EditorFrame.this, esfData);
					SortableTreeNode node = new SortableTreeNode(office);
					
					office.loadAttributes(att);

					treeModel.insertNodeInto(node, this.cFolder, this.cFolder.getChildCount());
					this.cOffice = office;
				}

				
				public void XMLAddElement(Attributes att) {
					// Elements attach to the most recently added office, so in the file they must
					// follow their office.
					ElementPanel element = new ElementPanel(this.cOffice, esfData, att);
					this.cOffice.addElement(element);
				}
				
				public void XMLFinishedLoading() {
					// A full reload after loading makes the view reflect all inserted nodes at
					// once.
					treeModel.reload();
					tree.validate();					
				}
				
			};
			
			try {
				// Only a missing file is handled here; it is printed and the tree stays empty.
				XMLFileLoader.loadXMLFile(new FileInputStream(this.openedFile), xmlInf);
			} catch (FileNotFoundException fnfe) {
				fnfe.printStackTrace();
			}
			
		}
	}
	
	
	/**
	 * Writes to this.openedFile, not the parameter; both callers pass that same field, so the
	 * target is the same.
	 */
	private void saveProject(File file) {
		if (file == null)
			// If no file was opened yet, we ask for the filename -> saveProjectAs
			this.saveProjectAs();
		else {
			// We already got a file.
			String data = this.toXML();
			
			// A null result means an office failed validation, and the file is then left
			// unwritten.
			if (data != null)
				// Everything ok, save it.
				save(this.openedFile, data);
		}
		
	}
	
	private void saveProjectAs() {
		JFileChooser fc = new JFileChooser();
		
		// Set the FileFilter
		fc.setFileFilter(new FileFilter() {
			public boolean accept(File file) {
				if ((file.toString().endsWith(".xml")) || (file.isDirectory()))
					return true;
				else
					return false;
			}
			public String getDescription() {
				return ("XML-Files");
			}
		});
		
		// openedFile is replaced as soon as the dialog is approved, even if the write that follows
		// fails.
		if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			// Got a filename to save
			this.openedFile = fc.getSelectedFile();
			
			// Check if the file has the correct extension
			if (!this.openedFile.getName().endsWith(".xml"))
				this.openedFile = new File(this.openedFile.getAbsolutePath() + ".xml");
			
			// By now the name ends in .xml: plan becomes plan.xml, while plan.XML becomes
			// plan.XML.xml because the check is case-sensitive. The non-null file makes
			// saveProject write directly instead of coming back here.
			this.saveProject(this.openedFile);
		}
	}
	
	private void save(File file, String data) {
		// try-with-resources closes the stream on success and on error; characters that ISO-8859-1
		// cannot encode are written as replacement bytes by getBytes.
		try (FileOutputStream fos = new FileOutputStream(file)) {
	        fos.write(data.getBytes("ISO-8859-1"));
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
			JOptionPane.showMessageDialog(this, Globals.messages.getString("editor_save_error") + " (" + fnfe.getMessage() + ")");
		} catch (java.io.IOException je) {
			je.printStackTrace();
			JOptionPane.showMessageDialog(this, Globals.messages.getString("editor_save_error") + " (" + je.getMessage() + ")");
		}
	}
	
	private void addFolder(SortableTreeNode parent) {
		// Returns null on cancel, which adds nothing; an empty name is accepted as a folder.
		String foldername = JOptionPane.showInputDialog(this,
				Globals.messages.getString("editor_dialog_addFolder"),
				Globals.messages.getString("editor_dialog_addFolder_title"),
				JOptionPane.QUESTION_MESSAGE);
		
		if (foldername != null) {
			// Forced non-leaf so the new, empty folder displays as a folder.
			SortableTreeNode node = new SortableTreeNode(foldername) {
				public boolean isLeaf() {
					return false;
				}
				
			};

			insertNode(node, parent);
			// Selecting the new folder fires the selection listener, which runs prepareToClose on
			// a previously selected office.
			this.tree.setSelectionPath(new TreePath(node.getPath()));
		}
	}
	
	private void addOffice(SortableTreeNode parent) {
		// Check, if we can add an office
		if (getOfficeCount(this.root) >= EditorStatics.MAXOFFICES)
			JOptionPane.showMessageDialog(this, Globals.messages
					.getString("editor_maxoffices_reached"));
		else {
			// Reached only when the office total across the whole tree, not just in the parent, is
			// below EditorStatics.MAXOFFICES.
			Office office = new Office(this, this.esfData);
			// Forced leaf so an office can never look expandable.
			SortableTreeNode node = new SortableTreeNode(office) {
				public boolean isLeaf() {
					return true;
				}
			};
			
			insertNode(node, parent);
			// Selecting the new node makes the listener show its properties panel.
			this.tree.setSelectionPath(new TreePath(node.getPath()));
		}
	}	

	/**
	 * Counts every non-String child as an office and recurses into folders; for example, a root
	 * with folder A holding two offices plus one top-level office gives 3.
	 */
	public int getOfficeCount(SortableTreeNode node) {
		int ret = 0;
		
		Enumeration e = node.children();
		while (e.hasMoreElements()) {
			SortableTreeNode cNode = (SortableTreeNode)e.nextElement();
			
			if (cNode.getUserObject() instanceof String)
				ret += getOfficeCount(cNode);
			else
				ret++;
		}
		return ret;		
	}
	
	private void printProject() {
		// The whole project is rendered to one HTML string and handed to the print dialog.
		PrintDialog pd = new PrintDialog(this.toHTML(), true);
		pd.setSize(500, 600);
		pd.setVisible(true);
	}
	
	/**
	 * Two passes over the same tree share the numbering list: first a table of contents with
	 * numbers and names, then the full content with a property table for each office.
	 */
	private String toHTML() {
		StringBuffer ret = new StringBuffer();
		
		// Some header stuff
		ret.append("<html>");
		
		ret.append("<body>");
		
		if (this.openedFile != null)
			ret.append("<h3>" + this.openedFile.toString() + "</h3>");
		
		// Numbering starts at 1 for the first top-level entry.
		ArrayList<Integer> aStartIdx = new ArrayList<Integer>();
		aStartIdx.add(1);

		ret.append("<table>");
		
		// Table of Contents
		ret.append(folderToHTML(this.root, aStartIdx, 0, false));
		

		ret.append("</table>");		
		
		ret.append("<hr>");

		// Removing the list's own elements empties it, and it is reset to [1] so the second pass
		// numbers exactly like the first.
		aStartIdx.removeAll(aStartIdx);
		aStartIdx.add(1);
		
		ret.append("<table>");
		ret.append(folderToHTML(this.root, aStartIdx, 0, true));
		ret.append("</table>");
		
		ret.append("</body>");
		
		ret.append("</html>");
		return ret.toString();		
	}
	
	
	/**
	 * aStartIdx is a stack of counters, one per depth, and the entry at level counts siblings.
	 * Trace for root children folder A (offices X, Y) then office Z, starting from [1]: A prints
	 * 1. and pushes a 1, giving [1,1]; X prints 1.1., then [1,2]; Y prints 1.2., then [1,3]; the
	 * pop gives [1]; the increment gives [2]; Z prints 2.
	 */
	private String folderToHTML(SortableTreeNode folder, ArrayList<Integer> aStartIdx, int level, boolean fullContent) {
		StringBuffer ret = new StringBuffer();
		
		Enumeration e = folder.children();
		
		while (e.hasMoreElements()) {
			SortableTreeNode cNode = (SortableTreeNode)e.nextElement();
			
			Object obj = cNode.getUserObject();
			
			if (obj instanceof String) {
				ret.append("<tr><td>");
				
				if (fullContent) ret.append("<b>");
				for (int i: aStartIdx)
					ret.append(i + ".");
				if (fullContent) ret.append("</b>");
				
				// In the table of contents the number and the name go in separate cells; in full
				// mode they share one bold cell.
				if (!fullContent) ret.append("</td><td color=\"0000aa\">");
				if (fullContent) ret.append("<b>");
				// The child counter is pushed before the recursion and popped after it, so
				// children are numbered under this folder and siblings resume correctly.
				aStartIdx.add(level + 1, 1);
				ret.append(" " + obj.toString());
				
				ret.append(folderToHTML(cNode, aStartIdx, level + 1, fullContent));
				aStartIdx.remove(level + 1);
				if (fullContent) ret.append("</b>");
				
				ret.append("</td></tr>");

			}
			else
				if (fullContent) {
					Office office = (Office)obj;
					ret.append("<tr><td>");
					ret.append("<table border=\"1\" width=\"300\">");
					ret.append("<tr><td colspan=\"2\" bgcolor=\"ffaaaa\"><b>");
					for (int i: aStartIdx)
						ret.append(i + ".");
					
					ret.append(" " + office.toString());
					ret.append("</b></td></tr>");

					// An entry with no value becomes a heading row spanning both columns; any
					// other entry becomes a key/value row.
					for (HashMap<String, String> element: office.getPropertyList()) {
						if (element.get("value") == null)
							ret.append("<tr><td colspan=\"2\" bgcolor=\"ccccff\"><b>" + element.get("key") + "</b></td></tr>");
						else
							ret.append("<tr><td><b>" + element.get("key") + "</b></td><td>" + element.get("value") + "</td></tr>");
					}
					
					ret.append("</table>");
					
					ret.append("</td></tr>");
					
				}
				else {
					Office office = (Office)obj;
					ret.append("<tr><td>");
					
					for (int i: aStartIdx)
						ret.append(i + ".");					
					ret.append("</td><td color=\"ff0000\">");
					
					ret.append(" " + office.toString());
					ret.append("</td></tr>");
				}
			
			// Runs after every child, folder or office, so both share one sibling sequence.
			aStartIdx.set(level, aStartIdx.get(level) + 1);
		}
		
		return ret.toString();
	}
	
	/**
	 * Returns the complete structure in the XML-form, or null if an office could not be saved.
	 */
	private String toXML() throws IllegalStateException {
		// The header declares iso-8859-1, which matches the bytes produced by save and by the
		// upload action.
		StringBuffer ret = new StringBuffer();

		ret.append("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>\n");
		ret.append("<!DOCTYPE USERLIST>\n");
		ret.append("<project>\n");
		
		try {
			// Any invalid office aborts the whole document, so no partial XML is ever returned.
			ret.append(folderToXML(root));
		}
		catch (IllegalStateException ise) {
			return null;
		}
		
		ret.append("</project>");
		return ret.toString();
	}

	
	/**
	 * Returns the XML of all children of a folder.
	 * @param folder Folder node to convert
	 * @return XML of the sub-folders and offices
	 * @throws IllegalStateException if an office has invalid values
	 */
	private String folderToXML(SortableTreeNode folder) throws IllegalStateException {
		// Emits nested folder elements with escaped names and embeds each office's own toXML
		// output, in child order.
		StringBuffer ret = new StringBuffer();
		
		// Go through every child of the folder-node
		Enumeration e = folder.children();
		
		while (e.hasMoreElements()) {
			SortableTreeNode cNode = (SortableTreeNode)e.nextElement();
			
			Object obj = cNode.getUserObject();
			
			if (obj instanceof String) {
				// Sub-Folder
				ret.append("<folder name=\"" + escapeXML(obj.toString()) + "\">\n");
				ret.append(folderToXML(cNode));
				ret.append("</folder>\n");
			}
			else {
				boolean ok = true;
				
				// Office
				Office office = (Office)obj;
				
				// Try to close the office
				if (office.equals(this.currentOffice)) {
					
					// Close the opened office
					int res = office.prepareToClose();
					
					// The displayed office is checked through prepareToClose, and only username
					// errors block the save; a name error alone still lets it be written. Offices
					// not on display are checked with usernameOK.
					if ((res == Office.USERNAME_ERROR) || (res == Office.NAME_AND_USERNAME_ERROR))
						// The opened office has invalid values
						ok = false;
				}			
				else
					// Check the username of an office that is not opened
					ok = office.usernameOK();
				
				if (!ok) {
					// Non-Valid entered
					statusLabel.setText("Unable to save!");
					// The status text is set before throwing; toXML catches this exception and
					// returns null.
					throw new IllegalStateException("The Username in the office " + office.getName() + " is used at least twice");
				}
				else
					ret.append(office.toXML());					
			}
		}
		return ret.toString();		
	}

	/**
	 * Escapes the XML special characters of a text for an attribute value.
	 */
	public static String escapeXML(String text) {
		// Ampersands are replaced first so the entities added by later replacements are not
		// escaped again; for example "x&y<z" becomes &quot;x&amp;y&lt;z&quot;. Single quotes stay,
		// which suits the double-quoted attributes used here.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private void insertNode(SortableTreeNode node, SortableTreeNode parent) {
		// Expanding the new node's own path also expands its parents, so the inserted node is
		// visible.
		this.treeModel.insertNodeInto(node, parent, getIndexToInsert(node, parent));
		this.tree.expandPath(new TreePath(node.getPath()));
	}
	
	/**
	 * Keeps folders before offices, each group ordered by compareTo. A folder goes before the
	 * first office or the first folder it does not rank above. An office skips all folders and
	 * goes before the first office it does not rank above. Example: children [folder a, folder c,
	 * office x]; inserting folder b, if compareTo ranks b after a and before c, returns index 1.
	 */
	private int getIndexToInsert(SortableTreeNode node, SortableTreeNode parent) {
		int ret = 0;
		
		Enumeration e = parent.children();
		
		if (node.getUserObject() instanceof String) {
			while (e.hasMoreElements()) {
				SortableTreeNode cNode = (SortableTreeNode)e.nextElement();
				
				if (cNode.getUserObject() instanceof Office)
					return parent.getIndex(cNode);
				// Folder -> it has to be before the first Office, sorted among the other Folders.
				System.out.println(node.compareTo(cNode));
				if (node.compareTo(cNode) <= 0) {
					return parent.getIndex(cNode);
				}
			}
			// No office and no larger folder was found, so the folder is appended.
			return parent.getChildCount();
		}
		
		if (node.getUserObject() instanceof Office) {
			while (e.hasMoreElements()) {
				SortableTreeNode cNode = (SortableTreeNode)e.nextElement();
				if (cNode.getUserObject() instanceof Office) {
					if (node.compareTo(cNode) <= 0)
						return parent.getIndex(cNode);
				}
			}
			return parent.getChildCount();
		}
		
		// Reached only for a node that is neither folder nor office, which goes first.
		return ret;
	}
	
	/**
	 * No selection gives the root; a selected office gives its parent folder, so callers always
	 * receive a folder-type node.
	 */
	private SortableTreeNode getNodeToInsert() {
		TreePath tp = this.tree.getSelectionPath();

		SortableTreeNode ret;

		if (tp == null)
			ret = this.root;
		else
			ret = (SortableTreeNode)tp.getLastPathComponent();

		// Check, if the selected SortableTreeNode is a leaf
		
		if (!(ret.getUserObject() instanceof String))
			ret = (SortableTreeNode)ret.getParent();
		
		return ret;
	}	
	
	/**
	 * Handles a selection change in two steps: first the previously selected office is closed,
	 * then the new one is shown. A name error re-sorts the old node and restores the new
	 * selection. A username error keeps the new office from being shown, so the old panel stays in
	 * the center.
	 */
	class MyTreeSelectionListener implements TreeSelectionListener {

		public void valueChanged(TreeSelectionEvent e) {
			TreePath oldTp = e.getOldLeadSelectionPath();
			TreePath newTp = e.getNewLeadSelectionPath();

			int res;			

			if (oldTp != null) {
				// Test, if this is allowed
				SortableTreeNode oldNode = (SortableTreeNode)oldTp.getLastPathComponent();
				Object obj = oldNode.getUserObject();

				if (obj instanceof Office) {
					Office office = (Office)obj;
					res = office.prepareToClose();

					if ((res == Office.NAME_ERROR) || (res == Office.NAME_AND_USERNAME_ERROR)) {
						// The old node's name changed, so it is moved to its sorted place; the
						// move disturbs the selection, which is why newTp is selected again.
						nodeRenamed(oldNode, false);
						// 	Node was renamed -> select this one again.
						tree.setSelectionPath(newTp);	
					}
					
					// The combined error counts as both, so it triggers the re-sort above and the
					// block here.
					if ((res == Office.USERNAME_ERROR) || (res == Office.NAME_AND_USERNAME_ERROR))
					  // Old Office could not be closed -> show no new office.
						newTp = null;
				}
		}
			
			// Was a new node selected?
			if (newTp != null) {
				// Only offices change the center; selecting a folder leaves the current panel in
				// place.
				SortableTreeNode newNode = (SortableTreeNode)newTp.getLastPathComponent();
				Object obj = newNode.getUserObject();
				if (obj instanceof Office)
					showOffice((Office)obj);
			}
		}
		
	}
	
	/**
	 * isPopupTrigger is tested on press, release and click because platforms report the popup
	 * gesture on different mouse events.
	 */
	class MyTreeMouseListener extends MouseAdapter {

		public void mouseClicked(MouseEvent e) {
			if (e.isPopupTrigger())
				showTreePopup(e);
		}
		
		public void mousePressed(MouseEvent e) {
			if (e.isPopupTrigger())
				// Show Pop-Up
				showTreePopup(e);
		}
		
		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger())
				// Show Pop-Up
				showTreePopup(e);
		}
		
	}
}
