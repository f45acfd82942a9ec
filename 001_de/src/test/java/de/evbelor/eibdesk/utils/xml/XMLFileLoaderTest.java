/*
 * Checks that XMLFileLoader reports a project file's folders, offices and elements to a
 * LoaderInterface in document order, and that it returns false on a broken file or a null stream.
 * Recorder turns each callback into one string, so a whole parse can be compared with one expected
 * list. The second test shows that callbacks made before a parse error stay delivered and that no
 * "finished" follows them.
 */
package de.evbelor.eibdesk.utils.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.xml.sax.Attributes;

public class XMLFileLoaderTest {

	/** Records every callback as one line. */
	private static class Recorder implements LoaderInterface {
		/**
		 * Filled in callback order and never cleared, so each test needs a fresh Recorder.
		 */
		List<String> events = new ArrayList<String>();

		public void XMLAddFolder(Attributes a) {
			events.add("folder " + a.getValue("name"));
		}

		public void XMLEndFolder() {
			events.add("end");
		}

		public void XMLAddOffice(Attributes a) {
			// Only name and username are recorded, so the password attribute never shows up in the
			// expected list.
			events.add("office " + a.getValue("name") + " " + a.getValue("username"));
		}

		public void XMLAddElement(Attributes a) {
			events.add("element " + a.getValue("type") + " " + a.getValue("description"));
		}

		public void XMLFinishedLoading() {
			events.add("finished");
		}
	}

	@Test
	public void projectFileIsReportedInDocumentOrder() {
		// Going by the expected list, the elements of type 9 and 8 outside any office and the
		// unknown tag produce no event. A closing office produces nothing, each closing folder
		// gives one "end", and the &amp; entity and the umlauts come back decoded.
		String xml = "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>\n<!DOCTYPE USERLIST>\n<project>\n"
				+ "<element type=\"9\" />\n"
				+ "<folder name=\"Gr\u00fcn &amp; Co\">\n<folder name=\"Sub\">\n"
				+ "<office name=\"K\u00fcche\" username=\"kitchen\" password=\"secret\">\n"
				+ "\t<element type=\"0\" version=\"1\" description=\"Light\" addressobject0=\"1/0/1\" />\n"
				+ "\t<unknown/>\n"
				+ "\t<element type=\"7\" version=\"1\" description=\"Scene\" releaseAddress=\"1/4/1\" releaseAction=\"12\" />\n"
				+ "</office>\n</folder>\n</folder>\n"
				+ "<office name=\"Hall\" username=\"hall\" password=\"hall\">\n</office>\n"
				+ "<element type=\"8\" />\n</project>";
		// close throws, so the test expects the loader to leave closing the stream to its caller.
		ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes(StandardCharsets.ISO_8859_1)) {
			public void close() {
				throw new AssertionError("the caller's stream was closed");
			}
		};
		Recorder r = new Recorder();

		assertTrue(XMLFileLoader.loadXMLFile(in, r));
		assertEquals(List.of("folder Gr\u00fcn & Co", "folder Sub", "office K\u00fcche kitchen", "element 0 Light",
				"element 7 Scene", "end", "end", "office Hall hall", "finished"), r.events);
	}

	@Test
	public void brokenOrMissingFileGivesFalse() {
		// The office is never closed before </folder>, so the XML is malformed after the first two
		// callbacks have already fired.
		String xml = "<project>\n<folder name=\"A\">\n<office name=\"B\" username=\"b\" password=\"\">\n</folder>";
		Recorder r = new Recorder();

		assertFalse(XMLFileLoader.loadXMLFile(new ByteArrayInputStream(xml.getBytes(StandardCharsets.ISO_8859_1)), r));
		assertEquals(List.of("folder A", "office B b"), r.events);
		// A null stream gives false instead of an exception.
		assertFalse(XMLFileLoader.loadXMLFile(null, r));
	}
}
