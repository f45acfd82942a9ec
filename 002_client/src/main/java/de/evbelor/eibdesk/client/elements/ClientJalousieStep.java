package de.evbelor.eibdesk.client.elements;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.knx.address.EIBAddressListener2;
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

/**
 * Creates jalousie up-down step button element.
 * This element sends 2 telegrams to the same step address for incremental up-down jalousie pressing.
 * It gets address and invert for the up-down button.
 *
 * For WW feedback from actor, add the address in addressobject1; a value of 1 disables the buttons.
 */
public class ClientJalousieStep extends ClientElement{

	public static int ELEMENT_TYPE = 3;
	public static int VERSION = 1;

	private EIBAddressObject2 step=null;
	private EIBAddressObject2 ww=null;

	private JButton up;
	private JButton down;

	private boolean invert = false;

	/**
	 * Creates the up down step jalousie element.
	 * @param bch the BMXConnectionHandler for using BMX sending utility
	 * @param props all properties attached to this element
	 */
	public ClientJalousieStep(BMXAutoConnectionHandler bch, HashMap<String, String> props) {
		super(bch,props);

		invert = Boolean.parseBoolean(props.get("invert"));

		step=new EIBAddressObject2(props.get("addressobject0"));

		ww=new EIBAddressObject2(props.get("addressobject1")){

			@Override
			public byte[] getInitializationPackage(){
				if(this.getAddressCount() > 0){
					return BMXPackets.constructTelegram(this.getSendAddress(), new byte[]{0x00,0x00}, new byte[]{0x00});
				}else{
					return null;
				}
			}
		};

		this.ww.addEIBAddressListener2(new EIBAddressListener2() {

			@Override
			public void addressUpdated(EIBAddressObject2 aobject) {
				if(aobject.getLastTelegram().getValue()[0]==1){
					up.setEnabled(false);
					down.setEnabled(false);
				}else{
					up.setEnabled(true);
					down.setEnabled(true);
				}
			}
		});

		if(this.ww.isActive()){
			bch.addAddressObjectAsListener(ww);
		}

		setLayout(new FormLayout("fill:pref:grow, pref", "fill:pref"));
		JLabel l = new JLabel(props.get("description"), JLabel.CENTER);
		l.setForeground(Globals.COLOR_FOREGROUND);
		l.setBackground(Globals.COLOR_BACKGROUND);
		l.setOpaque(true);

		add(l,new CellConstraints(1,1));

		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.Y_AXIS));

		ClassLoader loader = this.getClass().getClassLoader();

		up = new JButton(new ImageIcon(loader.getResource("de/evbelor/eibdesk/gfx/buttons/jalousie/step_up_default.png")));
		up.setRolloverIcon(new ImageIcon(loader.getResource("de/evbelor/eibdesk/gfx/buttons/jalousie/step_up_pressed.png")));
		up.setPressedIcon(new ImageIcon(loader.getResource("de/evbelor/eibdesk/gfx/buttons/jalousie/step_up_pressed.png")));
		up.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				sendTelegram(1);
			}
		});
		btnPanel.add(Globals.adoptStyle(up,true));

		down = new JButton(new ImageIcon(loader.getResource("de/evbelor/eibdesk/gfx/buttons/jalousie/step_down_default.png")));
		down.setRolloverIcon(new ImageIcon(loader.getResource("de/evbelor/eibdesk/gfx/buttons/jalousie/step_down_pressed.png")));
		down.setPressedIcon(new ImageIcon(loader.getResource("de/evbelor/eibdesk/gfx/buttons/jalousie/step_down_pressed.png")));
		down.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				sendTelegram(0);
			}
		});		
		btnPanel.add(Globals.adoptStyle(down,true));

		this.add(btnPanel, new CellConstraints(2,1));
		bch.initialize(ww);
	}
	
	/**
	 * invert at first then send telegram
	 * @param value to be sent to step address
	 */
	public void sendTelegram(int value){
		if(invert){
			value = 1-value;
		}
		this.bch.sendPacket(BMXPackets.constructTelegram(step.getSendAddress(), BMXPackets.STATUS_1BIT_EXTERN_SWITCH, new byte[]{(byte)value}));
	}

	/**
	 * gets a static ELEMENT_TYPE to identify between element types
	 */
	@Override
	public int getElementType(){
		return ELEMENT_TYPE;
	}

	/**
	 * returns a static version of the element
	 */
	@Override
	public int getElementVersion(){
		return VERSION;
	}

	/**
	 * returns a localized description of this element.
	 * @return the Description
	 */
	public static String getDescription(){
		return Globals.messages.getString("element_jalousieStep");
	}
}
