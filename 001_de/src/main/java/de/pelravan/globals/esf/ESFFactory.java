/*
 * Loads group-address tables into an ESFData from either a tab-separated ESF text format or ESFX
 * XML, and writes an ESFData back out as ESFX XML. The URL-only parseData tries the ESFX URL first
 * and falls back to the ESF URL. The stream-based parseData looks at the first line to choose the
 * format, and for XML it reads the document again from the given URL. checkModified compares the
 * server's last-modified time with the stored one and reparses when it is newer. Outcomes are
 * reported as the RESULT_ int codes.
 */
package de.pelravan.globals.esf;

import de.pelravan.globals.knx.address.EIBAddress2;
import de.pelravan.globals.knx.datatype.DataType;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class ESFFactory
{
	/**
	 * Gates checkModified; when false, checkModified does nothing.
	 */
	public final static boolean AUTO_UPDATE_CHECK = true;
	
	/**
	 * Initial value in parseData, returned only when every attempt threw before a parser could
	 * report a code.
	 */
	public final static int RESULT_UNKNOWN = -1;
	public final static int RESULT_SUCCESS = 0;
	public final static int RESULT_FILE_NOT_FOUND = 1;
	public final static int RESULT_IO_ERROR = 2;
	public final static int RESULT_PARSE_ERROR = 3;
	
	/**
	 * Names shared by the reader and the writer; ESFX_ADDRESS is used both as the element name and
	 * as the attribute holding the integer address.
	 */
	private final static String ESFX_ROOT = "esfx";
	private final static String ESFX_INDEX = "index";
	private final static String ESFX_GROUPS = "groups";
	private final static String ESFX_MAINGRP = "maingroup";
	private final static String ESFX_MIDDLEGRP = "middlegroup";
	private final static String ESFX_ADDRESSES = "addresses";
	private final static String ESFX_ADDRESS = "address";
	private final static String ESFX_SUBGRP2 = "subgrp2";
	private final static String ESFX_SUBGRP3 = "subgrp3";
	private final static String ESFX_NAME = "name";
	private final static String ESFX_DATATYPE = "datatype";
	
	/**
	 * Sends a request to the ESFX URL with "?action=getLastModified" appended and reloads only
	 * when the stored timestamp is strictly older; for example, stored 1000 and served 2000
	 * triggers parseData(data). Any IOException is ignored and leaves the data as it was.
	 */
	public static void checkModified (final ESFData data)
	{
		if (AUTO_UPDATE_CHECK && data.getEsfxData () != null)
		{
			try
			{
				long ts =
							(new java.net.URL (data.getEsfxData () + "?action=getLastModified"))
										.openConnection ()
										.getLastModified ();
				
				if (data.getLastModified () < ts)
				{
					System.out.println ("ESFX data has been modified and will be reloaded...-");
					
					parseData (data);
				}
			}
			catch (IOException ioe)
			{
			}
		}
	}
	
	/**
	 * Automatisches laden und parsen von Daten.
	 * 
	 * Hier wird versucht, die Daten erst als ESFX zu laden. Funktioniert das
	 * nicht, dann wird ein Fallback auf ESF durchgefuehrt.
	 */
	public static int parseData (final ESFData data)
	{
		// Stays RESULT_UNKNOWN if opening the ESFX URL throws before parsing starts.
		int result = RESULT_UNKNOWN;
		
		// Einlesen versuchen
		java.net.URL url = data.getEsfxData ();
		
		try
		{
			System.out.println ("Loading ESFx-Data: " + url);
			
			java.net.URLConnection connection = url.openConnection ();
			
			result = parseData (connection.getInputStream (), url, data, null);
			// The timestamp is stored whenever the connection succeeded, even if parsing returned
			// an error code.
			long ts = connection.getLastModified ();
			System.out.println ("ESFX last modified: " + (new Date (ts)).toString ());
			data.setLastModified (ts);
		}
		catch (IOException ioe)
		{
		}
		
		// Any other code, or an IOException, falls through to the ESF URL below.
		if (result == RESULT_SUCCESS)
		{
			System.out.println ("successfully parsed esfx file");
			
			return RESULT_SUCCESS;
		}
		
		// ESFX-Daten sind keine verfuegbar oder es wurden nicht richtig
		// geparst. Also mal die ESF-Daten probieren...
		url = data.getEsfData ();
		
		try
		{
			System.out.println ("Loading ESF-Data: " + url);
			
			// If this throws an IOException, result keeps the ESFX attempt's code; for example, a
			// PARSE_ERROR from ESFX followed by a failing ESF open returns PARSE_ERROR.
			result = parseData (url.openConnection ().getInputStream (), url, data, null);
		}
		catch (IOException ioe)
		{
		}
		
		if (result == RESULT_SUCCESS)
		{
			System.out.println ("successfully parsed esf file");
			
			return RESULT_SUCCESS;
		}
		
		return result;
	}
	
	/**
	 * Parsen von URL's.
	 * 
	 * Es wird das entsprechende Stream's geoeffnet, und dann die Daten (ESF
	 * bzw. ESFX) geparst.
	 * 
	 * @param url
	 *        URL mit Daten
	 * @param data
	 *        ESFData, in denen die Daten dann stehen
	 * @return 0 fuer kein Fehler, sonst einer der RESULT_XXX Konstanten
	 */
	public static int parseData (final java.net.URL url, final ESFData data, final Charset charset)
	{
		// Unlike the single-argument variant, a failure to open the URL is reported here as
		// RESULT_IO_ERROR.
		int result = RESULT_UNKNOWN;
		
		try
		{
			result = parseData (url.openConnection ().getInputStream (), url, data, charset);
		}
		catch (IOException ioe)
		{
			result = RESULT_IO_ERROR;
		}
		
		return result;
	}
	
	/**
	 * InputStream "safe" parsen.
	 * 
	 * Es wird nicht nur der InputStream geparst, sondern er wird anschliesend
	 * auch geschlossen.
	 * 
	 * @param in
	 *        Zu parsender Stream
	 * @param url
	 *        Ggf. URI der Daten (dann ESFX)
	 * @param data
	 *        ESFData, in denen die Daten dann stehen
	 * @return 0 fuer kein Fehler, sonst einer der RESULT_XXX Konstanten
	 */
	public static int parseData (final InputStream in, final java.net.URL url,
		final ESFData data, final Charset charset)
	{
		// Cleared before anything is read, so after a failure the data is empty or only partly
		// filled.
		data.clear ();
		
		int result = RESULT_SUCCESS;
		
		try
		{
			InputStreamReader isr = null;
			
			// With a null charset, the platform default encoding is used.
			if (charset == null)
			{
				System.out.println ("CharSet: " + charset);
				
				isr = new InputStreamReader (in);
			}
			else
			{
				System.out.println ("CharSet: " + charset.displayName ());
				
				isr = new InputStreamReader (in, charset);
			}
			
			BufferedReader reader = new BufferedReader (isr);
			
			// The mark lets an ESF file be rewound to its first line after the format check. If
			// the first line is longer than 2048 characters, reset may throw, which returns
			// RESULT_IO_ERROR.
			reader.mark (2048);
			
			String firstLine = reader.readLine ();
			
			// Only a first line that starts exactly with "<?xml" counts as ESFX. The stream is
			// closed, and the document is rebuilt from url, so url must point to the same data.
			if (firstLine != null && firstLine.startsWith ("<?xml"))
			{
				reader.close ();
				
				result = parseEsfxData (url, data);
			}
			else
			{
				reader.reset ();
				
				result = parseEsfData (reader, data);
			}
		}
		catch (IOException ioe)
		{
		    ioe.printStackTrace();
		    return RESULT_IO_ERROR;
		}
		finally
		{
			// The caller's stream is always closed here, whatever the outcome.
			try
			{
				in.close ();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Passes each line to parseLine with a zero-based index. Invalid lines are logged and skipped
	 * rather than aborting the parse. Elements are added with the flag false, followed by a single
	 * fireDataChanged.
	 */
	private static int parseEsfData (final BufferedReader in, final ESFData data)
	{
		int line = 0;
		
		String str;
		
		try
		{
			while ((str = in.readLine ()) != null)
			{
				parseLine (data, str, line++);
			}
						
			data.fireDataChanged ();
			
			// This count includes the title line and any skipped lines.
			System.out.println ("Parsed " + line + " lines of esf data");
		}
		catch (IOException ioe)
		{
		    ioe.printStackTrace();
			return RESULT_IO_ERROR;
		}
		finally
		{
			try
			{
				in.close ();
			}
			catch (Exception e)
			{
			}
		}
		
		return RESULT_SUCCESS;
	}
	
	/**
	 * A data line needs at least four tab-separated fields: dotted address, title, datatype text
	 * and priority. "a.b.c" gives main a, middle b and the part c, while "a.c" gives an empty
	 * middle. Only the last part is passed to EIBAddress2.getAddress. Returns false only for a
	 * rejected line.
	 */
	private static boolean parseLine (final ESFData data, final String line, final int lnr)
	{
		java.util.StringTokenizer st = new java.util.StringTokenizer (line, "\t");
		
		ESFElement dps = null;
		boolean toParse = true;
		String main = null;
		String middle = null;
		String addr = null;
		String title = null;
		String dt = null;
		
		// A short line is accepted as the title only if it is the first line (index 0); anywhere
		// else it is rejected.
		if (st.countTokens () >= 4)
		{
			java.util.StringTokenizer stAddr = new java.util.StringTokenizer (st.nextToken (), ".");
			if (stAddr.countTokens () == 3)
			{
				main = stAddr.nextToken ();
				middle = stAddr.nextToken ();
				addr = stAddr.nextToken ();
			}
			else
			{
				if (stAddr.countTokens () == 2)
				{
					main = stAddr.nextToken ();
					middle = "";
					addr = stAddr.nextToken ();
				}
				else
				{
					// An address with one part, or with four or more parts, is not added, but its
					// fields are still consumed and the line still returns true.
					toParse = false;
				}
			}
			
			title = st.nextToken ();
			dt = st.nextToken ();
			
			// Matched by prefix, and every test runs, so a later match would win. The trailing
			// space in "EIS 1 " keeps "EIS 10" or "EIS 11" from matching EIS 1. For example, "EIS
			// 5 Wert" gives Eis5, and unmatched text stays unknown.
			DataType dtype = DataType.getUnknown ();
			
			if (dt.startsWith ("EIS 1 "))
			{
				dtype = DataType.getEis1 ();
			}
			if (dt.startsWith ("EIS 3 "))
			{
				dtype = DataType.getEis3 ();
			}
			if (dt.startsWith ("EIS 4 "))
			{
				dtype = DataType.getEis4 ();
			}
			if (dt.startsWith ("EIS 5 "))
			{
				dtype = DataType.getEis5 ();
			}
			if (dt.startsWith ("EIS 6 "))
			{
				dtype = DataType.getEis6 ();
			}
			if (dt.startsWith ("EIS 9 "))
			{
				dtype = DataType.getEis9 ();
			}
			if (dt.startsWith ("EIS 10"))
			{
				dtype = DataType.getEis10s ();
			}
			if (dt.startsWith ("EIS 11"))
			{
				dtype = DataType.getEis11s ();
			}
			
			if (toParse == true)
			{
				try
				{
					dps = new ESFElement (title, EIBAddress2.getAddress (addr), dtype);
					
					data.setMainName (dps, main, false);
					data.setMiddleName (dps, middle, false);
					
					// The fourth field becomes the priority; any fields after it are ignored.
					dps.setPriority (st.nextToken ());
					
					data.addElement (dps, false);
				}
				catch (Exception e)
				{
					System.out.println ("INVALID LINE (" + lnr + "): " + line);
					return false;
				}
			}
		}
		else if (lnr == 0)
		{
			data.setTitle (line.trim ());
		}
		else
		{
			System.out.println ("Invalid line in ESF-File: " + line);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Erzeugt einen SAXBuilder, der keine externen Entities und DTDs laedt.
	 */
	private static SAXBuilder createBuilder ()
	{
		SAXBuilder builder = new SAXBuilder ();
		
		builder.setFeature ("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature ("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		
		return builder;
	}
	
	/**
	 * JDOM parse failures map to RESULT_PARSE_ERROR and I/O failures to RESULT_IO_ERROR. Runtime
	 * exceptions from reading the document's content, such as a non-numeric index, are not caught
	 * here.
	 */
	public static int parseEsfxData (final java.net.URL url, final ESFData data)
	{
		try
		{
			SAXBuilder builder = createBuilder ();
			Document document = builder.build (url);
			
			parseEsfxData (document, data);
		}
		catch (JDOMException jde)
		{
		    jde.printStackTrace();
			return RESULT_PARSE_ERROR;
		}
		catch (IOException ioe)
		{
		    ioe.printStackTrace();
			return RESULT_IO_ERROR;
		}
		
		return RESULT_SUCCESS;
	}
	
	/**
	 * Same as the URL variant, but the document is read from a local file.
	 */
	public static int parseEsfxData (final File file, final ESFData data)
	{
		try
		{
			SAXBuilder builder = createBuilder ();
			Document document = builder.build (file);
			
			parseEsfxData (document, data);
		}
		catch (JDOMException jde)
		{
		    jde.printStackTrace();
		    
			return RESULT_PARSE_ERROR;
		}
		catch (IOException ioe)
		{
		    ioe.printStackTrace();
		    
			return RESULT_IO_ERROR;
		}
		
		return RESULT_SUCCESS;
	}
	
	/**
	 * Parsen von ESFX-Files.
	 * 
	 * ESFX-Daten sind wie folgt:
	 * 
	 * <pre><code>
	 * &lt;esfx&gt;
	 *   &lt;groups&gt;
	 *     &lt;maingroup index=84&gt;
	 *      &lt;middlegroup index=14/&gt;
	 *      &lt;middlegroup index=1/&gt;
	 *      &lt;middlegroup index=6/&gt;
	 *      &lt;middlegroup index=5/&gt;
	 *      &lt;middlegroup index=0/&gt;
	 *     &lt;/maingroup&gt;
	 *   &lt;/groups&gt;
	 *   &lt;addresses&gt;
	 *   &lt;address address="21273"&gt;
	 *      &lt;maingroup&gt;10&lt;/maingroup&gt;
	 *      &lt;middlegroup&gt;2&lt;/middlegroup&gt;
	 *      &lt;subgrp2&gt;3&lt;/subgrp2&gt;
	 *      &lt;subgrp3&gt;15&lt;/subgrp3&gt;
	 *      &lt;name&gt;TestWert&lt;/name&gt;
	 *      &lt;datatype&gt;13&lt;/datatype&gt;
	 *   &lt;/address&gt;
	 *   &lt;/addresses&gt;
	 * &lt;/esfx&gt;
	 * </code></pre>
	 */
	public static void parseEsfxData (final Document doc, final ESFData data)
	{
		// The root must contain both a groups and an addresses child; otherwise getChild returns
		// null and the loop throws.
		data.clear ();
		
		// Alle Haupt-Gruppen holen
		for (Iterator<Element> iterMain =
					doc.getRootElement ().getChild (ESFX_GROUPS).getChildren (ESFX_MAINGRP)
								.iterator (); iterMain.hasNext ();)
		{
			Element elemMain = iterMain.next ();
			
			// The index attribute must be a valid integer, or parseInt throws.
			int iMain = Integer.parseInt (elemMain.getAttributeValue (ESFX_INDEX));
			
			data.setMainName (iMain, elemMain.getAttributeValue (ESFX_NAME), false);
			
			// Mittel-Gruppen holen
			for (Iterator<Element> iterMiddle = elemMain.getChildren (ESFX_MIDDLEGRP).iterator (); iterMiddle
						.hasNext ();)
			{
				Element elemMiddle = iterMiddle.next ();
				
				data.setMiddleName (iMain, Integer.parseInt (elemMiddle
							.getAttributeValue (ESFX_INDEX)), elemMiddle
							.getAttributeValue (ESFX_NAME), false);
			}
		}
		
		// Alle Adressen holen
		
		for (Iterator<Element> iterAddr =
					doc.getRootElement ().getChild (ESFX_ADDRESSES).getChildren (ESFX_ADDRESS)
								.iterator (); iterAddr.hasNext ();)
		{
			Element elemAddr = iterAddr.next ();
			ESFElement elem = new ESFElement ();
			
			// The address comes only from the integer attribute, for example 21273. The maingroup,
			// middlegroup and subgroup children written by getEsfxDocument are not read back.
			elem.setAddress (Integer.parseInt (elemAddr.getAttributeValue (ESFX_ADDRESS)));
			
			elem.setTitle (elemAddr.getChildText (ESFX_NAME));
			
			elem.setDataType (DataType.getDataType (Integer.parseInt (elemAddr.getChildText (ESFX_DATATYPE))));
			
			data.addElement (elem, false);
		}
		
		// Listeners are notified once, after all groups and addresses are stored.
		data.fireDataChanged ();
		
		System.out.println ("Parsed " + data.getElementCount () + " entries");
	}
	
	/**
	 * Rueckgabe der ESFX-Daten in ByteArray.
	 * 
	 * @return PrettyFormated ESFX als ByteArray
	 */
	public static byte[] getEsfxData (final ESFData data)
	{
		// The IOException is ignored, so the caller receives whatever bytes were written, possibly
		// none.
		java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream ();
		XMLOutputter xmlOut = new XMLOutputter (Format.getPrettyFormat ());
		
		try
		{
			xmlOut.output (getEsfxDocument (data), baos);
		}
		catch (IOException ioe)
		{
		}
		
		return baos.toByteArray ();
	}
	
	public static String getEsfxDataAsString (final ESFData data)
		throws IOException
	{
		XMLOutputter xmlOut = new XMLOutputter (Format.getPrettyFormat ());
		
		return xmlOut.outputString (getEsfxDocument (data));
	}
	
	/**
	 * Builds the groups section by walking the sorted elements and opening a new maingroup or
	 * middlegroup whenever the value changes from the previous element. Grouping therefore relies
	 * on the sort placing equal main and middle values next to each other. For example, 1/2/3,
	 * 1/2/4, 1/3/0 and 2/2/1 yield maingroup 1 with middles 2 and 3, and maingroup 2 with middle
	 * 2.
	 */
	private static Document getEsfxDocument (final ESFData data)
	{		
		Element eRoot = new Element (ESFX_ROOT);
		Element eGroups = new Element (ESFX_GROUPS);
		Element eAddresses = new Element (ESFX_ADDRESSES);
		
		eRoot.addContent (eGroups);
		eRoot.addContent (eAddresses);
		
		//
		// Alle Elemente holen
		//
		
		ArrayList<ESFElement> elemsAll = data.getElements ();
		
		// Sorts the list returned by getElements in place, using ESFElement's natural ordering.
		Collections.sort (elemsAll);
		
		//
		// Gruppen bzw. Adressen anlegen
		//
		
		int tmpMain = -1;
		int tmpMiddle = -1;
		
		Element eCurGroupMain = null;
		Element eCurGroupMiddle = null;
		Element elemAddr = null;
		
		for (Iterator<ESFElement> iterElems = elemsAll.iterator (); iterElems.hasNext ();)
		{
			ESFElement elem = iterElems.next ();
			
			if (tmpMain != elem.getAddress().getMain())
			{
				tmpMain = elem.getAddress().getMain();
				// Resetting tmpMiddle forces a new middlegroup under each new main, even when the
				// middle number repeats; for example, 1/2/x followed by 2/2/y needs a middle 2
				// under main 2.
				tmpMiddle = -1;
				
				eCurGroupMain = new Element (ESFX_MAINGRP);
				eCurGroupMain.setAttribute (ESFX_INDEX, Integer.toString (tmpMain));
				eCurGroupMain.setAttribute (ESFX_NAME, data.getMainName (tmpMain));
				
				eGroups.addContent (eCurGroupMain);
			}
			
			if (tmpMiddle != elem.getAddress().getMiddle())
			{
				tmpMiddle = elem.getAddress().getMiddle();
				
				eCurGroupMiddle = new Element (ESFX_MIDDLEGRP);
				eCurGroupMiddle.setAttribute (ESFX_INDEX, Integer.toString (tmpMiddle));
				eCurGroupMiddle.setAttribute (ESFX_NAME, data.getMiddleName (tmpMain, tmpMiddle));
				
				eCurGroupMain.addContent (eCurGroupMiddle);
			}
			
			elemAddr = new Element (ESFX_ADDRESS);
			// The integer form written here is the only value the reader uses to rebuild the
			// address.
			elemAddr.setAttribute (ESFX_ADDRESS, Integer.toString (elem.getAddress().getIntAddress()));
			
			elemAddr.addContent (new Element (ESFX_MAINGRP).setText (Integer
						.toString (elem.getAddress().getMain())));
			
			elemAddr.addContent (new Element (ESFX_MIDDLEGRP).setText (Integer
						.toString (elem.getAddress().getMiddle())));
			
			elemAddr
						.addContent (new Element (ESFX_SUBGRP2).setText (Integer.toString (elem.getAddress().getSub2())));
			elemAddr.addContent (new Element (ESFX_SUBGRP3).setText (Integer
						.toString (elem.getAddress ().getSub3())));
			elemAddr.addContent (new Element (ESFX_NAME).setText (elem.getTitle ()));
			elemAddr.addContent (new Element (ESFX_DATATYPE).setText (Integer
						.toString (elem.getDataType ().getTypeIndex ())));
			
			eAddresses.addContent (elemAddr);
		}
		
		return new Document (eRoot);
	}
}
