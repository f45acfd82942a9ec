/*
 * Uploads a byte array to a device picked in a Swing dialog. doUpload starts a multicast thread
 * and a list fed by it, so devices found on the LAN appear in the dialog, and choosing one fills
 * the host and HTTP port fields. showDialog builds a HostInformation from the fields and passes it
 * to performUploadV3. That method logs in as system user through the host's base URL, then opens
 * an SFTP container whose key storage works over a BMX connection, and copies the bytes to a fixed
 * remote path. Discovery is shut down after the dialog returns, whatever the outcome.
 */
package de.evbelor.eibdesk.editor;

import de.evbelor.eibdesk.utils.Globals;
import de.evbelor.login.SecurityAdapter;
import de.evbelor.login.model.EpSystemUser;
import de.evbelor.net.HostInformation;
import de.evbelor.net.bmx.BMXConnection;
import de.evbelor.net.mcast.EvbeLorList;
import de.evbelor.net.mcast.MulticastThread;
import de.evbelor.net.mcast.packets.v2.EpDatagram;
import de.evbelor.net.mcast.packets.v2.EpDatagramBody;
import de.evbelor.net.sftp.EvbeLorSftpException;
import de.evbelor.net.sftp.KeyStorageBMX;
import de.evbelor.net.sftp.SftpContainer;

import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.NoRouteToHostException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EibDeskUpload {
	
	/**
	 * dialog owner frame
	 */
	private Frame owner;
	/**
	 * multicast thread which queries the lan
	 */
	private MulticastThread mct;
	/**
	 * list for connections
	 */
	private EvbeLorList list;
	/**
	 * connection host input
	 */
	private JTextField inputHost;
	/**
	 * connection http-port spinner
	 */
	private JSpinner inputHttpPort;
	/**
	 * a username used for upload
	 */
	private JTextField inputAdminUser;
	/**
	 * a password for upload
	 */
	private JPasswordField inputAdminPass;
	
	public EibDeskUpload( Frame owner )
	{
		this.owner = owner;
	}
	
	public boolean doUpload( byte[] description )
	{
		// The thread is started before the list is built on it and before startListening is
		// called, so the list has a running source of datagrams; the same short value 64 is passed
		// to startListening below.
		mct = new MulticastThread( MulticastThread.DEFAULT_GROUP_ADDRESS, MulticastThread.DEFAULT_PORT, (short)64, true );
		mct.start();
		list = new EvbeLorList( mct );
		list.addListSelectionListener( new ListSelectionListener(){

			public void valueChanged(ListSelectionEvent e) {
				
				if ( list.getSelectedValue() instanceof EpDatagram )
				{
					EpDatagram dg = (EpDatagram) list.getSelectedValue();
					EpDatagramBody body = dg.getBody();
					
					inputHost.setText( dg.getHeader().getInetAddress( "hIP" ).getHostAddress() );
					// The port arrives as a signed short; masking with 0xffff gives its unsigned
					// int value, so a stored -25536 becomes 40000 and stays inside the spinner's 1
					// to 65535 range.
					inputHttpPort.setValue( body.getPropertyShort( "bPortHttp" ) & 0xffff );
				}
			}
			
		});
		list.startListening((short)64);
		
		inputHost = new JTextField();
		inputHttpPort = new JSpinner( new SpinnerNumberModel( 80, 1, 65535, 1 ) );
		inputAdminUser = new JTextField();
		inputAdminPass = new JPasswordField();
		
		// showDialog blocks until the dialog closes, and its result covers the whole upload,
		// including any retries after a refused login.
		boolean uploaded = showDialog( description );
		// Discovery is stopped and the thread interrupted on every path, success or not, before
		// the result is reported.
		list.stopListening( true );
		mct.interrupt();
		
		if ( uploaded )
		{
			JOptionPane.showMessageDialog( owner, Globals.messages.getString( "editor_upload_successful") );
			return true;
		}
		
		return false;
		
	}
	
	private boolean showDialog( byte[] description )
	{
		Object[] elems = {
				new JLabel( "Choose evbeLor" ),
				new JScrollPane( list ),
				new JLabel( "evbeLor" ),
				inputHost,
				new JLabel( "HTTP Port" ),
				inputHttpPort,
				new JLabel( "Administrative User" ),
				inputAdminUser,
				new JLabel( "Password" ),
				inputAdminPass
		};
		
		// Only OK leads to an upload; cancelling or closing the dialog returns false.
		if ( JOptionPane.showConfirmDialog( owner, elems, "eibDesk", JOptionPane.OK_CANCEL_OPTION ) == JOptionPane.OK_OPTION )
		{
			try {
				// The cast holds because a SpinnerNumberModel built from int values yields Integer
				// values. The IOException caught below can only come from the HostInformation
				// constructor, since performUploadV3 declares no checked exception.
				return performUploadV3( new HostInformation( inputHost.getText(), (Integer)(inputHttpPort.getValue()) ), inputAdminUser.getText(), new String( inputAdminPass.getPassword() ), description );
			} catch (IOException e) {
				JOptionPane.showMessageDialog( owner, Globals.messages.getString( "editor_upload_error" ) + " (" + e.getMessage() + ")");
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * logs in as system user and copies the data to the evbeLor via sftp
	 * 
	 * @param host target evbeLor
	 * @param adminUser administrative user
	 * @param pass password of the administrative user
	 * @param description data to upload
	 * @return true if the upload succeeded
	 */
	private boolean performUploadV3( HostInformation host, String adminUser, String pass, byte[] description )
	{
		SecurityAdapter sa = new SecurityAdapter( host.getBaseURL(), 1 );
		EpSystemUser epUser = null;
		
		try {
			epUser = sa.doSystemLogin( adminUser, pass.toCharArray() );
		} catch (IOException e1) {
			JOptionPane.showMessageDialog( owner, Globals.messages.getString( "editor_upload_no_login_available" ));
			return false;
		}
		
		// A null user means the login was refused; the same dialog, still holding the entered
		// values, is shown again and its result is returned, so each further refusal nests another
		// call.
		if ( epUser == null )
		{
			JOptionPane.showMessageDialog( owner, Globals.messages.getString( "editor_upload_no_access" ));
			return showDialog( description );
		}
		
		// The BMX connection carries the system user's login ID, and the key storage built on it
		// supplies the key the SFTP container authenticates with.
		BMXConnection bmx = new BMXConnection( host.getHost().getHostAddress(), host.getBmxTcpPort(), "eibDesk", 1, epUser.getLoginId() );
		KeyStorageBMX k = new KeyStorageBMX( bmx, KeyStorageBMX.UID_BT1 );
		SftpContainer sc = new SftpContainer( host.getHost().getHostAddress(), host.getSshPort(), k );
		
		try {
			sc.init( "<SFTP_KEY_SECRET>" );
			
	        ByteArrayInputStream bais = new ByteArrayInputStream( description );
			
	        // The whole byte array is written to one fixed path on the device.
	        sc.getFileInterface().copy( bais, "/home/bt1/htdocs/visu/eibDesk.xml.zip" );
			return true;
			
		} catch (EvbeLorSftpException e) {
			JOptionPane.showMessageDialog( owner, Globals.messages.getString( "editor_upload_error" ) + " (" + e.getMessage() + ")");
			e.printStackTrace();
			
		} catch (NoRouteToHostException e) {
			JOptionPane.showMessageDialog( owner, Globals.messages.getString( "editor_upload_error" ) + " (" + e.getMessage() + ")");
			e.printStackTrace();
		}	

		
		// Reached only after an SFTP or routing failure has been reported; other runtime
		// exceptions propagate to the caller.
		return false;
	}
}
