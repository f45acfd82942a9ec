/*
 * Opens temporary project files in the editor window through its File menu, then checks save,
 * save-as, office insertion, the tree popup and moving an element. Menu items are found by their
 * localized text and clicked with invokeLater, so the test thread can poll for any dialog that
 * opens and then work it on the event thread. flush waits for the events queued before it, so each
 * step sees the effect of the one before.
 */
package de.evbelor.eibdesk.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import de.evbelor.eibdesk.editor.elements.EditorDimmer;
import de.evbelor.eibdesk.editor.elements.EditorTemperatur;
import de.evbelor.eibdesk.utils.Globals;
import de.evbelor.eibdesk.utils.SortableTreeNode;
import de.evbelor.utils.localization.Messages;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the editor window through its menus. Needs a display (run under xvfb-run); skipped when headless.
 */
public class EditorFrameTest {

	/**
	 * Covers XML escaping in names, descriptions and passwords, a non-ASCII office name, nested
	 * folders, an empty element and element types 0 to 7; save-as must reproduce this text byte
	 * for byte.
	 */
	private static final String PROJECT = "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>\n<!DOCTYPE USERLIST>\n<project>\n"
			+ "<folder name=\"Ground &amp; first\">\n<folder name=\"Kitchen side\">\n</folder>\n"
			+ "<office name=\"K\u00fcche &amp; &lt;Bar&gt;\" username=\"kitchen\" password=\"se&quot;c&amp;&lt;ret\">\n"
			+ "\t<element type=\"0\" version=\"1\" description=\"Light &quot;1&quot;\" addressobject0=\"1/0/1\" />\n"
			+ "\t<element type=\"1\" version=\"1\" description=\"Heating\" addressobject0=\"3/0/1\" addressobject1=\"3/0/2\" />\n"
			+ "\t<element type=\"2\" version=\"1\" description=\"Blind\" invert=\"false\" addressobject0=\"2/0/1\" addressobject1=\"2/0/9\" addressobject2=\"2/0/2\" />\n"
			+ "\t<element type=\"3\" version=\"1\" description=\"Blind step\" invert=\"true\" addressobject0=\"2/0/3\" addressobject1=\"2/0/9\" />\n"
			+ "\t<element type=\"4\" version=\"1\" description=\"Dimmer\" addressobject0=\"1/1/1, 1/1/2\" />\n"
			+ "\t<element type=\"5\" version=\"1\" description=\"Dimmer 4 bit &amp; &lt;Co&gt; &quot;A&quot;\" addressobject0=\"1/2/1\" addressobject1=\"1/2/2\" />\n"
			+ "\t<element type=\"6\" version=\"1\" description=\"Bell\" pressAddress=\"1/3/1\" pressAction=\"1\" releaseAddress=\"1/3/1\" releaseAction=\"0\" />\n"
			+ "\t<element type=\"7\" version=\"1\" description=\"Scene\" releaseAddress=\"1/4/1\" releaseAction=\"12\" />\n"
			+ "</office>\n</folder>\n"
			+ "<office name=\"Hall\" username=\"hall\" password=\"hall\">\n\t<element type=\"0\" version=\"1\" description=\"\" addressobject0=\"\" />\n</office>\n"
			+ "</project>";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private EditorFrame frame;

	@Before
	public void startEditor() throws Exception {
		// A failed assumption skips the test but closeEditor still runs, with frame still null.
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		// Must be set before the frame exists, since click and the expected messages look their
		// keys up through it.
		Globals.messages = new Messages("de.evbelor.eibdesk.messages");
		SwingUtilities.invokeAndWait(() -> frame = new EditorFrame());
	}

	@After
	public void closeEditor() throws Exception {
		if (frame != null)
			SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	@Test
	public void openedProjectIsSavedAsTheSameFile() throws Exception {
		File a = write("a.xml", PROJECT);
		open(a);

		click("editor_file_saveas");
		JFileChooser fc = find(waitForDialog(), JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			// The name has no extension, and the expected b.xml shows that the save adds .xml.
			fc.setSelectedFile(new File(dir.getRoot(), "b"));
			fc.approveSelection();
		});
		flush();

		assertEquals(PROJECT, read(new File(dir.getRoot(), "b.xml")));
	}

	@Test
	public void usernameUsedTwiceIsNotSaved() throws Exception {
		File a = write("a.xml", PROJECT.replace("username=\"hall\"", "username=\"kitchen\""));
		open(a);
		// Overwrites the opened file, so that any save to it would show up.
		write("a.xml", "untouched");

		click("editor_file_save");
		assertEquals(Globals.messages.getString("editor_dialog_username_twice"), closeMessage());

		assertEquals("untouched", read(a));
		// The refused save also leaves a label with this text in the frame.
		assertNotNull(findLabel(frame, "Unable to save!"));
	}

	@Test
	public void fourthOfficeIsRefused() throws Exception {
		open(write("a.xml", PROJECT));

		click("editor_insert_office");
		// The project holds two offices, so the first insert makes three and the second is refused
		// with a message.
		flush();
		assertEquals(3, officeCount());

		click("editor_insert_office");
		assertEquals(Globals.messages.getString("editor_maxoffices_reached"), closeMessage());
		assertEquals(3, officeCount());
	}

	@Test
	public void failedSaveIsShown() throws Exception {
		open(write("a.xml", PROJECT));

		click("editor_file_saveas");
		JFileChooser fc = find(waitForDialog(), JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			// The subfolder missing is never created, so writing there fails and an error message
			// opens.
			fc.setSelectedFile(new File(dir.getRoot(), "missing/b"));
			fc.approveSelection();
		});

		assertTrue(closeMessage().startsWith(Globals.messages.getString("editor_save_error")));
	}

	@Test
	public void officeGetsOnlyTheOfficePopup() throws Exception {
		open(write("a.xml", PROJECT));
		JTree tree = find(frame, JTree.class);
		Set<String> shown = new LinkedHashSet<String>();
		// Each time the menu selection changes, collects the item texts of every menu on the path,
		// which is what the popup shows.
		ChangeListener seen = e -> {
			for (MenuElement popup : MenuSelectionManager.defaultManager().getSelectedPath())
				for (MenuElement item : popup.getSubElements())
					shown.add(((JMenuItem)item).getText());
		};

		SwingUtilities.invokeAndWait(() -> {
			MenuSelectionManager.defaultManager().addChangeListener(seen);
			Rectangle r = tree.getPathBounds(new TreePath(node("Hall").getPath()));
			// A right-button press flagged as popup trigger, 2 pixels inside the bounds of the
			// Hall row.
			frame.showTreePopup(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
			// Removing the listener and clearing the path in the same task closes the popup before
			// the next step.
			MenuSelectionManager.defaultManager().removeChangeListener(seen);
			MenuSelectionManager.defaultManager().clearSelectedPath();
		});

		assertEquals(Collections.singleton(Globals.messages.getString("editor_popup_delOffice")), shown);
	}

	@Test
	public void movedElementTakesItsTypeAlong() throws Exception {
		open(write("a.xml", PROJECT));
		SortableTreeNode node = node("K\u00fcche & <Bar>");
		Office office = (Office)node.getUserObject();
		SwingUtilities.invokeAndWait(() -> find(frame, JTree.class).setSelectionPath(new TreePath(node.getPath())));
		// The first element panel in depth-first order is the light, and the next one holds
		// Heating.
		ElementPanel light = find(frame, ElementPanel.class);
		ElementPanel heating = office.getNextElement(light);

		SwingUtilities.invokeAndWait(() -> {
			office.showElementProperties(light);
			// the down button of the light
			((JButton)((Container)light.getComponent(0)).getComponent(1)).doClick();
			// the type box of the open properties: Dimmer
			find(frame, JComboBox.class).setSelectedIndex(6);
		});

		// Panels keep their place while the elements swap between them: the open properties
		// followed the light into the second panel, so the Dimmer choice replaced it there, and
		// the first panel now holds the Heating element with a matching type box.
		assertTrue(heating.getElement() instanceof EditorDimmer);
		assertTrue(light.getElement() instanceof EditorTemperatur);
		JComboBox type = find(light.getPropertyPanel(), JComboBox.class);
		assertTrue(((ElementPanel.ElementCreator)type.getSelectedItem()).getElement() instanceof EditorTemperatur);
	}

	private SortableTreeNode node(String name) {
		// Depth-first search by each node's toString; a missing name fails the test.
		Enumeration<?> e = ((SortableTreeNode)find(frame, JTree.class).getModel().getRoot()).depthFirstEnumeration();
		while (e.hasMoreElements()) {
			SortableTreeNode n = (SortableTreeNode)e.nextElement();
			if (name.equals(n.toString()))
				return n;
		}
		throw new AssertionError("no node " + name);
	}

	private File write(String name, String text) throws Exception {
		File f = new File(dir.getRoot(), name);
		// ISO-8859-1 matches the XML declaration, so the umlaut takes one byte on disk.
		Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return f;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
	}

	private void open(File f) throws Exception {
		// The menu action runs later on the event thread, so the file chooser is found by polling.
		click("editor_file_open");
		JFileChooser fc = find(waitForDialog(), JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			fc.setSelectedFile(f);
			fc.approveSelection();
		});
		// Lets the events queued by the approval run before the test goes on.
		flush();
	}

	private int officeCount() throws Exception {
		JTree tree = find(frame, JTree.class);
		return frame.getOfficeCount((SortableTreeNode)tree.getModel().getRoot());
	}

	/** Clicks the menu item with the text of the key, without waiting for it. */
	private void click(String key) {
		String text = Globals.messages.getString(key);
		// Only items placed directly in a top-level menu are searched, not items in submenus.
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
			JMenu menu = frame.getJMenuBar().getMenu(i);
			for (Component c : menu.getMenuComponents())
				if (c instanceof JMenuItem && text.equals(((JMenuItem)c).getText())) {
					// Posted rather than run here, so a modal dialog opened by the item does not
					// block the test thread.
					SwingUtilities.invokeLater(((JMenuItem)c)::doClick);
					return;
				}
		}
		throw new AssertionError("no menu item " + text);
	}

	/** Closes the message dialog that is showing and returns its text. */
	private String closeMessage() throws Exception {
		JOptionPane pane = find(waitForDialog(), JOptionPane.class);
		// Setting a value on the pane closes the dialog it sits in.
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
		flush();
		return String.valueOf(pane.getMessage());
	}

	private static JDialog waitForDialog() throws Exception {
		// Polls up to 400 times at 50 ms each, about 20 seconds, and returns the first showing
		// JDialog among all windows.
		for (int i = 0; i < 400; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					return (JDialog)w;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog");
	}

	private static void flush() throws Exception {
		// invokeAndWait returns only after this empty task has run, and so after every event
		// queued before it.
		SwingUtilities.invokeAndWait(() -> {});
	}

	private static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			// A matching component is returned without searching inside it; null means none was
			// found.
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container)child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static JLabel findLabel(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel && text.equals(((JLabel)child).getText()))
				return (JLabel)child;
			if (child instanceof Container) {
				JLabel found = findLabel((Container)child, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
