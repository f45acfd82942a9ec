/*
 * Two argument-free callbacks announcing a connection became ready or unready.
 */
package de.evbelor.net.sftp;

public interface SftpContainerListener {
	public void sftpConnectionReady();
	public void sftpConnectionUnready();
}
