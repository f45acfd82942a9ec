/*
 * Shows status messages in a non-modal, always-on-top window with a scrolling text area. Each call
 * to append prints the message to standard output and queues it onto the Swing event thread, so
 * any thread can log.
 */
package de.evbelor.components.log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class JStatusLogDialog extends JDialog {
	private JTextArea performStatus;

	public JStatusLogDialog (Component caller){
		// Uses the shared root frame as owner rather than the caller, which only sets placement.
		super(JOptionPane.getRootFrame(), false);
		
		Container c = getContentPane();
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createTitledBorder("Status"));
		c.setLayout(new BorderLayout());
		c.add(panel, BorderLayout.CENTER);
		
		performStatus = new JTextArea();
		
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(performStatus), BorderLayout.CENTER);
		
		setSize(350,250);
		setLocationRelativeTo(caller);
		setAlwaysOnTop(true);
	}
	
	public void append(final String message){
		System.out.println(message);
		// Swing components must be updated on the event thread, and queued runnables run in order.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				performStatus.append(message+"\n");
			}
		});
	}
}
