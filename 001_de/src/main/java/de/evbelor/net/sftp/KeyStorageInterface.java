package de.evbelor.net.sftp;

public interface KeyStorageInterface {
	
	/**
	 * initiates the receiving of the keys
	 * @param receivePublic indicates whether the public key is requested.
	 * @param receivePrivate indicates whether the private key is requested.
	 */
	public void init(BMXKeyListener bmxKeyListener, boolean receivePublic, boolean receivePrivate);
	
	public String getUsername();
	public byte[] getPublicKey();
	public byte[] getPrivateKey();
	public boolean publicAvailable();
	public boolean privateAvailable();
	
}
