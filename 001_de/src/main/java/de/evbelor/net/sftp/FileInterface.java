/*
 * Declares one contract for file access: existence checks, reading, copying, writing, directory
 * creation, removal, renaming, listing, and group, owner and mode handling, with connection
 * testing and closing alongside. Path operations declare NoRouteToHostException, whereas the
 * connection and ownership methods declare no checked exception.
 */
package de.evbelor.net.sftp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.NoRouteToHostException;

public interface FileInterface {
	public boolean fileExists(String path) throws NoRouteToHostException;
	public boolean testConnection();
	public void closeConnection();
	public boolean sessionIsAlive();
	public InputStream readFromFile(String filePath, boolean check) throws NoRouteToHostException;
	
	/**
	 * Four copy overloads run from a path to an OutputStream or from an InputStream to a path,
	 * each with or without a FiProgressMonitor, and all return a boolean.
	 */
	public boolean copy(String filePath, OutputStream os) throws NoRouteToHostException;
	public boolean copy(String filePath, OutputStream os, FiProgressMonitor monitor) throws NoRouteToHostException;
	public boolean copy(InputStream is, String filePath) throws NoRouteToHostException;
	public boolean copy(InputStream is, String filePath, FiProgressMonitor monitor) throws NoRouteToHostException;
	
	public void writeToFile(String filePath, byte[] content) throws NoRouteToHostException;
	public void mkdirs (String filePath) throws NoRouteToHostException;
	public boolean remove (String filePath) throws NoRouteToHostException;
	public boolean rename (String filePathOld, String filePathNew, boolean replaceFile) throws NoRouteToHostException;
	/**
	 * getEntryList, getFileList and getDirectoryList share one shape: a path in, a String array
	 * out.
	 */
	public String[] getEntryList(String filePath) throws NoRouteToHostException;
	public String[] getFileList(String filePath) throws NoRouteToHostException;
	public String[] getDirectoryList(String filePath) throws NoRouteToHostException;
	public int getModificationTime(String fileName) throws NoRouteToHostException;
	
	/**
	 * The second overload adds an origperm int beside the target permissions; both take a report
	 * flag.
	 */
	public boolean setGrpAndOwn(String filename, int grp, int own, int permissions, boolean report);
	public boolean setGrpAndOwn(String filename, int grp, int own, int permissions, int origperm, boolean report);
	public boolean setMode(String filename, int mode);
	public int getGrp(String sourceFile);
	public int getOwn(String sourceFile);
	public int getPermissions(String sourceFile);
}
