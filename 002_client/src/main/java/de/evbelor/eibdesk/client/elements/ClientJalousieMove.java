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
 * Creates up-stop-down jalousie button element.
 * This element consists of 3 different telegrams.
 * It gets address and invert for the up-down button (addressobject0).
 * The middle button sends to the stop address (addressobject2).<br>
 *<br>
 * For WW feedback from actor, add the address in addressobject1; a value of 1 disables the buttons.
 */
public class ClientJalousieMove extends ClientElement{

	public static int ELEMENT_TYPE = 2;
	public static int VERSION = 1;

	private EIBAddressObject2 move=null;
	private EIBAddressObject2 stop=null;
	private EIBAddressObject2 ww=null;

	private JButton upBtn;
	private JButton stopBtn;
	private JButton downBtn;

	private boolean invert = false;

	/**
	 * Creates the up down stop jalousie element.
	 * @param bch the BMXConnectionHandler for using BMX sending utility
	 * @param props all properties attached to this element
	 */
	public ClientJalousieMove(BMXAutoConnectionHandler bch, HashMap<String, String> props) {
		super(bch,props);

		invert = Boolean.parseBoolean(props.get("invert"));

		move=new EIBAddressObject2(props.get("addressobject0"));
		stop=new EIBAddressObject2(props.get("addressobject2"));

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
					upBtn.setEnabled(false);
					stopBtn.setEnabled(false);
					downBtn.setEnabled(false);
				}else{
					upBtn.setEnabled(true);
					stopBtn.setEnabled(true);
					downBtn.setEnabled(true);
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

		upBtn = new JButton(new ImageIcon(loader.getResource("de/evbelor/eibdesk/gfx/buttons/jalousie/move_up_default.png")));
		upBtn.setRolloverIcon(new ImageIcon(loader.getResource("de/evbelor/eibdesk/gfx/buttons/jalousie/move_up_pressed.png")));
		upBtn.setPressedIcon(new ImageIcon(loader.getResource("de/evbelor/eibdesk/gfx/buttons/jalousie/move_up_pressed.png")));
		upBtn.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				sendTelegram(move.getSendAddress(), 1);
			}
		});
		btnPanel.add(Globals.adoptStyle(upBtn,true));

		stopBtn = new JButton(new ImageIcon(loader.getResource("de/evbelor/eibdesk/gfx/buttons/jalousie/move_stop_default.png")));
		stopBtn.setRolloverIcon(new ImageIcon(loader.getResource("de/evbelor/eibdesk/gfx/buttons/jalousie/move_stop_pressed.png")));
		stopBtn.setPressedIcon(new ImageIcon(loader.getResource("de/evbelor/eibdesk/gfx/buttons/jalousie/move_stop_pressed.png")));
		stopBtn.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				sendTelegram(stop.getSendAddress(), 1);
			}
		});		
		btnPanel.add(Globals.adoptStyle(stopBtn,true));

		downBtn = new JButton(new ImageIcon(loader.getResource("de/evbelor/eibdesk/gfx/buttons/jalousie/move_down_default.png")));
		downBtn.setRolloverIcon(new ImageIcon(loader.getResource("de/evbelor/eibdesk/gfx/buttons/jalousie/move_down_pressed.png")));
		downBtn.setPressedIcon(new ImageIcon(loader.getResource("de/evbelor/eibdesk/gfx/buttons/jalousie/move_down_pressed.png")));
		downBtn.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				sendTelegram(move.getSendAddress(), 0);
			}
		});
		btnPanel.add(Globals.adoptStyle(downBtn,true));

		this.add(btnPanel, new CellConstraints(2,1));
		bch.initialize(ww);
	}
	
	/**
	 * applies invert and sends a 1 bit telegram
	 * @param address the address to send to
	 * @param value the value to send, 0 or 1
	 */
	public void sendTelegram(int address, int value){
		if(invert){
			value = 1-value;
		}
		this.bch.sendPacket(BMXPackets.constructTelegram(address, BMXPackets.STATUS_1BIT_EXTERN_SWITCH, new byte[]{(byte)value}));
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
		return Globals.messages.getString("element_jalousieMove");
	}
}
