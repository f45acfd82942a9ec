/*
 * Checked exception that carries only a reason message, passed unchanged to Exception.
 */
package de.evbelor.net.sftp;

public class EvbeLorSftpException extends Exception	{
	public EvbeLorSftpException(String reason)	{
		super(reason);
	}
}
