/*
 * Opens an SFTP connection to a fixed host and port and tells registered listeners once it is up.
 * Each init path builds an SftpTransfer from a key storage and a password or passphrase, tests the
 * connection, stores the outcome in isReady and fires sftpConnectionReady on success. The
 * one-argument init first has the key storage fetch both keys on a new thread. It then polls the
 * volatile isInitiated flag until the key listener sets it, and throws the listener's error
 * message if one was recorded.
 */
package de.evbelor.net.sftp;

import java.util.ArrayList;
import java.util.Iterator;

public class SftpContainer {
	
	private SftpTransfer transfer=null;
	private String host;
	private int sshPort;
	
	/**
	 * Written by the key listener on another thread and read by the waiting init loop, which is
	 * why both are volatile; error stays null on success.
	 */
	private volatile boolean isInitiated;
	private volatile String error;
	
	private boolean isReady = false;
	
	private ArrayList<SftpContainerListener> listener = new ArrayList<SftpContainerListener>();

	private KeyStorageInterface keyStorage;
	
	
	public SftpContainer(String host, int sshPort, KeyStorageInterface keyStorage) {
		this.host = host;
		this.sshPort = sshPort;
		this.keyStorage = keyStorage;
	}
	
	
	public void addSftpContainerListener(SftpContainerListener listener)	{
		this.listener.add(listener);
	}
	public void removeSftpContainerListener(SftpContainerListener listener)	{
		this.listener.remove(listener);
	}
	
	private void fireSftpContainerReady()	{
		Iterator<SftpContainerListener> it = this.listener.iterator();
		while(it.hasNext())	{
			it.next().sftpConnectionReady();
		}
	}
	
	
	/**
	 * init method, initiates the SFTP connection.
	 * @param password
	 * @param keyStorage
	 * @throws EvbeLorSftpException 
	 */
	public void init(final String password, KeyStorageInterface keyStorage) throws EvbeLorSftpException {
		 this.isReady = createFileInterface(password, keyStorage);
		 if(!this.isReady)	{
			 System.out.println("failed connecting ssh");
			 throw new EvbeLorSftpException("Unable to establish secure connection to evbeLor. Maybe the given password is wrong or the SSH port ("+this.sshPort+") is blocked?");
		 }
		 fireSftpContainerReady();
	}
	
	
	/**
	 * Requests the keys from the key storage and waits until the SFTP connection is initiated.
	 */
	public void init(final String passphrase) throws EvbeLorSftpException	{
		// Reset before each request so a flag or error left by an earlier call neither ends the
		// wait early nor raises a stale exception.
		this.isInitiated = false;
		this.error = null;
		
		final BMXKeyListener listener = new BMXKeyListener() {
			
			@Override
			public void publicKeyReceived(boolean success, String reason) {
				
			}
			
			@Override
			public void privateKeyReceived(boolean success, String reason) {
			}
			
			@Override
			public void keyRequestingFailed(String reason) {
				System.out.println("keyRequestingFailed("+reason+")");
				
				error = "Unable to establish a connection to evbeLor.("+reason+")";
				isInitiated = true;
			}

			@Override
			public void finishedReceivingKeys(boolean privateKeyAvailable, boolean publicKeyAvailable, KeyStorageInterface keyStorage) {
				// The connection is tried only when both keys arrived; if either is missing, the
				// "No key" error is recorded instead.
				if(privateKeyAvailable && publicKeyAvailable) {
					 isReady = createFileInterface(passphrase, keyStorage);
					 if(!isReady)	{
						 System.out.println("failed connecting ssh");
						 error = "Unable to establish secure connection to evbeLor. Maybe the given password is wrong or the SSH port ("+sshPort+") is blocked?";
					 } else {
					 	fireSftpContainerReady();
					 }
				} else {
					error = "Unable to establish a connection to evbeLor.(No key in evbeLor)";
				}
				 
				 // Set last, after error and isReady, so the waiting loop sees the final outcome
				 // once it stops.
				 isInitiated = true;
			}
			
		};
		
		new Thread()	{
			public void run()	{
				keyStorage.init(listener, true, true);
			}
		}.start();
		
		// Checks every 200 ms and ends only when keyRequestingFailed or finishedReceivingKeys sets
		// the flag; interrupts are swallowed and the loop keeps waiting.
		while(!isInitiated)	{
			try{Thread.sleep(200);}catch(InterruptedException e){}
		}
		
		if(error != null) {
			throw new EvbeLorSftpException(error);
		}
	}
	
	
	public boolean isReady() {
		return this.isReady;
	}
	
	
	
	private boolean createFileInterface(String password, KeyStorageInterface keyStorage) {
		
		// The username comes from the key storage; with KeyStorageBMX, uid 301 gives "bt1".
		this.transfer = new SftpTransfer(this.host, this.sshPort, keyStorage.getUsername(), password, keyStorage);
		
		// try to connect
		boolean connected = transfer.testConnection();

		if(!connected) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Null until an init call has created a transfer.
	 */
	public FileInterface getFileInterface() {
		return this.transfer;
	}
}
