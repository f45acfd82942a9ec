/*
 * Gives file access to a remote host over SFTP with the JSch library, behind the FileInterface
 * operations: whole-file reads and writes, streamed copies with optional progress, directory
 * creation, listing, removal, renaming and reading or setting owner, group and permissions. The
 * transfer methods wrap their SFTP calls in preTransfer and postTransfer. preTransfer cancels the
 * idle timer and, when session or channel is not connected, builds a new session authenticated
 * with the key pair from the KeyStorageInterface. postTransfer starts a TimeoutThread that closes
 * the session after timeoutSeconds without a further call.
 */
package de.evbelor.net.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;
import com.jcraft.jsch.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NoRouteToHostException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

public class SftpTransfer implements FileInterface {
	private String host = "";
	private String user = "root";
	/**
	 * The initial values of host, user and port are always overwritten by the constructor, the
	 * only way shown to build an instance.
	 */
	private int port = 36;
	private String passphrase;
	private Session session;
	private ChannelSftp sftpChannel;
	private KeyStorageInterface keyStorage;
	/**
	 * Idle time after the last operation before the session is closed; run multiplies it by 1000,
	 * so 60 becomes a 60000 ms sleep.
	 */
	private int timeoutSeconds = 60;
	private static final boolean DEBUG = false;
	/**
	 * Holds at most one pending idle timer; stopTimeout interrupts and clears it, startTimeout
	 * replaces it.
	 */
	private Thread timeoutThread = null;
	// host keys of the evbeLors, like config.xml in the working directory
	private static final String KNOWN_HOSTS = "known_hosts";
	
	/**
	 * constructs an SftpTransfer object for access to an evbeLor
	 * @param host ip or resolvable name for the host
	 * @param port portnumber for ssh services running on the host
	 * @param user username
	 * @param passphrase password or certificate-password
	 * @param keyStorage KeyStorage with the private and public key to use 
	 *                   for authentication
	 */
	public SftpTransfer(String host, int port, String user, String passphrase, KeyStorageInterface  keyStorage){
		this.host = host;
		this.port = port;
		this.user = user;
		this.passphrase = passphrase;
		this.keyStorage=keyStorage;
	}
	
	/**
	 * True only when both objects exist and both report connected; preTransfer treats false as a
	 * reason to build a completely new session.
	 */
	public boolean sessionIsAlive(){
		if(session == null || sftpChannel == null)
			return false;
		return (session.isConnected() && sftpChannel.isConnected());
	}
	
	/**
	 * Synchronized so that a close from the TimeoutThread and a reconnect from a caller going
	 * through this method never run at once. Returns the result of startSession when activating
	 * and always true when deactivating.
	 */
	private synchronized boolean setActive(boolean active){
		if(active)
			return startSession();
		else
			endSession();
		return true;	
	}
	
        /**
         * Throws on any failure so startSession can report it as a false result. The key arrays
         * are cloned, so JSch receives its own copies rather than the arrays held by keyStorage.
         */
        private void createSession() throws JSchException, Exception{
		JSch jsch=new JSch();
		jsch.setKnownHosts(new File(KNOWN_HOSTS).getAbsolutePath());
		
		jsch.addIdentity("SftpTransfer",
				 		 keyStorage.getPrivateKey().clone(),
				 		 keyStorage.getPublicKey().clone(),
				         "passphrase".getBytes());
		// The session object exists from here on but is not connected until connect runs below.
		session = jsch.getSession(user, host, port);
		
		System.out.println("Using ssh component version '"+session.getClientVersion()+"'");
		
		MyUserInfo ui = new MyUserInfo(passphrase);
		session.setUserInfo(ui);
		// Host key check and key authentication happen here; a refused host key or failed login
		// throws JSchException.
		session.connect();
		
		// explicitly set the available ciphers, the ordering is important
		Hashtable<String, String> config = new Hashtable<String, String>();
		config.put("cipher.s2c", "aes128-ctr,aes128-cbc,3des-cbc,blowfish-cbc");
		config.put("cipher.c2s", "aes128-ctr,aes128-cbc,3des-cbc,blowfish-cbc");		
		
		session.setConfig(config);
		// explicit re-key, so the ciphers set after connecting take effect
		session.rekey();
	}
	
	/**
	 * Connects the session and then opens and connects the sftp channel on it. Any exception is
	 * printed and turned into false, which preTransfer passes on; callers then throw
	 * NoRouteToHostException or return false or -1. After a failure sessionIsAlive stays false, so
	 * the next operation tries again.
	 */
	private boolean startSession(){
		try {
			createSession();
			sftpChannel = (ChannelSftp)session.openChannel("sftp");
			sftpChannel.connect();
		}catch (JSchException e) {
			System.err.println(e.getLocalizedMessage());
			return false;
		}catch (Exception e) {
			System.err.println(e.getLocalizedMessage());
			return false;
		}
		return true;
	}

	public void closeConnection(){
		endSession();
	}
	
	/**
	 * The fields are copied and set to null before disconnecting, so sessionIsAlive reports false
	 * at once and later operations reconnect instead of using objects being closed. The timer is
	 * stopped so it cannot fire on an already closed session.
	 */
	private void endSession(){
		Session s=session;
		session=null;
		ChannelSftp ch=sftpChannel;
		sftpChannel=null;
		stopTimeout();
		if(s!=null){
			s.disconnect();
			s=null;
		}
		if(ch!=null){
			ch.disconnect();
		}   
	}
	
	@Override
	public InputStream readFromFile(String path, boolean verbose) throws NoRouteToHostException {
		try{
			if(!preTransfer())
				throw new NoRouteToHostException("Lost connection to evbeLor");
			InputStream in = sftpChannel.get(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int i;
			byte[] buffer = new byte[1024];
			try {
				// Copies in chunks of up to 1024 bytes until read returns -1 at end of file.
				while((i = in.read(buffer, 0, buffer.length)) != -1){
					out.write(buffer, 0, i);
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw new NoRouteToHostException("Lost connection to evbeLor");
			}finally{
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			postTransfer();
			return new ByteArrayInputStream(out.toByteArray());
		}catch (SftpException e) {
			if(verbose){
				// cut away part of the path
				int lastSlash=path.lastIndexOf('/');
				// Keeps only the last path component, e.g. "/etc/app/config.xml" gives
				// "config.xml".
				String fName=((lastSlash>=0) ? path.substring(lastSlash+1) : path);
				System.out.println("File not found: "+fName+" path: "+ path);
			}
		}
		return null;	
	}
	@Override
	public void writeToFile(String path, byte[] fileContent) throws NoRouteToHostException {
	    try{
	    	if(!preTransfer())
	    		throw new NoRouteToHostException("Lost connection to evbeLor");
		    if(path.contains("/"))
		    	mkdirs(path.substring(0, path.lastIndexOf("/")),false);
		    sftpChannel.put(new ByteArrayInputStream(fileContent), path);
		    postTransfer();
	    }catch (SftpException e) {
	    	e.printStackTrace();
	    	throw new NoRouteToHostException("Lost connection to evbeLor");
		}
	}
	@Override
	public boolean copy(String src, OutputStream dest)throws NoRouteToHostException{
		return copy(src,dest, null);
	}
	
	@Override
	public boolean copy(String src, OutputStream dest, final FiProgressMonitor monitor)
																throws NoRouteToHostException{
		boolean ret=false;
		try {
			if(!preTransfer())
	    		throw new NoRouteToHostException("Lost connection to evbeLor");
			if(monitor!=null){
				sftpChannel.get(src, dest, new SftpProgressMonitor() {
							public void init(int op, String src, String dest, long max) {
								if(monitor!=null)
									monitor.init(op, src, dest, max);
							}
							
							public boolean count(long count) {
								return monitor.count(count);
							}
							
							public void end() {
								if(monitor!=null)
									monitor.end();
								
							}
				});	
			}else
				sftpChannel.get(src, dest);	
			postTransfer();
			ret=true;
		} catch (SftpException e) {
			System.out.println("File not found: "+src+" (Using default values)");
		}
		return ret;		
	}
	@Override
	public void mkdirs(String path) throws NoRouteToHostException {
		mkdirs(path, true);
	}
	/**
	 * Walks the path from the root: it changes into each component and, when that fails, creates
	 * it and changes into it. Errors from mkdir are swallowed, so the loop goes on with the next
	 * component. Example: "data/logs" does cd "/", cd "data" (or mkdir then cd), then cd "logs".
	 * The channel's working directory is left at the last component reached, and later relative
	 * paths resolve from there.
	 */
	public void mkdirs(String path, boolean doSessionManagement) throws NoRouteToHostException {
		if(doSessionManagement && !preTransfer())
        		throw new NoRouteToHostException("Lost connection to evbeLor");
		String[] folders = path.split( "/" );
		try {
			sftpChannel.cd( "/" );
		} catch (SftpException e) {
			System.out.println("can't cd  to /");
		}
		for (int i = 0; i < folders.length; i++  ) {
			try {
				sftpChannel.cd(folders[i]);
			} catch (SftpException e) {
				try {
					sftpChannel.mkdir(folders[i]);
					sftpChannel.cd(folders[i]);
				} catch (SftpException e1) {
				}
			}
		}
		if(doSessionManagement)
			postTransfer();		
	}	
	
	@Override
	public boolean copy(InputStream in, String dest) throws NoRouteToHostException {
		return copy(in, dest, null);
	}
	@Override
	public boolean copy(InputStream srcFile, String destPath, final FiProgressMonitor monitor) throws NoRouteToHostException {
		boolean ret=false;
		if(!preTransfer())
    		throw new NoRouteToHostException("Lost connection to evbeLor");
		if(destPath.contains("/"))
			mkdirs(destPath.substring(0, destPath.lastIndexOf("/")),false);
        	try {
			if(monitor!=null){
				sftpChannel.put(srcFile, destPath, new SftpProgressMonitor() {
							public void init(int op, String src, String dest, long max) {
								monitor.init(op, src, dest, max);
							}
							public boolean count(long count) {
								return monitor.count(count);
							}
							public void end() {
								monitor.end();
							}
				});
			}else
				sftpChannel.put(srcFile, destPath);
			ret=true;
        }catch (SftpException e) {
            System.out.println("cant write file: "+ destPath +" ("+e.getMessage() +")");
        }
		postTransfer();
		return ret;
	}

	@Override
	public int getModificationTime(String destPath) throws NoRouteToHostException {
		if(preTransfer()){
			try {
				SftpATTRS attrs = sftpChannel.stat(destPath);
				postTransfer();
				return attrs.getMTime();	
			} catch (SftpException e) {
				postTransfer();
				return -1;
			}
		}else
			throw new NoRouteToHostException("Lost connection to evbeLor");
	}
	
	@Override
	public boolean fileExists(String path) throws NoRouteToHostException {
		if(preTransfer()){
			try {
				boolean exits=sftpChannel.ls(path).size()>0;
				postTransfer();
				return exits;
			} catch (SftpException e) {
				postTransfer();
				return false;
			}
		}else
			throw new NoRouteToHostException("Lost connection to evbeLor");
			
	}

	/**
	 * Depth first: plain files go first, then each subdirectory is emptied and removed. Every
	 * remove and listing call runs its own preTransfer and postTransfer.
	 */
	private void removeFilesInDir(String path)throws NoRouteToHostException{
		String[] files=getFileList(path);
		for(String file : files){
			remove(file);
		}
		String[] dirs=getDirectoryList(path);
		for(String dir : dirs){
			removeFilesInDir(dir);
			remove(dir);
		}	
	}
	
	@Override
	public boolean remove(String srcPath) throws NoRouteToHostException {
		if(preTransfer()){
			try {
				SftpATTRS attrs=sftpChannel.lstat(srcPath);
				if(attrs.isDir()){
					removeFilesInDir(srcPath);
					sftpChannel.rmdir(srcPath);
				}else{
					sftpChannel.rm(srcPath);
				}
				
				postTransfer();
				return true;
			} catch (SftpException e) {
				postTransfer();
				return false;
			}
		}else
			throw new NoRouteToHostException("Lost connection to evbeLor");
			
	}

	
	@Override
	public boolean rename(String fromPath, String toPath, boolean overwrite) throws NoRouteToHostException {
		if(!fileExists(fromPath)){
			System.out.println("skipping non-existant file"+fromPath);
			return false;
		}
		if(fileExists(toPath)){
			if(overwrite){
				System.err.println("removing " + toPath + " to overwrite it");
				remove(toPath);
			}else{
				return false;
			}
		}
		if(preTransfer()){
			if(toPath.contains("/"))
				mkdirs(toPath.substring(0, toPath.lastIndexOf("/")),false);
			try {
				sftpChannel.rename(fromPath, toPath);
				postTransfer();
				return true;
			} catch (SftpException e) {
				e.printStackTrace();
				postTransfer();
				return false;
			}
		}else
			throw new NoRouteToHostException("Lost connection to evbeLor");
	}

	@Override
	public String[] getEntryList(String path) throws NoRouteToHostException {
		ArrayList<String> attrs = new ArrayList<String>();
		if(preTransfer()){
			try {
				SftpATTRS attributes=sftpChannel.lstat(path);
					if(attributes.isDir()){
						if(!(path.endsWith("/")))
							path=path+"/";
						Vector files = sftpChannel.ls(path);
						for(Object obj : files){
							String filename=((ChannelSftp.LsEntry)obj).getFilename();
							if(!(filename.endsWith("."))&&(!(filename.endsWith("..")))){
								attrs.add(path+filename);
							}
						}
					}
			}catch (SftpException e) {
				e.printStackTrace();
			}
			postTransfer();
			return attrs.toArray(new String[attrs.size()]);	
		}else
			throw new NoRouteToHostException("Lost connection to evbeLor");
	}
	
	@Override
	public String[] getFileList(String path) throws NoRouteToHostException {
		ArrayList<String> attrs = new ArrayList<String>();
		if(preTransfer()){
			if(!path.endsWith("/"))
				path=path+"/";
			try {
				Vector files = sftpChannel.ls(path);
				for(Object obj : files){
					SftpATTRS attr=((ChannelSftp.LsEntry)obj).getAttrs();
					if(!attr.isDir()){
						String filename=((ChannelSftp.LsEntry)obj).getFilename();
						attrs.add(path+filename);
					}
				}
			} catch (SftpException e) {
			}
			postTransfer();
			return  attrs.toArray(new String[attrs.size()]);
		}else
			throw new NoRouteToHostException("Lost connection to evbeLor");
	}
	@Override
	public String[] getDirectoryList(String path) throws NoRouteToHostException {
		String[] dirs = new String[0];
		if(preTransfer()){
			try {
				if(!path.endsWith("/"))
					path=path+"/";
				Vector files = sftpChannel.ls(path);
				ArrayList<String> attrs = new ArrayList<String>();
				for(Object obj : files){
					SftpATTRS attr=((ChannelSftp.LsEntry)obj).getAttrs();
					if(attr.isDir()){
						String filename=((ChannelSftp.LsEntry)obj).getFilename();
						if(!(filename.endsWith(".")||(filename.endsWith("..")))){
							attrs.add(path+filename);
						}
					}
				}
				dirs = new String[attrs.size()];
				attrs.toArray(dirs);
			} catch (SftpException e) {
				e.printStackTrace();      
			}
			postTransfer();
			return dirs;	
		}
		else
			throw new NoRouteToHostException("Lost connection to evbeLor");
	}
	
	@Override
	public boolean setGrpAndOwn(String path, int grp, int own, int permissions, int permissionsDir, boolean recursive) {
		if((grp==-1) && (own==-1) && (permissions==-1) &&(permissionsDir==-1))
			return true;
		SftpATTRS attr;
		if(!preTransfer())
			return false;
		try {
			if(grp!=-1)
				sftpChannel.chgrp(grp,path);
			if(own!=-1)
				sftpChannel.chown(own,path);
			attr=sftpChannel.lstat(path);
			if(attr.isDir()){
				if(permissionsDir!=-1)
					sftpChannel.chmod(permissionsDir, path);
			}else{
				if(permissions!=-1)
					sftpChannel.chmod(permissions, path);
			}
			if(recursive && attr.isDir()){
				String[] dirs = getDirectoryList(path);
				for(String dir: dirs){
					setGrpAndOwn(dir, grp, own, permissions, permissionsDir, recursive);
				}
				String[] files = getFileList(path);
				for(String file: files){
					setGrpAndOwn(file, grp, own, permissions, permissionsDir, recursive);
				}
			}
			
		} catch (SftpException e) {
			return false;
		} catch (NoRouteToHostException e) {
			return false;
		} finally {
			postTransfer();
		}
		return true;
		
	}
	
	@Override
	public boolean setGrpAndOwn(String path, int grp, int own, int permissions, boolean recursive) {
		return setGrpAndOwn(path, grp, own, permissions,permissions, recursive);
	}	
 
	
	@Override
	public boolean setMode(String path, int permissions) {
		if(!preTransfer())
			return false;
		try {
			sftpChannel.chmod(permissions, path);
		} catch (SftpException e) {
			e.printStackTrace();
			return false;
		} finally {
			postTransfer();
		}
		return true;
	}
	

	
	@Override
	public int getGrp(String path) {
		SftpATTRS attr;
		if(!preTransfer())
			return -1;
		try {
			attr=sftpChannel.lstat(path);
			return attr.getGId();
		} catch (SftpException e) {
			return -1;
		} finally {
			postTransfer();
		}
	}
	@Override
	public int getPermissions(String path) {
		SftpATTRS attr;
		if(!preTransfer())
			return -1;
		try {
			attr=sftpChannel.lstat(path);
			return attr.getPermissions();
		} catch (SftpException e) {
			return -1;
		} finally {
			postTransfer();
		}
	}
	@Override
	public int getOwn(String path) {
		SftpATTRS attr;
		if(!preTransfer())
			return -1;
		try {
			attr=sftpChannel.lstat(path);
			return attr.getUId();
		} catch (SftpException e) {
			return -1;
		} finally {
			postTransfer();
		}
	}	
	
	/**
	 * The timer is stopped before any work, so it cannot close the session in the middle of an
	 * operation; a reconnect happens only when the session is not alive.
	 */
	private boolean preTransfer(){
		stopTimeout();
		if(!sessionIsAlive()){
			return setActive(true);
		}
		return true;
	}
	
	private void postTransfer(){
		startTimeout();
	}
	
	private void stopTimeout(){
		if(timeoutThread != null && timeoutThread.isAlive()){
			timeoutThread.interrupt();
		}
		timeoutThread = null;
	}
	
	/**
	 * Replacing any earlier timer restarts the countdown from the most recent operation.
	 */
	private void startTimeout(){
		stopTimeout();
		timeoutThread = new TimeoutThread();
		timeoutThread.start();
	}
	
	// closes the session after timeoutSeconds without a transfer
	class TimeoutThread extends Thread {
		/**
		 * An interrupt during sleep throws InterruptedException and ends the thread quietly; the
		 * isInterrupted check also covers an interrupt that arrives just after sleep returns.
		 */
		public void run(){
			try {
				Thread.sleep(timeoutSeconds * 1000);
				if(!isInterrupted()){
					setActive(false);
				}
			} catch (InterruptedException e) {}
		}
	}
	
	/**
	 * Supplies the passphrase for the private key to JSch. getPassword returns null and both
	 * prompt methods return true, so login relies on the key identity. Server messages are shown
	 * in a Swing dialog.
	 */
	public static class MyUserInfo implements UserInfo {
		
		private String passphrase;
		
		public MyUserInfo(String passphrase){
			this.passphrase = passphrase;
		}

		public String getPassword(){ return null; }
		public boolean promptYesNo(String str){
			// a new host's key is taken into known_hosts, a changed host key is refused
			// (no dialog: the editor's upload waits for the connection on the event thread)
			return !str.startsWith("WARNING: REMOTE HOST IDENTIFICATION HAS CHANGED");
		}
		public String getPassphrase(){ return passphrase; }
		public boolean promptPassphrase(String message){ return true; }
		public boolean promptPassword(String message){ return true; }
		public void showMessage(String message){
			JOptionPane.showMessageDialog(null, message);
		}
	}

	/**
	 * Opens or reuses the connection and reports whether it is available. No postTransfer follows,
	 * so this call by itself starts no idle timer.
	 */
	public boolean testConnection() {
		return preTransfer();
	}
	
}
