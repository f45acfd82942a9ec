/*
 * Shows a measured and a target temperature read from two bus address objects, and lets the user
 * raise or lower the target in fixed steps. A listener on each address object formats incoming
 * values into a label. The target listener also stores the latest value and starts any pending
 * send. Each button click builds a send thread and parks it in a shared field. The synchronized
 * executeThread starts the parked thread and clears the field, so it runs once, triggered by
 * whichever comes first: an immediate call, the next target update, or a two-second delay.
 */
package de.evbelor.eibdesk.client.elements;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.knx.address.EIBAddressListener2;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.evbelor.eibdesk.client.BMXAutoConnectionHandler;
import de.evbelor.eibdesk.utils.Globals;
import de.evbelor.net.bmx.eis.EISGenerator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ClientTemperatur extends ClientElement {

	/**
	 * Returned by getElementType and getElementVersion; both are non-final, so an assignment
	 * elsewhere changes what every instance reports.
	 */
	public static int ELEMENT_TYPE = 1;
	public static int VERSION = 1;

	private EIBAddressObject2 ist;
	private EIBAddressObject2 soll;

	private JLabel istTemp = new JLabel("0.0°C", SwingConstants.RIGHT);
	private JLabel sollTemp = new JLabel("0.0°C", SwingConstants.RIGHT);
	/**
	 * Formats with two decimals, so 21.5 shows as "21.50 °C"; the labels show "0.0°C" until their
	 * first update.
	 */
	private DecimalFormat df = new DecimalFormat("#0.00 °C");

	/**
	 * Bounds and step for the target value; sendTelegram clamps every new target into
	 * minTemp..maxTemp.
	 */
	private static final double minTemp = 0.0;
	private static final double maxTemp = 40.0;
	private static final double step = 0.5;

	/**
	 * Written by the target listener and read inside send threads, so volatile makes the newest
	 * value visible to whichever thread sends.
	 */
	private volatile double currentSollTemp = 0.0;
	/**
	 * The pending, not yet started send thread, or null; it is read and written only while holding
	 * this object's monitor.
	 */
	private Thread sendTemp = null;

	public ClientTemperatur(BMXAutoConnectionHandler pbch,
			HashMap<String, String> data) {
		super(pbch, data);

		// The initialization telegram is built only when the object has at least one address;
		// otherwise null is returned.
		this.ist = new EIBAddressObject2(data.get("addressobject0")) {
			@Override
			public byte[] getInitializationPackage() {
				if (this.getAddressCount() > 0) {
					return BMXPackets.constructTelegram(this.getSendAddress(),
							new byte[] { 0x00, 0x00 }, new byte[] { 0x00 });
				} else {
					return null;
				}
			}
		};

		this.soll = new EIBAddressObject2(data.get("addressobject1")) {
			@Override
			public byte[] getInitializationPackage() {
				if (this.getAddressCount() > 0) {
					return BMXPackets.constructTelegram(this.getSendAddress(),
							new byte[] { 0x00, 0x00 }, new byte[] { 0x00 });
				} else {
					return null;
				}
			}
		};

		this.ist.addEIBAddressListener2(new EIBAddressListener2() {

			@Override
			public void addressUpdated(EIBAddressObject2 valueObject) {
				istTemp.setText(df.format(EISGenerator.byteToEis5(valueObject
						.getLastTelegram().getValue())));
			}
		});

		this.soll.addEIBAddressListener2(new EIBAddressListener2() {

			@Override
			public void addressUpdated(EIBAddressObject2 valueObject) {
				// Stored before executeThread runs, so a pending send thread adds its step to this
				// fresh value rather than an older one.
				currentSollTemp = EISGenerator.byteToEis5(valueObject
						.getLastTelegram().getValue());
				sollTemp.setText(df.format(currentSollTemp));
				executeThread();
			}
		});

		// Only active address objects are registered with the connection handler for incoming
		// telegrams.
		if (this.ist.isActive()) {
			pbch.addAddressObjectAsListener(ist);
		}

		if (this.soll.isActive()) {
			pbch.addAddressObjectAsListener(soll);
		}

		this.setLayout(new FormLayout("5dlu, fill:pref:grow, 5dlu, pref",
				"fill:pref:grow"));
		this.setForeground(Globals.COLOR_FOREGROUND);
		this.setBackground(Globals.COLOR_BACKGROUND);
		this.setOpaque(true);

		JPanel panel = new JPanel(new FormLayout(
				"fill:pref:grow, fill:pref:grow",
				"fill:pref:grow, fill:pref:grow, fill:pref:grow"));
		this.add(panel, new CellConstraints(2, 1));

		JLabel description = new JLabel(data.get("description"));
		description.setForeground(Globals.COLOR_FOREGROUND);
		description.setBackground(Globals.COLOR_BACKGROUND);
		description.setOpaque(true);
		panel.add(description, new CellConstraints(1, 1, 2, 1));

		JLabel istString = new JLabel(
				Globals.messages.getString("element_temperatur_ist"),
				SwingConstants.LEFT);
		istString.setForeground(Globals.COLOR_FOREGROUND);
		istString.setBackground(Globals.COLOR_BACKGROUND);
		istString.setOpaque(true);
		panel.add(istString, new CellConstraints(1, 2));

		JLabel sollString = new JLabel(
				Globals.messages.getString("element_temperatur_soll"),
				SwingConstants.LEFT);
		sollString.setForeground(Globals.COLOR_FOREGROUND);
		sollString.setBackground(Globals.COLOR_BACKGROUND);
		sollString.setOpaque(true);
		panel.add(sollString, new CellConstraints(1, 3));

		this.istTemp.setForeground(Globals.COLOR_FOREGROUND);
		this.istTemp.setBackground(Globals.COLOR_BACKGROUND);
		this.istTemp.setOpaque(true);

		this.sollTemp.setForeground(Globals.COLOR_FOREGROUND);
		this.sollTemp.setBackground(Globals.COLOR_BACKGROUND);
		this.sollTemp.setOpaque(true);

		panel.add(this.istTemp, new CellConstraints(2, 2));
		panel.add(this.sollTemp, new CellConstraints(2, 3));

		JPanel middlePanel = new JPanel();
		middlePanel.setLayout(new BoxLayout(middlePanel, BoxLayout.Y_AXIS));

		ClassLoader cl = this.getClass().getClassLoader();
		JButton tempUpButton = new JButton(new ImageIcon(cl
				.getResource("de/evbelor/eibdesk/gfx/buttons/temperatur/temp_up_default.png")));
		tempUpButton
				.setRolloverIcon(new ImageIcon(
						cl.getResource("de/evbelor/eibdesk/gfx/buttons/temperatur/temp_up_pressed.png")));
		tempUpButton
				.setPressedIcon(new ImageIcon(
						cl.getResource("de/evbelor/eibdesk/gfx/buttons/temperatur/temp_up_pressed.png")));
		tempUpButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendTelegram(step);
			}
		});

		middlePanel.add(Globals.adoptStyle(tempUpButton, true));

		JButton tempDownButton = new JButton(new ImageIcon(cl
				.getResource("de/evbelor/eibdesk/gfx/buttons/temperatur/temp_down_default.png")));
		tempDownButton.setRolloverIcon(new ImageIcon(cl
				.getResource("de/evbelor/eibdesk/gfx/buttons/temperatur/temp_down_pressed.png")));
		tempDownButton
				.setPressedIcon(new ImageIcon(
						cl.getResource("de/evbelor/eibdesk/gfx/buttons/temperatur/temp_down_pressed.png")));
		tempDownButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendTelegram(-step);
			}
		});

		middlePanel.add(Globals.adoptStyle(tempDownButton, true));

		this.add(middlePanel, new CellConstraints(4, 1));

		// Called last, after both listeners are attached and registered, so values arriving from
		// initialization can reach the labels.
		pbch.initialize(this.ist);
		pbch.initialize(this.soll);
	}

	/**
	 * Starting and nulling under one lock means concurrent callers can never start the same thread
	 * twice; later calls with nothing pending do nothing.
	 */
	public synchronized void executeThread() {
		if (sendTemp != null) {
			sendTemp.start();
			sendTemp = null;
		}
	}

	/**
	 * The target is computed when the thread runs, not when it is built: from 39.8 a +0.5 step
	 * gives 40.3, clamped to 40.0; from 0.2 a -0.5 step gives -0.3, clamped to 0.0.
	 */
	public void sendTelegram(final double newTemp) {
		Thread send = new Thread() {
			@Override
			public void run() {
				bch.sendPacket(BMXPackets.constructTelegram(soll.getSendAddress(),
						BMXPackets.STATUS_2BYTE_EXTERN, EISGenerator
								.eis5ToByte(Math.max(minTemp, Math.min(maxTemp, currentSollTemp + newTemp)))));
			}
		};
		// A second click before the first thread starts replaces it, so only the newest step is
		// sent.
		synchronized (this) {
			this.sendTemp = send;
		}

		// When initializeAll returns false the send happens at once; otherwise it waits for a
		// target update or the two-second fallback below.
		if (!this.bch.initializeAll()) {
			executeThread();
		} else {
			// send after a delay if no status update triggers it first
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(2000);
						executeThread();
					} catch (InterruptedException ex) {
						// Sets the interrupt flag again, because catching InterruptedException
						// clears it; executeThread is then skipped for this delay.
						this.interrupt();
					}
				}
			}.start();
		}
	}

	@Override
	public int getElementType() {
		return ClientTemperatur.ELEMENT_TYPE;
	}

	@Override
	public int getElementVersion() {
		return ClientTemperatur.VERSION;
	}

	/**
	 * Static, so the description can be read without creating an element.
	 */
	public static String getDescription() {
		return Globals.messages.getString("element_Temperatur");
	}

}
