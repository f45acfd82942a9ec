package de.evbelor.eibdesk.utils.xml;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a project file and hands its folders, offices and elements to a {@link LoaderInterface}.
 */
public final class XMLFileLoader {

	private XMLFileLoader() {
	}

	/**
	 * Parses the project file.
	 * 
	 * @param in stream of the project file (not closed)
	 * @param li receiver of the folders, offices and elements
	 * @return true if the file was read to the end
	 */
	public static boolean loadXMLFile(InputStream in, LoaderInterface li) {
		if (in == null)
			return false;

		DefaultHandler handler = new DefaultHandler() {
			private boolean inOffice = false;

			public void startElement(String uri, String localName, String qName, Attributes atts) {
				if (qName.equals("folder"))
					li.XMLAddFolder(atts);
				else if (qName.equals("office")) {
					inOffice = true;
					li.XMLAddOffice(atts);
				}
				else if (qName.equals("element") && inOffice)
					li.XMLAddElement(atts);
			}

			public void endElement(String uri, String localName, String qName) {
				if (qName.equals("folder"))
					li.XMLEndFolder();
				else if (qName.equals("office"))
					inOffice = false;
			}

			public void endDocument() {
				li.XMLFinishedLoading();
			}
		};

		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(false);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.newSAXParser().parse(new NonClosingStream(in), handler);
			return true;
		} catch (ParserConfigurationException | SAXException | IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Keeps the parser from closing the caller's stream.
	 */
	private static class NonClosingStream extends FilterInputStream {
		NonClosingStream(InputStream in) {
			super(in);
		}

		public void close() {
		}
	}
}
