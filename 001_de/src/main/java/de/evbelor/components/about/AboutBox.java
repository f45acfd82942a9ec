/*
 * Builds a black panel that shows a picture above a two-column grid of white caption/value rows
 * describing a host from a HostInformation, plus the client's Java version. showDialog wraps the
 * panel in a modal dialog with an OK button. Captions come from mutable static strings, so
 * adoptLocalization must run before a panel is built for translated captions to appear. One shared
 * GridBagConstraints places every row, and the private add method advances its gridy after each
 * pair.
 */
package de.evbelor.components.about;

import de.evbelor.components.JButtonBar;
import de.evbelor.net.HostInformation;
import de.evbelor.utils.localization.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class AboutBox extends JPanel {

	public static String LABEL_NAME = "Name";
	public static String LABEL_FIRMWARE = "Firmware Version";
	public static String LABEL_SERIALNR = "Serial Number";
	/**
	 * adoptLocalization replaces neither this caption nor the base ID caption, so both keep these
	 * English defaults.
	 */
	public static String LABEL_ENOCEAN_AVAILABLE = "EnOcean Available";
	public static String LABEL_ENOCEAN_BASEID = "EnOcean Base ID";
	public static String LABEL_IPADDRESS = "IP Address";
	public static String LABEL_PORT_HTTP = "HTTP Port";
	public static String LABEL_PORT_SSH = "SSH Port";
	public static String LABEL_PORT_BMX_TCP = "BMX TCP Port";
	public static String LABEL_PORT_BMX_UDP = "BMX UDP Port";
	public static String LABEL_JAVA_VERSION = "Client Java";

	private GridBagConstraints gbc;

	public AboutBox(HostInformation info) {
		setBackground(Color.BLACK);
		setLayout(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0f;
		gbc.gridy = 0;
		gbc.insets = new Insets(10, 10, 10, 10);
		// The picture spans both columns in row 0. gridwidth is then dropped to 1 so that each
		// caption and value get a column of their own.
		gbc.gridwidth = 2;
		ImageIcon allocIcon = new ImageIcon(getClass().getClassLoader().getResource(
		        "de/evbelor/components/about/AboutEvbeLor.png"));

		// Picture
		JLabel allocLabel = new JLabel(allocIcon, SwingConstants.CENTER);
		add(allocLabel, gbc);

		gbc.gridy++;
		gbc.gridwidth = 1;
		add(LABEL_NAME, info.getEpName());
		add(LABEL_FIRMWARE, info.getFwVersion());
		add(LABEL_SERIALNR, info.getSernr());
		// The EnOcean rows appear only when EnOcean is available, and they push later rows down:
		// with EnOcean the IP address lands in row 6, without it in row 4.
		if (info.getEnOceanAvailable()) {
			add(LABEL_ENOCEAN_AVAILABLE, "true");
			add(LABEL_ENOCEAN_BASEID, info.getEnOceanBaseId());
		}

		add(LABEL_IPADDRESS, info.getHost().getHostAddress());
		add(LABEL_PORT_HTTP, Integer.toString(info.getHttpPort()));
		add(LABEL_PORT_SSH, Integer.toString(info.getSshPort()));
		add(LABEL_PORT_BMX_TCP, Integer.toString(info.getBmxTcpPort()));
		add(LABEL_PORT_BMX_UDP, Integer.toString(info.getBmxUdpPort()));
		add(LABEL_JAVA_VERSION, System.getProperty("java.version"));

	}

	/**
	 * Overwrites the static captions from the message bundle. Panels that were built earlier keep
	 * their old text.
	 */
	public static void adoptLocalization(Messages messages) {
		LABEL_NAME = messages.getString("global.about.ep.name");
		LABEL_FIRMWARE = messages.getString("global.about.ep.firmware");
		LABEL_SERIALNR = messages.getString("global.about.ep.serialnr");
		LABEL_IPADDRESS = messages.getString("global.about.ep.ipaddress");
		LABEL_PORT_HTTP = messages.getString("global.about.ep.http.port");
		LABEL_PORT_SSH = messages.getString("global.about.ep.ssh.port");
		LABEL_PORT_BMX_TCP = messages.getString("global.about.ep.bmxtcp.port");
		LABEL_PORT_BMX_UDP = messages.getString("global.about.ep.bmxudp.port");
		LABEL_JAVA_VERSION = messages.getString("global.about.client.version");
	}

	/**
	 * Puts the caption in column 0 and the value in column 1 of the current row, with a wider left
	 * inset on the value. It then advances gridy so that the next call starts a new row.
	 */
	private void add(String name, String value) {
		gbc.insets = new Insets(5, 5, 5, 0);
		gbc.gridx = 0;

		JLabel labelName = new JLabel(name, SwingConstants.LEFT);
		labelName.setForeground(Color.WHITE);
		add(labelName, gbc);

		gbc.insets = new Insets(5, 20, 5, 5);
		gbc.gridx = 1;
		JLabel labelValue = new JLabel(value, SwingConstants.LEFT);
		labelValue.setForeground(Color.WHITE);
		add(labelValue, gbc);

		gbc.gridy++;
	}

	/**
	 * Because the dialog is modal, setVisible(true) blocks until the OK action hides it. That
	 * action also disposes the dialog.
	 */
	public static void showDialog(Frame owner, HostInformation info) {
		final JDialog dlg = new JDialog(owner, "About", true);
		dlg.getContentPane().setLayout(new BorderLayout());
		dlg.getContentPane().add(new AboutBox(info), BorderLayout.CENTER);

		AbstractAction okAction = new AbstractAction("OK") {

			@Override
			public void actionPerformed(ActionEvent e) {
				dlg.setVisible(false);
				dlg.dispose();
			}
		};

		JButtonBar bbar = new JButtonBar();
		bbar.setRightButtons(okAction);
		dlg.getContentPane().add(bbar, BorderLayout.SOUTH);
		dlg.pack();
		dlg.setLocationRelativeTo(owner);
		dlg.setVisible(true);
	}
}
