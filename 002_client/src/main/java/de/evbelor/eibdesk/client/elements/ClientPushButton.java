/*
 * Builds a labelled push-button element that sends one telegram when the mouse goes down on its
 * button and another when it comes up, each to its own address with its own one-byte value. The
 * constructor reads both addresses and both values from the data map. It lays out a description
 * label beside a single image button and wires mouse events to the connection handler inherited as
 * bch. The type and version getters report the class constants.
 */
package de.evbelor.eibdesk.client.elements;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.evbelor.eibdesk.client.BMXAutoConnectionHandler;
import de.evbelor.eibdesk.utils.Globals;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ClientPushButton extends ClientElement {

	public static int ELEMENT_TYPE = 6;
	public static int VERSION = 1;

	/**
	 * Press and release have separate address objects, so the two telegrams can reach different
	 * destinations.
	 */
	private EIBAddressObject2 pressAddress;
	private EIBAddressObject2 releaseAddress;
	private byte pressAction;
	private byte releaseAction;

	public ClientPushButton(BMXAutoConnectionHandler pbch,
			HashMap<String, String> data) {
		super(pbch, data);

		pressAddress = new EIBAddressObject2(data.get("pressAddress"));
		releaseAddress = new EIBAddressObject2(data.get("releaseAddress"));
		// Byte.parseByte throws NumberFormatException if a key is missing (null) or holds text
		// outside -128..127, so the element cannot be built from incomplete data.
		pressAction = Byte.parseByte(data.get("pressAction"));
		releaseAction = Byte.parseByte(data.get("releaseAction"));

		// Two columns and one row: the label column grows to take spare width, while the button
		// column keeps its preferred size.
		this.setLayout(new FormLayout("fill:pref:grow, pref", "fill:pref"));

		JLabel descriptionLabel = new JLabel(data.get("description"),
				SwingConstants.CENTER);
		descriptionLabel.setForeground(Globals.COLOR_FOREGROUND);
		descriptionLabel.setBackground(Globals.COLOR_BACKGROUND);
		descriptionLabel.setOpaque(true);
		this.add(descriptionLabel, new CellConstraints(1, 1));

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		ClassLoader cl = this.getClass().getClassLoader();
		JButton defaultButton = new JButton(new ImageIcon(cl
				.getResource("de/evbelor/eibdesk/gfx/buttons/pushbutton/default.png")));
		defaultButton.setPressedIcon(new ImageIcon(cl
				.getResource("de/evbelor/eibdesk/gfx/buttons/pushbutton/pressed.png")));
		// A MouseAdapter is used rather than an ActionListener so that both edges of a click
		// produce a telegram; an action would fire only once, after release. Press and release
		// events arrive for any mouse button.
		defaultButton.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent event) {
				bch.sendPacket(BMXPackets.constructTelegram(pressAddress.getSendAddress(),
						BMXPackets.STATUS_1BIT_EXTERN_SWITCH,
						new byte[] { pressAction }));
			}

			@Override
			public void mouseReleased(MouseEvent event) {
				bch.sendPacket(BMXPackets.constructTelegram(releaseAddress.getSendAddress(),
						BMXPackets.STATUS_1BIT_EXTERN_SWITCH,
						new byte[] { releaseAction }));
			}

		});

		panel.add(Globals.adoptStyle(defaultButton, true));

		this.add(panel, new CellConstraints(2, 1));
	}

	@Override
	public int getElementType() {
		return ClientPushButton.ELEMENT_TYPE;
	}

	@Override
	public int getElementVersion() {
		return ClientPushButton.VERSION;
	}

	/**
	 * Static, so a caller can show the element's localized name from the messages bundle without
	 * building an instance.
	 */
	public static String getDescription() {
		return Globals.messages.getString("element_pushbutton");
	}

}
