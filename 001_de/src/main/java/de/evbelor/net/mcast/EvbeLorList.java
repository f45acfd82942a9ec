/*
 * Shows the devices found over multicast in a Swing list, one entry per distinct packet.
 * startListening registers a listener on the MulticastThread. That listener receives beacons on
 * network threads and hands them to the event thread, where serialIndex drops packets whose
 * toString() was seen before. V2 entries start a reachability test whose callback repaints the
 * list. The renderer colors each entry by packet type and reachability state.
 */
package de.evbelor.net.mcast;

import de.evbelor.net.mcast.packets.v1.Beacon;
import de.evbelor.net.mcast.packets.v2.EpDatagram;
import de.evbelor.net.mcast.utils.MCastGlobals;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;

public class EvbeLorList extends JList {


	private MulticastThread mt;
	private DefaultListModel dlm;
	/**
	 * Holds the toString() of every listed packet and is cleared together with dlm.
	 */
	private HashSet<String> serialIndex = new HashSet<String>();
	private Icon iconRescue;

	public EvbeLorList(MulticastThread mt) {
		dlm = new DefaultListModel();
		setModel(dlm);
		this.mt = mt;
		
		try {
			// If the resource cannot be loaded, the stack trace is printed and iconRescue stays
			// null.
			iconRescue = new ImageIcon(getClass().getResource("rescue.png")); 
		} catch(Exception e) {e.printStackTrace();}
		
		setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				//Richtige Einfärbung bei V1
				if (value instanceof Beacon) {
					c.setBackground(new Color(0xFF, 0x94, 0x94));
				}

				//Richtige Einfärbung bei V2
				if (value instanceof EpDatagram) {
					// Reachability values other than the three cases keep the default background.
					switch (((EpDatagram) value).isReachable()) {
						case MCastGlobals.REACHABLE_FALSE:
							c.setBackground(new Color(255, 255, 148));
							break;
						case MCastGlobals.REACHABLE_TRUE:
							c.setBackground(new Color(148, 255, 148));
							break;
						case MCastGlobals.REACHABLE_UNKNOWN:
							c.setBackground(new Color(192, 192, 192));
							break;
					}
					if (c instanceof JLabel && ((EpDatagram) value).isInRescueMode()) {
						((JLabel) c).setIcon(iconRescue);
					}
				}
				return c;
			}
		});
	}
	
	private DatagramListener dl = new DatagramListenerAdapter() {
		@Override
		public void receivedBeacon(final Beacon packet) {
			// Beacons arrive on a network thread, so the model update is posted to the event
			// thread.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					if (!serialIndex.contains(packet.toString())) {
						dlm.addElement(packet);
						serialIndex.add(packet.toString());
					}
				}
			});
		}

		public void receivedBeacon(final EpDatagram packet) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					addDatagramToList(packet);
				}
			});
		}
		
	};
	
	private void addDatagramToList(final EpDatagram packet) {
		if (!serialIndex.contains(packet.toString())) {
			// The test result arrives later; repaint lets the renderer pick up the new
			// reachability color.
			packet.testReachable(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					repaint();
				}
			});
			dlm.addElement(packet);
			revalidate();
			serialIndex.add(packet.toString());
		}
	}

	public void startListening(short scanType) {
		mt.addListener(dl);
		// Registers before sending the discover datagram, so replies to it reach this list.
		mt.sendBytes(EpDatagram.getDiscoverDatagram(scanType).getBytes());
	}

	public void stopListening(boolean clear) {
		mt.removeListener(dl);
		// Without clear, the entries and their keys remain, so devices already seen are not added
		// again after a restart.
		if (clear) {
			dlm.removeAllElements();
			serialIndex.clear();
		}
	}
}
