/*
 * Sends byte data to an HTTP CGI endpoint and packs or reads single-entry zip archives.
 * writeDataToFile builds the connection, writes the whole body, then drains the response, which
 * completes the request. getZippedData wraps bytes into one entry, and readZipData opens a stream
 * at its first entry.
 */
package de.evbelor.utils.file;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileCommunication
{

	public static URLConnection createHttpOutputConnection(String sURL, int iPort, String sType, String sPath, int iLength) throws IOException 
	{
		if(!sURL.startsWith("http://")) sURL = "http://"+sURL;

		URL url = new URL(sURL+":"+iPort+"/cgi-bin/postcgi?path="+sPath);
		URLConnection connection = url.openConnection();
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setUseCaches(false);

		connection.setRequestProperty("Content-Type", sType);
		// The length must equal the bytes later written; writeDataToFile passes data.length.
		connection.setRequestProperty("Content-Length", iLength+"");
		return connection;
	}

	public static void finalizeOutputConnection(URLConnection connection) throws IOException
	{
		// wait for response
		BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		try
		{
			String decodedString;
			// Every response line is read and discarded; getting the input stream sends the
			// request and waits for the server's reply.
			while ((decodedString = in.readLine()) != null) {}
		}
		finally
		{
			in.close();
		}
	}

	public static void writeDataToFile(String sURL, int iPort, String sPath, byte[] data) throws IOException
	{
		URLConnection connection = createHttpOutputConnection(sURL, iPort, "application/binary", sPath, data.length);

		OutputStream oStream = connection.getOutputStream();
		try
		{
			oStream.write(data);
			oStream.flush();
		}
		finally
		{
			oStream.close();
		}

		finalizeOutputConnection(connection);
	}


	public static byte[] getZippedData(byte[] data) throws IOException
	{
		// create output stream compressed using zip
		ByteArrayOutputStream fos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(fos);

		// add data to zip file
		ZipEntry entry = new ZipEntry("data.xml");
		zos.putNextEntry(entry);
		zos.write(data);
		zos.flush();

		zos.closeEntry();

		// close file
		zos.close();

		// return zipped data
		return fos.toByteArray();
	}

	public static InputStream readZipData(InputStream iStream)
	{
		try
		{
			ZipInputStream is = new ZipInputStream(iStream);
			// Returns the stream positioned at the first entry's data; callers get null for an
			// empty archive or a read error and must check.
			if(is.getNextEntry()!=null) return is;
			System.out.println("zip file is empty");

		} catch (IOException e)
		{
			System.out.println("error loading zip file");
		}
		return null;
	}
}
