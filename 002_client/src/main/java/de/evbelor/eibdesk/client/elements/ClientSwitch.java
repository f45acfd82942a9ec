/*
 * Builds a labelled on/off switch element for one address: the on button sends a telegram with
 * value 0x01 and the off button sends one with 0x00. The constructor takes the address from the
 * data map. It places the description label in the growing left column and stacks both image
 * buttons in the right one. Each click is routed through the connection handler inherited as bch.
 * The type and version getters report the class constants.
 */
package de.evbelor.eibdesk.client.elements;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.evbelor.eibdesk.client.BMXAutoConnectionHandler;
import de.evbelor.eibdesk.utils.Globals;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ClientSwitch extends ClientElement {

	public static int ELEMENT_TYPE = 0;
	public static int VERSION = 1;

	/**
	 * Both buttons send to this one address and differ only in the payload byte.
	 */
	private EIBAddressObject2 ao1;

	public ClientSwitch(BMXAutoConnectionHandler pbch,
			HashMap<String, String> data) {
		super(pbch, data);

		// The address is read from the key addressobject0; a missing key passes null to the
		// address constructor.
		this.ao1 = new EIBAddressObject2(data.get("addressobject0"));

		this.setLayout(new FormLayout("fill:pref:grow, pref", "fill:pref"));

		JLabel descriptionLabel = new JLabel(data.get("description"),
				SwingConstants.CENTER);
		descriptionLabel.setForeground(Globals.COLOR_FOREGROUND);
		descriptionLabel.setBackground(Globals.COLOR_BACKGROUND);
		descriptionLabel.setOpaque(true);
		this.add(descriptionLabel, new CellConstraints(1, 1));

		JPanel panel = new JPanel();
		// Y_AXIS stacks the buttons top to bottom in the order they are added, so on sits above
		// off.
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		ClassLoader cl = this.getClass().getClassLoader();
		JButton onButton = new JButton(new ImageIcon(cl
				.getResource("de/evbelor/eibdesk/gfx/buttons/switch1bit/on_default.png")));
		// Rollover and pressed share one image, so hovering already shows the pressed look.
		onButton.setRolloverIcon(new ImageIcon(cl
				.getResource("de/evbelor/eibdesk/gfx/buttons/switch1bit/on_pressed.png")));
		onButton.setPressedIcon(new ImageIcon(cl
				.getResource("de/evbelor/eibdesk/gfx/buttons/switch1bit/on_pressed.png")));
		// An ActionListener fires once per completed click (press and release over the button) or
		// per keyboard activation, so each click sends one telegram.
		onButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				bch.sendPacket(BMXPackets.constructTelegram(ao1.getSendAddress(),
						BMXPackets.STATUS_1BIT_EXTERN_SWITCH,
						new byte[] { 0x01 }));
			}
		});
		panel.add(Globals.adoptStyle(onButton, true));

		JButton offButton = new JButton(new ImageIcon(cl
				.getResource("de/evbelor/eibdesk/gfx/buttons/switch1bit/off_default.png")));
		offButton.setRolloverIcon(new ImageIcon(cl
				.getResource("de/evbelor/eibdesk/gfx/buttons/switch1bit/off_pressed.png")));
		offButton.setPressedIcon(new ImageIcon(cl
				.getResource("de/evbelor/eibdesk/gfx/buttons/switch1bit/off_pressed.png")));
		offButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Same address and telegram type as the on button; only the payload differs, 0x00
				// instead of 0x01.
				bch.sendPacket(BMXPackets.constructTelegram(ao1.getSendAddress(),
						BMXPackets.STATUS_1BIT_EXTERN_SWITCH,
						new byte[] { 0x00 }));
			}
		});
		panel.add(Globals.adoptStyle(offButton, true));

		this.add(panel, new CellConstraints(2, 1));
	}

	@Override
	public int getElementType() {
		return ClientSwitch.ELEMENT_TYPE;
	}

	@Override
	public int getElementVersion() {
		return ClientSwitch.VERSION;
	}

	/**
	 * Static, so the localized name can be looked up under element_Switch without an instance.
	 */
	public static String getDescription() {
		return Globals.messages.getString("element_Switch");
	}

}
