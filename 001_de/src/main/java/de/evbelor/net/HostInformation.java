/*
 * Queries a device over HTTP when constructed: it resolves the host, parses a config resource from
 * one path or, if that is not found, from a second, then reads the serial number, firmware
 * version, name and a status line from separate plain-text paths into inherited fields. Each of
 * those later reads fails on its own with a printed stack trace and leaves its field unset by this
 * code. getBaseURL and getURL build URLs from the resolved address and stored port, and a static
 * helper packs version strings into ordered ints.
 */
package de.evbelor.net;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * info about an evbelor host, loaded via http
 * 
 * 
 */
public class HostInformation extends BasicHostInformation{
	
	public static final String PATH_SERVLET_SECURITYMANAGER = "/webif/SecurityModule";
        public static final String PATH_SERVLET_UPNP_CONFIG = "/web.upnp/config.jsp";
	
	/**
	 * host infos
	 * @param hostname
	 * @param port
	 * @throws IOException
	 */
	public HostInformation(String hostname, int port) throws IOException{
       
		// The boolean result is ignored, so an object is still built when neither config path
		// could be read.
		loadPorts(hostname, port);
	}
	
 
	
	private boolean loadPorts(String hostname, int port) throws IOException{

		try {
			address = InetAddress.getByName(hostname);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		
		// The fetch URLs below pass the raw port, and URL treats -1 as the http default of 80, so
		// they agree with http_port.
		http_port = (port == -1)? 80: port;
		URL url;
		try {
			//try to fetch web-based info
			url = new URL("http", hostname, port, "/yabusrc");
			InputStream in = url.openConnection().getInputStream();
			this.parseYabusrc(in);
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Only FileNotFoundException triggers this fallback; any other IOException from the
			// first fetch leaves the constructor.
			try {
				url = new URL("http",hostname, port, "/bxdrc");
				System.out.println("reading " + url);
				InputStream in = url.openConnection().getInputStream();
				this.parseYabusrc(in);
				in.close();
			} catch (FileNotFoundException ee) {
				ee.printStackTrace();
				// Returning here skips the serial, version, name and status reads.
				return false;
			} catch (IOException ee) {
				ee.printStackTrace();
				return false;
			}
		}
		
		try {
			url = new URL("http",hostname, port, "/tmp/sernr");
			BufferedReader reader = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream()));
			// Only the first line is kept; an empty body gives null.
			sernr  = reader.readLine();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			url = new URL("http",hostname, port, "/fw_version");
			BufferedReader reader = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream()));
			fwVersion  = reader.readLine();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		try {
			url = new URL("http",hostname, port, "/name");
			BufferedReader reader = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream()));
			epName  = reader.readLine();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		
		try {
			url = new URL("http",hostname, port, "/enocean_status");
			BufferedReader reader = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream()));
			String line = reader.readLine();
			reader.close();
			this.parseEnoceanStatus(line);
		} catch (IOException e) {
			e.printStackTrace();
		}	
		return true;
	}

	public URL getBaseURL(){
		URL url = null;
		
		try {
			url = new URL("http", address.getHostAddress(), http_port, "/");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return url;
	}
	
	public URL getURL(String path){
		URL url = null;
		// A relative path such as "status" becomes "/status".
		if(!path.startsWith("/")){
			path = "/" + path;
		}

		try {
			url = new URL("http", address.getHostAddress(), http_port, path);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}
		
	/**
	 * returns an int so we can compare for newer oder older versions
	 * (simply use <, > or ==)
	 * @param ver version string
	 * @return comparable version value
	 */
	public static int getComparableVersion(String ver){
		// The low byte starts at 0xff so a release outranks its pre-releases: "1.2.3" gives
		// 0x010203ff, "1.2.3-pre4" gives 0x01020304.
		int ver_comp = 0xff;
		Pattern pattern = Pattern.compile(".*?(\\d*)\\.(\\d*).(\\d*)(?:-pre(\\d*))?");
	      Matcher matcher = pattern.matcher(ver);
	      
	      if(matcher.matches()){
	    	  // An empty digit group, as in "v.2.3", makes parseInt throw NumberFormatException.
	    	  ver_comp |= Integer.parseInt(matcher.group(1)) << 24 ;
	    	  ver_comp |= Integer.parseInt(matcher.group(2)) << 16 ;
	    	  ver_comp |= Integer.parseInt(matcher.group(3)) <<  8;
	    	  //pre version is optional
	    	  if(matcher.group(4) != null && !matcher.group(4).isEmpty())
	    		  ver_comp = (ver_comp & ~0xff) | Integer.parseInt(matcher.group(4));
	      }
	      // A string that does not match returns just 0xff.
	      return ver_comp;
		
	}
}
