/*
 * Builds a panel with a description label above a 0 to 100 slider and keeps it in step with one
 * group address. The address object made from addressobject0 is registered with the connection
 * handler only when active, and its listener moves the slider to each incoming EIS6 value.
 * Releasing the mouse on the slider sends the current position back as an EIS6 byte. The
 * constructor ends by asking the handler to initialize the address.
 */
package de.evbelor.eibdesk.client.elements;

import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.knx.address.EIBAddressListener2;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.evbelor.eibdesk.client.BMXAutoConnectionHandler;
import de.evbelor.eibdesk.utils.Globals;
import de.evbelor.net.bmx.eis.EISGenerator;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JSlider;

/**
 * Creates a dimmer slider element
 *<br>
 * on release of the slider, it sends the slider value as EIS6 to the address taken from the properties.
 * value updates from that address are shown on the slider.
 */
public class ClientDimmer extends ClientElement{
	public static int ELEMENT_TYPE = 4;
	public static int VERSION = 1;

	private EIBAddressObject2 ao1=null;
	private JSlider slider;

	public ClientDimmer(BMXAutoConnectionHandler bch, HashMap<String, String> props) {
		super(bch,props);

		this.ao1 = new EIBAddressObject2(props.get("addressobject0")){
			
			/**
			 * sends an initialization telegram for the send address
			 * 
			 * we'll send nothing when no address is set!
			 */
			@Override
			public byte[] getInitializationPackage(){
				if(this.getAddressCount() > 0){
					return BMXPackets.constructTelegram(this.getSendAddress(), new byte[]{0x00,0x00}, new byte[]{0x00});
				}else{
					return null;
				}
			}
		};
		this.ao1.addEIBAddressListener2(new EIBAddressListener2() {
			
			@Override
			public void addressUpdated(EIBAddressObject2 aobject) {
				// setValue fires no mouse event, so an incoming update never reaches the release
				// listener and is not sent back out.
				slider.setValue(EISGenerator.byteToEis6(aobject.getLastTelegram().getValue()));
			}
		});
		
		if(this.ao1.isActive()){
			bch.addAddressObjectAsListener(this.ao1);
		}
		
		
		setLayout(new BorderLayout());
		JLabel l = new JLabel(props.get("description"), JLabel.CENTER);
		l.setForeground(Globals.COLOR_FOREGROUND);		
		l.setBackground(Globals.COLOR_BACKGROUND);
		l.setOpaque(true);

		add(l,BorderLayout.CENTER);

		
		// The range is 0 to 100 and starts at 0; with major ticks every 20, the labels read 0, 20,
		// 40, 60, 80 and 100.
		slider = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
		slider.setMajorTickSpacing(20);
		slider.setPaintTicks(true);
		slider.setPaintLabels(true);
		slider.setForeground(Globals.COLOR_FOREGROUND);
		slider.setBackground(Globals.COLOR_BACKGROUND);
		slider.setOpaque(true);

		add(slider, BorderLayout.SOUTH);

		slider.addMouseListener(new MouseListener() {

			// Only the release sends, so a drag emits a single telegram with the final position
			// rather than one per step.
			@Override
			public void mouseReleased(MouseEvent arg0) {
				bch.sendPacket(BMXPackets.constructTelegram(ao1.getSendAddress(), BMXPackets.STATUS_1BYTE_EXTERN,
						EISGenerator.eis6ToByte(slider.getValue(),true)));
			}

			@Override
			public void mousePressed(MouseEvent arg0) {
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
			}

			@Override
			public void mouseClicked(MouseEvent arg0) {
			}
		});

		// Runs last, after the slider field is assigned, because the listener registered above
		// writes to the slider on any update that follows.
		this.bch.initialize(this.ao1);
	}

	@Override
	public int getElementType() {
		return ELEMENT_TYPE;
	}

	@Override
	public int getElementVersion() {
		return VERSION;
	}

	public static String getDescription(){
		return Globals.messages.getString("element_dimmer");
	}
}
