/*
 * Persists these properties as an XML file named config.xml in the working directory. load merges
 * the saved entries into this object, and save overwrites the file with all current entries. Both
 * report an I/O failure as false instead of throwing, and both close their stream in finally,
 * ignoring any error on close.
 */
package de.evbelor.eibdesk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class MyProperties extends Properties {
	public boolean load() {
		FileInputStream istream = null;

		try {
			istream = new FileInputStream(new File("config.xml"));
			loadFromXML(istream);
			return true;

		} catch (FileNotFoundException e) {
			System.out.println("config.xml kann nicht gefunden werden");
			return false;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (istream != null)
					istream.close();
			} catch (IOException e) {
			}
		}
	}

	public boolean save() {
		FileOutputStream ostream = null;

		try {
			ostream = new FileOutputStream(new File("config.xml"));
			storeToXML(ostream, null);
			return true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (ostream != null)
					ostream.close();
			} catch (IOException e) {
			}
		}
	}
}
