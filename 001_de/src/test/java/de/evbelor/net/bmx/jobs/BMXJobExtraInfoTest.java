/*
 * Checks that BMXJobExtraInfo.syncJobExtraInfo prints one JSON document to System.out describing
 * each job type the container was offered: its lib id split into main and id, its name and its
 * jobs' titles. System.out is swapped for a buffer and restored in finally, so later tests still
 * write to the console.
 */
package de.evbelor.net.bmx.jobs;

import static org.junit.Assert.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.evbelor.net.bmx.BMXConnection;
import de.evbelor.net.bmx.BMXConnectionHandler;
import de.pelravan.globals.jobdata.BMXBasicJobData;
import de.pelravan.globals.jobdata.BMXJobList;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class BMXJobExtraInfoTest {

	@Test
	public void summaryNamesEachOfferedJobTypeByItsLibId() {
		// No socket is opened to port 1; only the handler's job container is used, filled directly
		// below as if the device had answered.
		BMXJobContainer container = new BMXConnectionHandler(new BMXConnection("127.0.0.1", 1, "test", 0, ""), 0).getBMXJobContainer();
		// what the device answers to the job type and job list requests
		container.getAutoPossibility(BMXJobList.LIBID_SCENE, "scene");
		container.getAutoListe(new BMXBasicJobData(BMXJobList.LIBID_SCENE, "Szene 1", false));

		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			new BMXJobExtraInfo().syncJobExtraInfo(container);
		} finally {
			System.setOut(out);
		}
		// The output is trimmed before parsing, and the first entry of the "jobList" array is the
		// scene type offered above.
		JsonObject entry = JsonParser.parseString(buffer.toString().trim()).getAsJsonObject()
				.getAsJsonArray("jobList").get(0).getAsJsonObject();
		JsonObject libId = entry.getAsJsonObject("libId");
		assertEquals(2, libId.get("main").getAsInt());
		assertEquals(4, libId.get("id").getAsInt());
		assertEquals("SCENE", entry.get("name").getAsString());
		// The job added through getAutoListe appears under its type with its title unchanged.
		assertEquals("Szene 1", entry.getAsJsonArray("jobs").get(0).getAsJsonObject().get("title").getAsString());
	}
}
