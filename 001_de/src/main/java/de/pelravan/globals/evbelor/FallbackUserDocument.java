/*
 * Builds an in-memory JDOM user document with one administrator account that has access set to
 * true on every listed area and is flagged to change its password. The password attribute is
 * filled from HashUtils.doHash, given "admin" and "Rescue" joined with the constructor's string.
 */
package de.pelravan.globals.evbelor;

import de.pelravan.globals.HashUtils;

import java.io.StringReader;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

public class FallbackUserDocument {

	/**
	 * Appended to "Rescue" to form the second argument of doHash.
	 */
	private String add;
	
	public FallbackUserDocument(String add) {
		this.add = add;
	}

	/**
	 * Rebuilds and parses the XML on each call, so each call returns a new Document; parse errors
	 * and anything thrown by doHash reach the caller.
	 */
	public Document getDocument() throws Exception {		
		// usercount is 1, which matches the single user element that follows.
		String xml=
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
			"<ep2users version=\"0.1\" usercount=\"1\">"+
			"  <user id=\"0\" name=\"Administrator\" username=\"admin\" password=\""+HashUtils.doHash("admin", "Rescue"+add)+"\" changepw=\"true\" expirepw=\"false\" visible=\"true\">"+
			"    <visualization access=\"true\" />"+
			"    <useradmin access=\"true\" />"+
			"    <database access=\"true\" />"+
			"    <startpage access=\"true\" />"+
			"    <licence access=\"true\" />"+
			"    <abbknx access=\"true\" />"+
			"    <knx access=\"true\" />"+
			"    <backup_restore access=\"true\">"+
			"      <restore access=\"true\" />"+
			"      <backup access=\"true\" />"+
			"    </backup_restore>"+
			"    <control access=\"true\">"+
			"      <warmstart access=\"true\" />"+
			"      <coldstart access=\"true\" />"+
			"      <bcu_reset access=\"true\" />"+
			"      <led_test access=\"true\" />"+
			"    </control>"+
			"    <config access=\"true\">"+
			"      <isdn_provider access=\"true\" level=\"100\" />"+
			"      <eib_record_filter access=\"true\" level=\"100\" />"+
			"      <email_account access=\"true\" level=\"100\" />"+
			"      <eib_kernel access=\"true\" level=\"100\" />"+
			"      <network access=\"true\" level=\"100\" />"+
			"      <general access=\"true\" level=\"100\" />"+
			"    </config>"+
			"  </user>"+
			"</ep2users>";
		
	    SAXBuilder b = new SAXBuilder();
		return b.build(new StringReader(xml));
	}
}
