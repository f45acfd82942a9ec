/*
 * Models one office in the editor: its name, username and password fields, and an ordered list of
 * element panels, shown as a lazily built property panel and written out as an office XML element.
 * The name is held twice: currentName is the applied value, while the name field holds pending
 * edits that applyName commits. Before the office is closed, prepareToClose applies any pending
 * name and checks the username, returning a sum of the error codes. Adding, removing and selecting
 * elements keep the elements list, the stacked element container and the element property area in
 * step.
 */
package de.evbelor.eibdesk.editor;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.pelravan.globals.esf.ESFData;
import de.evbelor.eibdesk.utils.Globals;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

import org.xml.sax.Attributes;

public class Office {

	private EditorFrame editor;

	/**
	 * Applied name, used by toString, getName and toXML; edits in the name field only reach it
	 * through applyName.
	 */
	private String currentName = "Office";
	/*
	 * Office properties
	 */
	private JTextField name = new JTextField();
	private JTextField username = new JTextField();
	private JTextField password = new JTextField();

	private JSplitPane propertyPanel;
	private JPanel elementProperties = new JPanel(new BorderLayout());

	private boolean updated = false;

	/*
	 * Office elements
	 */
	private JScrollPane elementsScrollPane = new JScrollPane();
	/**
	 * Order here is the order used for XML output, property listing and previous/next lookup.
	 */
	private ArrayList<ElementPanel> elements = new ArrayList<ElementPanel>();
	/**
	 * Element whose properties are shown and which is marked selected; null when none is.
	 */
	private ElementPanel currentElement;
	private ESFData esfData;

	/**
	 * Return codes of prepareToClose are additive: NAME_ERROR plus USERNAME_ERROR gives
	 * NAME_AND_USERNAME_ERROR, 1 + 2 = 3.
	 */
	public static final int READY_TO_CLOSE = 0;
	public static final int NAME_ERROR = 1;
	public static final int USERNAME_ERROR = 2;
	public static final int NAME_AND_USERNAME_ERROR = 3;

	private JPanel elementContainer = new JPanel();

	public Office(EditorFrame e, ESFData esfData) {
		editor = e;
		this.esfData = esfData;
	}

	public void loadAttributes(Attributes atts) {
		// Only currentName is set here; the name field takes this value the next time
		// getProperties runs.
		currentName = atts.getValue("name");
		username.setText(atts.getValue("username"));
		password.setText(atts.getValue("password"));
	}

	public String toString() {
		return getName();
	}

	/**
	 * It may be possible, that the currentName has been changed but not
	 * applied. So the user must confirm those changes.
	 */
	public int prepareToClose() {
		int ret = READY_TO_CLOSE;
		if (nameUpdated()) {
			JOptionPane
					.showConfirmDialog(
							JOptionPane.getRootFrame(),
							Globals.messages
									.getString("editor_dialog_accept_name"),
							Globals.messages
									.getString("editor_dialog_accept_name_title"),
							JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

			/*
			 * The dialog result is not evaluated: the pending name is always
			 * applied and reported as NAME_ERROR.
			 */
			if (ret == READY_TO_CLOSE) {
				applyName();
				// Raises ret from READY_TO_CLOSE to NAME_ERROR, so a pending name plus a duplicate
				// username returns 1 + 2 = 3.
				ret++;
			}

		}
		if (!usernameOK()) {
			ret += USERNAME_ERROR;
		}
		return ret;
	}

	/*
	 * The username must be unique in all offices
	 */
	public boolean usernameOK() {
		// An empty username is never reported; a count above one means another office uses the
		// same name. Shows the error dialog as a side effect before returning false.
		if (!getUsername().equals("") && (editor.countUsername(getUsername()) > 1)) {
			JOptionPane.showMessageDialog(JOptionPane.getRootFrame(),
					Globals.messages.getString("editor_dialog_username_twice"),
					Globals.messages
							.getString("editor_dialog_username_twice_title"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	public String getName() {
		return currentName;
	}

	public JComponent getProperties() {
		// The panel is built once and reused on later calls.
		if (propertyPanel == null) {
			createPropertyPanel();
		}
		// Resets the name field to the applied name on every call, so an edit never applied is
		// discarded when the panel is shown again.
		name.setText(currentName);
		return propertyPanel;
	}

	public boolean nameUpdated() {
		return !currentName.equals(name.getText());
	}

	public String getUsername() {
		return username.getText();
	}

	public void applyName() {
		currentName = name.getText();
	}

	/**
	 * Builds a flat list of key/value maps: username, then password, then each element's entries
	 * in list order.
	 */
	public ArrayList<HashMap<String, String>> getPropertyList() {
		ArrayList<HashMap<String, String>> ret = new ArrayList<HashMap<String, String>>();

		ret.add(getMapFor(Globals.messages.getString("editor_office_username"),
				username.getText()));
		ret.add(getMapFor(Globals.messages.getString("editor_office_password"),
				password.getText()));

		for (ElementPanel ep : elements) {
			ret.addAll(ep.getPropertyList());
		}
		return ret;
	}

	/**
	 * Keys are always the fixed strings "key" and "value"; elements pass a null value for heading
	 * rows.
	 */
	public static HashMap<String, String> getMapFor(String key, String value) {
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("key", key);
		m.put("value", value);
		return m;
	}

	public String toXML() {
		StringBuffer ret = new StringBuffer();
		// Text values are escaped because they are placed inside double-quoted attributes; element
		// XML is appended as returned.
		ret.append("<office name=\"" + EditorFrame.escapeXML(currentName) + "\" " + "username=\""
				+ EditorFrame.escapeXML(username.getText()) + "\" " + "password=\""
				+ EditorFrame.escapeXML(password.getText()) + "\">\n");
		for (ElementPanel p : elements) {
			ret.append(p.toXML());
		}

		ret.append("</office>\n");
		return ret.toString();
	}

	@SuppressWarnings("serial")
	private void createPropertyPanel() {
		propertyPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

		JPanel officeProperties = new JPanel(new BorderLayout());
		officeProperties.setBorder(BorderFactory
				.createTitledBorder("Office Properties"));

		elementProperties.setBorder(BorderFactory
				.createTitledBorder("Element Properties"));

		propertyPanel.setLeftComponent(officeProperties);

		propertyPanel.setRightComponent(new JScrollPane(elementProperties));

		JTextField tf = new JTextField();
		// Row height for the three field rows is the preferred pixel height of a plain text field,
		// so rows 2, 4 and 6 fit one field exactly.
		String dlus = tf.getPreferredSize().height + "px";

		// Columns 2, 4 and 6 hold labels, fields and buttons; row 8 grows and holds the element
		// list spanning columns 2 to 6.
		DefaultFormBuilder builder = new DefaultFormBuilder(new JPanel(),
				new FormLayout("5dlu, 50dlu, 5dlu, 50dlu:grow, 5dlu, 60dlu, 5dlu",
						"5dlu," + dlus + ", 5dlu," + dlus	+ ", 5dlu,"	+ dlus	+ ", 10dlu, fill:224px:grow, 5dlu"));
		
		officeProperties.add(builder.getPanel(), BorderLayout.CENTER);

		/*
		 * NAME
		 */
		builder.add(new JLabel(Globals.messages.getString("editor_office_name")), new CellConstraints(2, 2, 1, 1));
		builder.add(name, new CellConstraints(4, 2, 1, 1));

		// One listener serves both Enter in the name field and the accept button, applying the
		// name and telling the editor to refresh the renamed node.
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyName();
				editor.nodeRenamed(null, true);
			}
		};

		name.addActionListener(al);

		JButton nameButton = new JButton(Globals.messages
				.getString("editor_office_name_accept"));
		nameButton.addActionListener(al);

		builder.add(nameButton, new CellConstraints(6, 2, 1, 1));

		/*
		 * USERNAME
		 */
		builder.add(new JLabel(Globals.messages.getString("editor_office_username")), new CellConstraints(2, 4, 1, 1));
		builder.add(username, new CellConstraints(4, 4, 1, 1));

		/*
		 * PASSWORD
		 */
		builder.add(new JLabel(Globals.messages.getString("editor_office_password")), new CellConstraints(2, 6, 1, 1));
		builder.add(password, new CellConstraints(4, 6, 1, 1));

		JButton newElementButton = new JButton(Globals.messages
				.getString("editor_office_newElement"));
		newElementButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addElement(new ElementPanel(Office.this, esfData));
			}
		});

		builder.add(newElementButton, new CellConstraints(6, 6, 1, 1));

		elementContainer.setLayout(new BoxLayout(elementContainer,
				BoxLayout.Y_AXIS));

		JPanel container = new JPanel(new BorderLayout());
		// Placing the box at NORTH keeps the stacked elements at their preferred height at the top
		// instead of stretching them.
		container.add(elementContainer, BorderLayout.NORTH);
		elementsScrollPane.getViewport().add(container);

		elementsScrollPane
				.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		elementsScrollPane
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		builder.add(elementsScrollPane, new CellConstraints(2, 8, 5, 1));
	}

	public ElementPanel getPreviousElement(ElementPanel element) {
		int inx = elements.indexOf(element);
		// indexOf gives -1 for an element not in the list and 0 for the first, both returning
		// null.
		if (inx < 1) {
			return null;
		}
		return elements.get(inx - 1);
	}

	public ElementPanel getNextElement(ElementPanel element) {
		int inx = elements.indexOf(element);
		// With four elements, index 2 passes since 2 < 3 and yields index 3; the last index 3
		// yields null.
		if (inx >= (elements.size() - 1)) {
			return null;
		}
		return elements.get(inx + 1);
	}

	public void addElement(ElementPanel e) {
		// A null element is ignored.
		if (e != null) {
			elements.add(e);

			elementContainer.add(e);
			elementContainer.revalidate();
			elementContainer.repaint();

			// Aims the view at the very bottom so the element just appended is visible, then
			// selects it.
			elementsScrollPane.getViewport().setViewPosition(
					new Point(0, Integer.MAX_VALUE));
			showElementProperties(e);
		}
	}

	public void removeElement(ElementPanel e) {
		elements.remove(e);
		elementContainer.remove(e);
		elementContainer.revalidate();
		elementContainer.repaint();

		// Clears the property area only when the removed element was the one shown, leaving no
		// stale panel.
		if (e.equals(currentElement)) {
			elementProperties.removeAll();
			elementProperties.revalidate();
			elementProperties.repaint();

			currentElement = null;
		}
	}

	public void showElementProperties(ElementPanel e) {
		setCurrentElement(e);

		elementProperties.removeAll();
		// The area shows one element's panel at a time; the previous contents are removed first.
		elementProperties.add(e.getPropertyPanel(), BorderLayout.CENTER);
		elementProperties.revalidate();
		elementProperties.repaint();
	}

	public void setCurrentElement(ElementPanel e) {
		// Deselecting the previous element first keeps at most one element marked selected.
		if (currentElement != null) {
			currentElement.setSelect(false);
		}

		currentElement = e;
		e.setSelect(true);
	}
}
