/*
 * Builds a one-row panel with a description label and a push button, and sends one fixed one-byte
 * telegram each time the button is released. The target address and the byte value are read from
 * the properties map once in the constructor. They are kept in fields that the button's mouse
 * listener reads on every release, sending through the connection handler held by the base
 * element.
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

/**
 * Creates a simple push button element
 *<br>
 * on release, it sends a 1 byte packet with the action taken from the properties (releaseAction)
 * to the address taken from the properties (releaseAddress)
 */
public class ClientButtonEIS14 extends ClientElement{
	public static int ELEMENT_TYPE = 7;
	public static int VERSION = 1;

	private EIBAddressObject2 releaseAddress=null;
	/**
	 * Only the low 8 bits survive the cast when sent: 255 goes out as 0xFF, 256 as 0x00.
	 */
	private int releaseAction=0;

	public ClientButtonEIS14(BMXAutoConnectionHandler bch, HashMap<String, String> props) {
		super(bch, props);

		releaseAddress = new EIBAddressObject2(props.get("releaseAddress"));
		// A missing or non-numeric releaseAction makes Integer.parseInt throw
		// NumberFormatException, so the element is not built.
		releaseAction = Integer.parseInt(props.get("releaseAction"));

		// Column 1 grows to take spare width for the label, while column 2 keeps the button at its
		// preferred size.
		setLayout(new FormLayout("fill:pref:grow, pref", "fill:pref"));
		JLabel label = new JLabel(props.get("description"), JLabel.CENTER);
		label.setForeground(Globals.COLOR_FOREGROUND);
		label.setBackground(Globals.COLOR_BACKGROUND);
		label.setOpaque(true);

		add(label, new CellConstraints(1, 1));

		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.Y_AXIS));

		ClassLoader loader = this.getClass().getClassLoader();

		JButton btn = new JButton(new ImageIcon(loader.getResource("de/evbelor/eibdesk/gfx/buttons/pushbutton/default.png")));
		btn.setPressedIcon(new ImageIcon(loader.getResource("de/evbelor/eibdesk/gfx/buttons/pushbutton/pressed.png")));
		btn.addMouseListener(new MouseAdapter() {

			// Because this reacts to mouseReleased rather than an action event, the release of any
			// mouse button sends, even without a completed click.
			@Override
			public void mouseReleased(MouseEvent arg0) {
				bch.sendPacket(BMXPackets.constructTelegram(releaseAddress.getSendAddress(), BMXPackets.STATUS_1BYTE_EXTERN,
						new byte[]{(byte)releaseAction}));
			}
		});

		btnPanel.add(Globals.adoptStyle(btn,true));
		add(btnPanel, new CellConstraints(2, 1));
	}

	@Override
	public int getElementType(){
		return ELEMENT_TYPE;
	}

	@Override
	public int getElementVersion(){
		return VERSION;
	}

	public static String getDescription(){
		return Globals.messages.getString("element_button_esi14");
	}
}
