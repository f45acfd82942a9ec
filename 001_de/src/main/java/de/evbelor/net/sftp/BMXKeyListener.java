/*
 * Callbacks for a key request: one for failure, one per public or private key result, then a
 * summary carrying the key storage.
 */
package de.evbelor.net.sftp;

public interface BMXKeyListener {
	public void keyRequestingFailed(String reason);
	public void publicKeyReceived(boolean success, String reason);
	public void privateKeyReceived(boolean success, String reason);
	public void finishedReceivingKeys(boolean privateKeyAvailable, boolean publicKeyAvailable, KeyStorageInterface keyStorage);
}
