/*
 * Keeps basic connection data for a networked device: its address, ports for HTTP, a Jetty HTTP
 * server, SSH and bmx over TCP and UDP, a system id, identity strings and EnOcean radio status.
 * Two protected parsers fill these fields from text. parseYabusrc overwrites the port defaults and
 * system id from config lines, and parseEnoceanStatus sets the EnOcean fields from one status
 * line. Getters and some setters expose the values, so the parsers must run first or callers see
 * defaults and nulls. The serial number is converted to an int once and cached.
 */
package de.evbelor.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * minimale infos über einen eib-port
 * 
 *
 */
public class BasicHostInformation{
	
	/**
	 * Nothing in this class assigns address, epName, fwVersion or sernr, so their getters return
	 * null until other code sets them.
	 */
	protected InetAddress address;
	/**
	 * These port defaults stay in effect unless parseYabusrc finds the matching key or a setter
	 * overrides them.
	 */
	protected int http_port = 80;
	protected int jetty_http_port = 8080;
	protected int ssh_port = 36;
	protected int bmx_tcp_port = 1735;
	protected int bmx_udp_port = 1735;
	
	protected int system_id = 0;
	
	protected String epName;
	protected String fwVersion;
	protected String sernr;
	protected int sernrInt = -1;

	protected boolean enoceanAvailable = false;
	protected String enoceanBaseId;
	protected String enoceanVersion;
	protected String enoceanApiVersion;
	
	/**
	 * reads "key = value" lines with port settings and the system id
	 * @param in stream of the config file
	 * @return always true
	 * @throws IOException
	 */
	protected boolean parseYabusrc(InputStream in) throws IOException{
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		
		String line;
		// The whole line must match, with quotes optional around the digits: ssh_port = "22" sets
		// ssh_port to 22, but http_port = 80 # web fails because of the trailing text.
		Pattern pattern = Pattern.compile("^(\\w+)\\s*=\\s*\"?(\\d+)\"?", Pattern.UNICODE_CASE);
	      Matcher matcher;
	      
		// Unknown keys are skipped, and a repeated key keeps the value from its last line.
		while((line = reader.readLine()) != null ){
			matcher = pattern.matcher(line);
			if(matcher.matches() && matcher.groupCount() >= 2){
				if (matcher.group(1).equals("bmx_tcp_port")){
					// A digit run too large for int throws NumberFormatException out of the
					// method, and the lines after it are not read.
					bmx_tcp_port = Integer.parseInt(matcher.group(2));
					System.out.println("found bmx_tcp_port: " + bmx_tcp_port);
				}
				else if (matcher.group(1).equals("bmx_udp_port")){
					bmx_udp_port = Integer.parseInt(matcher.group(2));
					System.out.println("found bmx_udp_port: " + bmx_udp_port);
				}
				else if (matcher.group(1).equals("ssh_port")){
					ssh_port = Integer.parseInt(matcher.group(2));
					System.out.println("found ssh_port: " + ssh_port);
				}
				else if (matcher.group(1).equals("jetty_http_port")){
					jetty_http_port = Integer.parseInt(matcher.group(2));
					System.out.println("found ws_port: " + jetty_http_port);
				}
				else if (matcher.group(1).equals("http_port")){
					http_port = Integer.parseInt(matcher.group(2));
					System.out.println("found http_port: " + http_port);
				}
				else if (matcher.group(1).equals("system_id")){
				  system_id = Integer.parseInt(matcher.group(2));
				}
			}
		}
		
		
		return true;
	}
	
	/**
	 * parse enocean_status file (contains enocean status text)
	 * 
	 * example text:
	 *  <pre>h/w found, base id 0xff871ca5, version 0.0.0.1, api version 2.1.0.0</pre>
	 *
	 */
	protected void parseEnoceanStatus(String status){
		
		if(status == null){
			System.out.println("enocean status file is empty");
			return;
		}
		
		System.out.println("parsing enocean_status: " + status);
		//h/w found, base id 0xff871ca5, version 0.0.0.1, api version 2.1.0.0
		Pattern pattern = Pattern.compile(".*h/w found, base id 0x([0-9a-f]*), version ([\\d\\.]*), api version ([\\d\\.]*)");
		Matcher matcher = pattern.matcher(status);
		if(matcher.matches()){
			enoceanAvailable = true;
			enoceanBaseId = matcher.group(1);
			enoceanVersion = matcher.group(2);
			enoceanApiVersion = matcher.group(3);
		}
		else
			enoceanAvailable = false;
		
	}
	
	public boolean getEnOceanSernr() {
		// sernr must be set first, otherwise this throws NullPointerException.
		return sernr.startsWith("BT03") || sernr.startsWith("BT07");
	}
	
	public boolean getEnOceanAvailable() {
		return enoceanAvailable;
	}
	
	public String getEnOceanBaseId() {
	  return enoceanBaseId;
	}
	
	public String getEnOceanVersion() {
	  return enoceanVersion;
	}

	public String getEnOceanApiVersion(){
		return enoceanApiVersion;
	}

	
	
	public String getEpName(){
		return epName;
	}
	
	public String getFwVersion(){
		return fwVersion;
	}
	
	public String getSernr(){
		return sernr;
	}

        /**
         * serial number as integer, without the two-letter prefix
         * i.e. BT000555 returns 555
         * @return int serial number, -1 if it can't be parsed
         */
  public int getSernrAsInt() {
    // -1 marks the value as not yet parsed, so after a failed parse every later call tries again.
    if(sernrInt == -1){
      try {
        // A sernr shorter than two characters or with non-digits after the prefix throws; the
        // catch prints it and -1 is returned.
        sernrInt = Integer.parseInt(sernr.substring(2));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return sernrInt;
  }
	
	public InetAddress getHost(){
		return address;
	}
	
	public int getHttpPort(){
		return http_port;
	}
	
	public void setHttpPort(int port){
		http_port = port;
	}
	
	public int getJettyHttpPort(){
		return jetty_http_port;
	}
	

	public int getSshPort(){
		return ssh_port;
	}
	
	public void setSshPort(int port){
		ssh_port = port;
	}

	public int getBmxTcpPort() {
		return bmx_tcp_port;
	}
	
	public void setBmxTcpPort(int bmx_tcp_port) {
		this.bmx_tcp_port = bmx_tcp_port;
	}

	public int getBmxUdpPort() {
		return bmx_udp_port;
	}
	public void setBmxUdpPort(int bmx_udp_port) {
		this.bmx_udp_port = bmx_udp_port;
	}	
}
