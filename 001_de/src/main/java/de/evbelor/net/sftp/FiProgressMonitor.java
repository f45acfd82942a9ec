/*
 * Declares three abstract hooks: init takes an operation code, source, destination and maximum,
 * count takes a long and returns a boolean, and end takes nothing.
 */
package de.evbelor.net.sftp;

public abstract class FiProgressMonitor {
	
	public abstract void init(int op, String src, String dest, long max);
	public abstract boolean count(long count);
	public abstract void end();
	
}
