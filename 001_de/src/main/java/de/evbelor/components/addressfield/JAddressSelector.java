/*
 * Wraps a one-line address text field and a button in a horizontal panel for entering an address
 * tied to ESF data and a numeric type. The button builds an ESFAddressObject from the current text
 * and opens a dialog, and the dialog's callback writes the chosen address back into the field.
 * Each route that changes the address (a dialog pick, the field losing focus, or setAddress)
 * derives a description and passes it through setToolTipText. That method stores the description
 * and notifies every registered change listener. When esfData is null no description is derived,
 * so listeners are not notified.
 */
package de.evbelor.components.addressfield;

import de.pelravan.globals.deprecated.eibaddress.IllegalAddressException;
import de.pelravan.globals.esf.ESFAddressObject;
import de.pelravan.globals.esf.ESFData;
import de.evbelor.components.MyTextField;
import de.evbelor.net.sftp.SftpContainer;
import de.evbelor.utils.Tools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JAddressSelector extends JPanel{
	public static int ADDRESSLAYERS = 2;
	
	/**
	 * Public and static, so assigning it changes the button tooltip only for selectors whose
	 * components are created afterwards.
	 */
	public static String string_choose_address="Choose EIB-Address";		

private ArrayList<ChangeListener> changeListeners = new ArrayList<ChangeListener>();
	private MyTextField addressField = new MyTextField(1);

	private String description;
	private JToggleButton addressToggle = new JToggleButton();
	private JButton addressSelect = new JButton();

	/**
	 * Reassigned on each button click, and the inner callback reads it back, so it refers to
	 * whatever getAddressDialog returned last.
	 */
	private JAddressDialog addressDialog;
	private ImageIcon iconToggle, iconTogglePressed;
	
	private ESFData esfData;
	private int type;
	private SftpContainer sftpContainer;

	public JAddressSelector(ESFData esfData, int type, SftpContainer sftpContainer){
		super();
		this.esfData = esfData;
		this.type = type;
		this.sftpContainer = sftpContainer;
		
		createComponents();
	}

	public void createComponents(){

		iconToggle = new ImageIcon(getClass().getResource("btn_toggle.gif"));
		iconTogglePressed = new ImageIcon(getClass().getResource("btn_toggleP.gif"));
		addressToggle.setIcon(iconToggle);
		addressToggle.setToolTipText("");
		addressToggle.setContentAreaFilled(false);
		addressToggle.setMargin(new Insets(0,0,0,0));
		addressToggle.setPreferredSize(new Dimension(iconToggle.getIconWidth(), iconToggle.getIconHeight()));
		addressToggle.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(addressToggle.isSelected()){
						addressToggle.setIcon(iconTogglePressed);
						addressField.setEditable(false);
					}
					else{
						addressToggle.setIcon(iconToggle);
						addressField.setEditable(true);
					}
				}
			});

		
		
		
		
		ImageIcon icon = new ImageIcon(getClass().getResource("btn_esf.gif"));
		addressSelect.setIcon(icon);
		addressSelect.setToolTipText(string_choose_address);
		addressSelect.setContentAreaFilled(false);
		addressSelect.setMargin(new Insets(0,0,0,0));
		addressSelect.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
		addressSelect.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					try{

						// If building the address object or the dialog throws
						// IllegalAddressException, it is caught below and no dialog is shown.
						addressDialog = JAddressDialog.getAddressDialog(
								new ESFAddressObject(esfData, type, addressField.getText()), 
								esfData,
								new ActionListener(){ 
							public void actionPerformed(ActionEvent evt){
								// A null result leaves the field text as it was, and the dialog is
								// hidden either way.
								ESFAddressObject all = addressDialog.getCurrentAddresses();

								if(all!=null){
									addressField.setText(all.getAddressObjectAsString());
									
									if(esfData != null)
										setToolTipText(all.getDescription());
								}

								addressDialog.setVisible(false);
							}
						}
						, sftpContainer);

						addressDialog.setVisible(true);
					}
					catch(IllegalAddressException ex){}


				}

			});
		

		addressField.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					
				}
				
				// Re-derives the description from whatever was typed. Text that is not a valid
				// address leaves the previous tooltip and description in place.
				public void focusLost(FocusEvent e) {
					try{
						if(esfData != null)
							setToolTipText(new ESFAddressObject(esfData, type, addressField.getText()).getDescription());
					}
					catch(IllegalAddressException ex){
						
					}
					
				}
			});

		
		setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
		add(addressField, BorderLayout.CENTER);
		add(addressSelect, BorderLayout.EAST);

	}

	/**
	 * Only affects address objects built later. The current text and description are not
	 * re-evaluated.
	 */
	public void setType(int type) {
		this.type = type;
		
	}
	public void addChangeListener(ChangeListener l){
		changeListeners.add(l);
	}

	public void centerComponent(Component c, Component reference)
	{
		Tools.centerComponent(c, reference);
	}

	/**
	 * Hides or shows only the field and the button, not the panel itself.
	 */
	public void setVisible(boolean v){
		addressField.setVisible(v);
		addressSelect.setVisible(v);
	}

	public void setEnabled(boolean enabled){
		addressField.setEnabled(enabled);
		addressSelect.setEnabled(enabled);
	}

	public void setAddress(String s){
		addressField.setText(s);
		
		try{
			if(esfData != null)
				this.setToolTipText(new ESFAddressObject(esfData, type, s).getDescription());
		}
		catch(IllegalAddressException ex){
			
		}
	}

	public String getAddress(){
		return addressField.getText();
	}
	
	/**
	 * An empty string clears the field tooltip but is still stored as the description. Each
	 * listener receives its own new ChangeEvent with this selector as source.
	 */
	public void setToolTipText(String s){
		if("".equals(s))
			addressField.setToolTipText(null);
		else
			addressField.setToolTipText(s);
		
		description = s;
		
		Iterator<ChangeListener> iter = changeListeners.iterator();
		while (iter.hasNext())
			iter.next().stateChanged(new ChangeEvent(this));

	}
	
	public String getDescription(){
		return description;
	}
}
