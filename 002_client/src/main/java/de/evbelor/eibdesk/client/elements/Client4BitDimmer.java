/*
 * Turns one label and two buttons into a KNX dimmer control that tells a short press from a long
 * one by time. Pressing a button starts a thread that waits one second and then sends a 4-bit
 * dimming telegram to ao2. Releasing the button, under the element's lock, either interrupts that
 * thread and sends a 1-bit switch telegram to ao1, or sends a 4-bit stop once dimming has begun.
 * The shared dimming flag and thr field carry this state between the press, the delay thread and
 * the release.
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

public class Client4BitDimmer extends ClientElement{
	public static int ELEMENT_TYPE = 5;
	public static int VERSION = 1;

	/**
	 * The same bytes serve as 4-bit dimming commands for ao2 and as 1-bit switch values for ao1:
	 * the up button sends DIMM_DOWN (1) as its switch value, and the down button sends DIMM_STOP
	 * (0).
	 */
	private static final byte DIMM_UP = 0x09;
	private static final byte DIMM_DOWN = 0x01;
	private static final byte DIMM_STOP = 0x00;


	private EIBAddressObject2 ao1 = null;
	private EIBAddressObject2 ao2 = null;
	/**
	 * Set only after a delayed start telegram has been sent, and cleared by stopDimming;
	 * mouseReleased reads it under the element's lock to choose between switching and stopping.
	 */
	private boolean dimming = false;
	/**
	 * Holds the delay thread of the latest press; each press replaces it, and a release interrupts
	 * it only while it is still alive.
	 */
	private Thread thr;

	/**
	 * Creates a 4bit dimmer element
	 */
	public Client4BitDimmer(BMXAutoConnectionHandler bch, HashMap<String, String> props) {
		super(bch,props);

		String addr= props.get("addressobject0");
		if(addr !=null){
			ao1 = new EIBAddressObject2(addr);
		}

		addr = props.get("addressobject1");
		if(addr!=null){
			ao2 = new EIBAddressObject2(addr);
		}

		setLayout(new FormLayout("fill:pref:grow, pref", "fill:pref"));
		JLabel l = new JLabel(props.get("description"), JLabel.CENTER);
		l.setForeground(Globals.COLOR_FOREGROUND);
		l.setBackground(Globals.COLOR_BACKGROUND);
		l.setOpaque(true);

		this.add(l, new CellConstraints(1,1));

		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.Y_AXIS));

		ClassLoader loader = this.getClass().getClassLoader();

		JButton btn = new JButton(new ImageIcon(loader.getResource("de/evbelor/eibdesk/gfx/buttons/dimmer4bit/up_default.png")));
		btn.setRolloverIcon(new ImageIcon(loader.getResource("de/evbelor/eibdesk/gfx/buttons/dimmer4bit/up_pressed.png")));
		btn.setPressedIcon(new ImageIcon(loader.getResource("de/evbelor/eibdesk/gfx/buttons/dimmer4bit/up_pressed.png")));
		btn.setBackground(Globals.COLOR_BACKGROUND);
		btn.addMouseListener(new DimmerSwitchMouseListener(DIMM_UP,DIMM_DOWN));
		btnPanel.add(Globals.adoptStyle(btn,true));

		btn = new JButton(new ImageIcon( loader.getResource("de/evbelor/eibdesk/gfx/buttons/dimmer4bit/down_default.png")));
		btn.setRolloverIcon(new ImageIcon(loader.getResource("de/evbelor/eibdesk/gfx/buttons/dimmer4bit/down_pressed.png")));
		btn.setPressedIcon(new ImageIcon(loader.getResource("de/evbelor/eibdesk/gfx/buttons/dimmer4bit/down_pressed.png")));
		btn.setBackground(Globals.COLOR_BACKGROUND);
		btn.addMouseListener(new DimmerSwitchMouseListener(DIMM_DOWN,DIMM_STOP));
		btnPanel.add(Globals.adoptStyle(btn,true));

		this.add(btnPanel, new CellConstraints(2,1));

	}

	/**
	 * Runs on the delay thread after its wait; being synchronized with mouseReleased, a release
	 * cannot fall between the interrupt check and setting dimming.
	 */
	private synchronized void startDimming(byte value){
		// released meanwhile: the release has switched instead
		if(Thread.interrupted()) return;
		this.bch.sendPacket(BMXPackets.constructTelegram(ao2.getSendAddress(), BMXPackets.STATUS_4BIT_EXTERN_SWITCH, new byte[]{value}));
		dimming = true;
	}

	/**
	 * Called only from mouseReleased inside its synchronized block, so dimming is cleared under
	 * the same lock it is read with.
	 */
	private void stopDimming(){
		this.bch.sendPacket(BMXPackets.constructTelegram(ao2.getSendAddress(), BMXPackets.STATUS_4BIT_EXTERN_SWITCH, new byte[]{DIMM_STOP}));
		dimming = false;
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
		return Globals.messages.getString("element_4bit_dimmer");
	}

	/**
	 * Each button gets one listener, and its single Runnable is wrapped in a fresh Thread on every
	 * press.
	 */
	class DimmerSwitchMouseListener extends MouseAdapter {

		private Runnable dimmThr;
		private byte switchValue;

		public DimmerSwitchMouseListener(byte dimmValue, byte switchValue){
			 this.dimmThr = new DimmThread(dimmValue);
			 this.switchValue = switchValue;
		}

		@Override
		public void mousePressed(MouseEvent e) {
			thr = new Thread(dimmThr);
			thr.start();
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			// a short press switches, a long press has started dimming and now stops it
			synchronized(Client4BitDimmer.this){
				if(!dimming){
					if(thr != null && thr.isAlive()){
						thr.interrupt();
					}
					bch.sendPacket(BMXPackets.constructTelegram(ao1.getSendAddress(), BMXPackets.STATUS_1BIT_EXTERN_SWITCH, new byte[]{switchValue}));
				}else{
					stopDimming();
				}
			}

		}
	}


	class DimmThread implements Runnable{

		private byte dimmValue;

		public DimmThread(byte dimmValue){
			this.dimmValue = dimmValue;
		}

		@Override
		public void run() {
			try {
				// A release within the second interrupts this sleep, and the empty catch ends the
				// thread without sending anything; press at 0 ms and release at 400 ms gives only
				// the switch telegram.
				Thread.sleep(1000);
				startDimming(dimmValue);
			} catch (InterruptedException e) {
			}
		}
	}
}
