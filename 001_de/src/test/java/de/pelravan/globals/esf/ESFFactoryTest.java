/*
 * Imports a small ESF text project into ESFData through ESFFactory and checks the titles, group
 * names, data types and counts. It then exports the data as ESFX, reads it back in two ways and
 * compares the XML strings. importEsf registers a listener first so it can assert that one import
 * fires esfDataChanged exactly once. The last two tests feed a truncated ESFX file: alone it gives
 * a parse error, but paired with an ESF file it falls back to the text import.
 */
package de.pelravan.globals.esf;

import static org.junit.Assert.*;

import de.pelravan.globals.knx.datatype.DataType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ESFFactoryTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The first line is the project title. Each other line holds a dotted main.middle.address
	 * path, a title, an EIS type and a priority, separated by tabs. Of the six lines, the one with
	 * main group 40 is rejected, which leaves five elements.
	 */
	private static final String ESF = "Projekt Haus\n"
			+ "Haus.EG.1/2/3\tLicht K\u00fcche\tEIS 1 'Switching' (1 Bit)\tLow\n"
			+ "Haus.EG.1/2/4\tTemperatur\tEIS 5 'Value' (2 Byte)\tLow\n"
			+ "Haus.OG.1/3/10\tZ\u00e4hler\tEIS 11 'Counter' (4 Byte)\tHigh\n"
			+ "Aussen.Wind.2/0/1\tWind\tEIS 10 'Counter' (2 Byte)\tLow\n"
			+ "Garten.9/1\tPumpe\tEIS 14 'ASCII' (1 Byte)\tLow\n"
			+ "Bad.Bad.40/0/0\tKaputt\tEIS 1 'Switching' (1 Bit)\tLow\n";

	private File write(String name, byte[] content) throws Exception {
		File f = folder.newFile(name);
		Files.write(f.toPath(), content);
		return f;
	}

	private ESFData importEsf() throws Exception {
		ESFData data = new ESFData();
		// A one-element array lets the anonymous listener increment a counter the enclosing method
		// can read.
		final int[] changed = {0};
		data.addEsfDataListener(new EsfDataListener() {
			public void esfDataChanged() { changed[0]++; }
			public void esfElementAdded(ESFElement dps) { }
			public void esfElementChanged(ESFElement dps) { }
			public void esfElementRemoved(ESFElement dps) { }
			public void esfMainGroupChanged(MainGroup grp) { }
			public void esfMiddleGroupChanged(MiddleGroup grp) { }
		});
		// The text is written in ISO-8859-1, and the same charset is passed to parseData so the
		// umlauts survive.
		File f = write("data.esf", ESF.getBytes(StandardCharsets.ISO_8859_1));
		assertEquals(ESFFactory.RESULT_SUCCESS, ESFFactory.parseData(f.toURI().toURL(), data, StandardCharsets.ISO_8859_1));
		assertEquals(1, changed[0]);
		return data;
	}

	@Test
	public void importsEsfText() throws Exception {
		ESFData data = importEsf();
		assertEquals("Projekt Haus", data.getTitle());
		assertEquals(5, data.getElementCount());
		ESFElement light = data.getElementByAddress("1/2/3");
		assertEquals("Licht K\u00fcche", light.getTitle());
		assertSame(DataType.getEis1(), light.getDataType());
		assertSame(DataType.getEis5(), data.getElementByAddress("1/2/4").getDataType());
		// EIS 11 and EIS 10 lines map to the signed variants.
		assertSame(DataType.getEis11s(), data.getElementByAddress("1/3/10").getDataType());
		assertSame(DataType.getEis10s(), data.getElementByAddress("2/0/1").getDataType());
		// Garten.9/1 is a two-level address, 9 << 11 | 1 = 18433. Its EIS 14 type text maps to the
		// unknown data type.
		assertSame(DataType.getUnknown(), data.getElementByAddress((9 << 11) | 1).getDataType());
		assertEquals("Haus", data.getMainName(1));
		assertEquals("OG", data.getMiddleName(1, 3));
		// Only main groups 1, 2 and 9 hold elements, so three are filled.
		assertEquals(3, data.getFilledMainGroups().length);
		assertEquals(2, data.getElementsInGroup(1, 2).length);
	}

	@Test
	public void esfxExportImportRoundTrip() throws Exception {
		ESFData data = importEsf();
		// The types are changed before export so that the ESFX round trip must carry types the ESF
		// text did not have.
		data.getElementByAddress("1/2/3").setDataType(DataType.getDataType(DataType.DATATYPE_EIS2_switch));
		data.getElementByAddress("1/2/4").setDataType(DataType.getDpt29());
		String esfx = ESFFactory.getEsfxDataAsString(data);
		File f = write("data.esfx", ESFFactory.getEsfxData(data));

		ESFData back = new ESFData();
		// The charset is null here, so the .esfx file is read without one.
		assertEquals(ESFFactory.RESULT_SUCCESS, ESFFactory.parseData(f.toURI().toURL(), back, null));
		assertEquals(5, back.getElementCount());
		assertEquals(DataType.DATATYPE_EIS2_switch, back.getElementByAddress("1/2/3").getDataType().getTypeIndex());
		assertSame(DataType.getDpt29(), back.getElementByAddress("1/2/4").getDataType());
		// The middle group name Wind came from the ESF path Aussen.Wind.2/0/1 and must survive the
		// export and re-import.
		assertEquals("Wind", back.getMiddleName(2, 0));
		// Exporting the re-imported data must give the same ESFX string, which checks that nothing
		// was lost or reordered.
		assertEquals(esfx, ESFFactory.getEsfxDataAsString(back));

		ESFData fromFile = new ESFData();
		assertEquals(ESFFactory.RESULT_SUCCESS, ESFFactory.parseEsfxData(f, fromFile));
		assertEquals(esfx, ESFFactory.getEsfxDataAsString(fromFile));
	}

	@Test
	public void brokenEsfxIsAParseError() throws Exception {
		// The XML stops after an opened groups element, so it is not well formed.
		File f = write("bad.esfx", "<?xml version=\"1.0\"?><esfx><groups>".getBytes(StandardCharsets.US_ASCII));
		assertEquals(ESFFactory.RESULT_PARSE_ERROR, ESFFactory.parseEsfxData(f, new ESFData()));
	}

	@Test
	public void brokenEsfxFallsBackToEsf() throws Exception {
		File bad = write("bad.esfx", "<?xml version=\"1.0\"?><esfx><groups>".getBytes(StandardCharsets.US_ASCII));
		assertEquals(ESFFactory.RESULT_PARSE_ERROR, ESFFactory.parseData(bad.toURI().toURL(), new ESFData(), null));
		File esf = write("data.esf", ESF.getBytes(StandardCharsets.ISO_8859_1));
		// The ESFData holds two URLs, the broken ESFX one first. parseData(data) still succeeds
		// because it falls back to the ESF text.
		ESFData data = new ESFData(bad.toURI().toURL(), esf.toURI().toURL());
		assertEquals(ESFFactory.RESULT_SUCCESS, ESFFactory.parseData(data));
		assertEquals(5, data.getElementCount());
	}
}
