/*
 * Loads an XML document from a zip-compressed stream. getZippedDocument hands the stream to
 * readZippedDocument, which unpacks only the first entry into memory and parses it; if those bytes
 * fail to parse, it retries them through readIsoDocument. Any failure becomes a generic Exception
 * naming the file, and its reason is stored in the shared static LAST_ERROR_CODE.
 */
package de.evbelor.utils.file;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharConversionException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipInputStream;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.JDOMParseException;
import org.jdom.input.SAXBuilder;

public class PackedZipLoader
{

	public static final int NO_ERROR = 0;
	public static final int ERROR_WHILE_READING = 1; 
	public static final int ERROR_EMPTY_ZIP = 2;
	public static final int ERROR_CORRUPTED_XML = 3;
	/**
	 * Set only on the failure paths of getZippedDocument; it is static, so every load shares one
	 * value.
	 */
	public static int LAST_ERROR_CODE = NO_ERROR; 


	/**
	 * Takes ownership of is and closes it on every path; filename appears only in the error
	 * messages. A fallback parse that also fails ends up in these catch blocks as a read or XML
	 * error.
	 */
	public static Document getZippedDocument(InputStream is, String filename) throws Exception
	{
		Document doc = null;

		// read zipped stream and parse document
		try
		{
			doc = readZippedDocument(is);
		} catch(IOException e)
		{
			LAST_ERROR_CODE = ERROR_WHILE_READING;
			throw new Exception("Error while reading zipped data. ("+filename+")");
		} catch (JDOMException e)
		{
			LAST_ERROR_CODE = ERROR_CORRUPTED_XML;
			throw new Exception("Zip file contains corrupted XML data. ("+filename+")");
		} finally
		{
			// close stream (given to method)
			try {
				is.close();
			} catch (IOException e) {}
		}

		// make sure we got data
		if(doc==null)
		{
			// zip archive has no entry
			LAST_ERROR_CODE = ERROR_EMPTY_ZIP;
			// A null document here means the archive had no entry at all.
			throw new Exception("Zip file is empty. ("+filename+")");
		}

		return doc;
	}


	// builder that does not resolve external entities or load external DTDs
	private static SAXBuilder createBuilder()
	{
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder;
	}


	private static Document readZippedDocument(InputStream iStream) throws IOException, JDOMException
	{
		Document doc = null;

		InputStream is = new ZipInputStream(iStream);

		// Only the first entry is read; any further entries are ignored.
		if(((ZipInputStream)is).getNextEntry()==null) return doc; // empty file

		// The entry is buffered whole so the same bytes can be parsed a second time by the
		// fallback.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		byte[] bytes = new byte[1024];
		int count = 0;

		while(-1!=(count = is.read(bytes)))
		{
			bos.write(bytes, 0, count);
		}

		// Closing the ZipInputStream also closes the caller's stream, so the close in
		// getZippedDocument is a second close.
		is.close();

		byte[] loadedBytes = bos.toByteArray();

		InputStream byteBackedInputStream = null;


		try
		{
			byteBackedInputStream = new ByteArrayInputStream(loadedBytes);
			// only read xml with correct encoding
			SAXBuilder builder = createBuilder();
			doc = builder.build(byteBackedInputStream);
		} catch (CharConversionException ce)
		{
			// retry reading the data as ISO-8859-1
			System.out.println("Possibly found ISO encoded document... trying to convert to UTF-8.");
			// A CharConversionException, an IOException raised on bad byte sequences, retries from
			// a fresh stream over loadedBytes, because the first stream is partly consumed.
			byteBackedInputStream = new ByteArrayInputStream(loadedBytes);
			doc = readIsoDocument(byteBackedInputStream);
		} catch (JDOMParseException pe)
		{
			// retry reading the data as ISO-8859-1
			System.out.println("Possibly found ISO encoded document... trying to convert to UTF-8.");
			// Any other JDOMParseException takes the same ISO-8859-1 retry.
			byteBackedInputStream = new ByteArrayInputStream(loadedBytes);
			doc = readIsoDocument(byteBackedInputStream);
		}

		return doc;
	}


	private static Document readIsoDocument(InputStream byteBackedInputStream) throws IOException, JDOMException
	{
		Document doc = null;

		InputStreamReader reader = null;

		// ISO-8859-1 maps every byte to one character, so decoding cannot fail, and the parser
		// receives characters rather than bytes.
		reader = new InputStreamReader(byteBackedInputStream, "ISO-8859-1");

		SAXBuilder builder = createBuilder();
		doc = builder.build(reader);

		return doc;
	}

}
