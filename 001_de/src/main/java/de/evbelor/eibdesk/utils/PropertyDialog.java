/*
 * A modal preferences dialog that loads connection settings, credentials and a tray flag from a
 * MyProperties object and shows them in a two-column form. On Save it writes the edited values
 * back into the same object and calls save(). It reports a failed save and shows a restart notice
 * when the tray flag differs from the value read at construction. Both buttons hide and dispose
 * the dialog.
 */
package de.evbelor.eibdesk.utils;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class PropertyDialog extends JDialog {
	
	/**
	 * Tray flag as read when the dialog opened. It stays false when the property is absent, which
	 * matches the unchecked box, so Save only shows the restart notice after a real change.
	 */
	private boolean origMinToTray = false;
	
	public PropertyDialog(final MyProperties props, Frame parent) {
		super(parent, Globals.messages.getString("client_preferences_title"), true);
		Container cp = getContentPane();
		cp.setLayout(new BorderLayout());
		
		// Columns are spacer, label, spacer, field, spacer. Rows alternate 5dlu gaps with pref
		// rows, so content sits in rows 2, 4, ..., 12, which the CellConstraints below use.
		DefaultFormBuilder cbuilder = new DefaultFormBuilder(new JPanel(), new FormLayout("5dlu,60dlu,5dlu,60dlu,5dlu", "5dlu,pref,5dlu,pref,5dlu,pref,5dlu,pref,5dlu,pref,5dlu,pref,5dlu"));

		String address = props.getProperty("evbelor-address");
		if (address == null || address.trim().equals(""))
			address = "192.168.1.1";
		String port = props.getProperty("evbelor-httpport");
		if (port == null || port.trim().equals(""))
			port = "80";

		final JTextField tAddress = new JTextField(address);
		// Integer.parseInt throws on a non-numeric stored port, and SpinnerNumberModel rejects a
		// value outside 1..65535, so either case aborts the constructor.
		final JSpinner tPort = new JSpinner(new SpinnerNumberModel(Integer.parseInt(port), 1, 65535, 1));
		final JTextField tUsername = new JTextField(props.getProperty("username"));
		final JPasswordField tPassword = new JPasswordField(props.getProperty("password"));

		final JCheckBox cbMinimizeToTray = new JCheckBox();
		String minTT = props.getProperty("minimizeToTray");
		if (minTT != null) {
			// Boolean.parseBoolean yields true only for "true" in any case; any other text gives
			// false.
			origMinToTray = Boolean.parseBoolean(minTT);
			cbMinimizeToTray.setSelected(origMinToTray);
		}

		cbuilder.add(new JLabel(Globals.messages.getString("client_preferences_address"), JLabel.RIGHT), new CellConstraints(2, 2, 1, 1));
		cbuilder.add(tAddress, new CellConstraints(4, 2, 1, 1));

		cbuilder.add(new JLabel(Globals.messages.getString("client_preferences_httpport"), JLabel.RIGHT), new CellConstraints(2, 4, 1, 1));
		cbuilder.add(tPort, new CellConstraints(4, 4, 1, 1));

		cbuilder.add(new JLabel(Globals.messages.getString("client_preferences_username"), JLabel.RIGHT), new CellConstraints(2, 6, 1, 1));
		cbuilder.add(tUsername, new CellConstraints(4, 6, 1, 1));

		cbuilder.add(new JLabel(Globals.messages.getString("client_preferences_password"), JLabel.RIGHT), new CellConstraints(2, 8, 1, 1));
		cbuilder.add(tPassword, new CellConstraints(4, 8, 1, 1));

		cbuilder.add(new JLabel(Globals.messages.getString("client_preferences_minimizetotray"), JLabel.RIGHT), new CellConstraints(2, 10, 1, 1));
		cbuilder.add(cbMinimizeToTray, new CellConstraints(4, 10, 1, 1));
		
		JButton bSave = new JButton(Globals.messages.getString("client_preferences_save"));
		bSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				String addr = tAddress.getText();
				if (addr.startsWith("http://"))
					addr = addr.substring(7);
				props.setProperty("evbelor-address", addr);

				// The spinner's value is an Integer, so this stores plain digits such as "80".
				props.setProperty("evbelor-httpport", tPort.getValue().toString());
				props.setProperty("username", tUsername.getText());
				props.setProperty("password", new String(tPassword.getPassword()));
				props.setProperty("minimizeToTray", Boolean.toString(cbMinimizeToTray.isSelected()));
				// If saving fails, the message is shown but the dialog still closes, and the
				// edited values stay in props.
				if (!props.save())
					JOptionPane.showMessageDialog(PropertyDialog.this, Globals.messages.getString("client_preferences_save_error"));
				// changing the tray setting only takes effect after a restart
				if (origMinToTray != cbMinimizeToTray.isSelected())
					JOptionPane.showMessageDialog(PropertyDialog.this, Globals.messages.getString("client_preferences_restart"));
				PropertyDialog.this.setVisible(false);
				PropertyDialog.this.dispose();
			}
		});
		
		cbuilder.add(bSave, new CellConstraints(2, 12, 1, 1));

		JButton bCancel = new JButton(Globals.messages.getString("client_preferences_cancel"));
		bCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				PropertyDialog.this.setVisible(false);
				PropertyDialog.this.dispose();
			}
		});
		cbuilder.add(bCancel, new CellConstraints(4, 12, 1, 1));

		cp.add(cbuilder.getPanel(), BorderLayout.CENTER);

		pack();
		setLocationRelativeTo(parent);
	}
}
