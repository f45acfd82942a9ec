/*
 * Builds a JSON document that lists each enabled job library of the synced BMXJobContainer. Each
 * entry holds the library's lib id, its name and the jobs that match it, and the whole document is
 * printed to standard output. Nothing is returned or stored.
 */
package de.evbelor.net.bmx.jobs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.pelravan.globals.jobdata.BMXBasicJobData;
import de.pelravan.globals.jobdata.BMXJobInfo;

import java.util.Iterator;

public class BMXJobExtraInfo {

	/**
	 * Set by syncJobExtraInfo before createJobExtraInfo reads it; null until the first sync.
	 */
	private BMXJobContainer container;

	public BMXJobExtraInfo() {
	}


	public void syncJobExtraInfo(BMXJobContainer container) {
		this.container = container;
		
		createJobExtraInfo();
	}
	

	private void createJobExtraInfo() {
		JsonObject root = new JsonObject();
		
		// version
		root.addProperty("version", Integer.valueOf(1));
		// lastChange
		root.addProperty("lastChange", Integer.valueOf(0));
		// jobList
		JsonArray jobList = new JsonArray();
		// Added while still empty; Gson holds the array itself, so entries appended in the loop
		// still show up in root.
		root.add("jobList",  jobList);
		
		Iterator<BMXJobInfo> jiIter = container.getJobList().getEnabledJobs().iterator();
		while (jiIter.hasNext()) {
			BMXJobInfo ji = jiIter.next();
			
			JsonObject jobListEntry = new JsonObject();
			
			JsonObject libId = new JsonObject();
			libId.addProperty("main",  Integer.valueOf(ji.getLibId().getMain()));
			libId.addProperty("id",  Integer.valueOf(ji.getLibId().getID()));
			libId.addProperty("version",  Integer.valueOf(ji.getLibId().getVersion()));
			
			jobListEntry.add("libId",  libId);
			jobListEntry.addProperty("name",  ji.toString());
			
			JsonArray jobs = new JsonArray();
			
			// Jobs are selected by this library's id and the entry's min and max version; no match
			// gives an empty jobs array.
			Iterator<BMXBasicJobData> jdIter = container.getJobsByLibID(ji.getLibId(), ji.getMinVersion(), ji.getMaxVersion()).iterator();
			while (jdIter.hasNext()) {
				BMXBasicJobData jd = jdIter.next();
				JsonObject job = new JsonObject();
				job.addProperty("name", jd.getName());
				// Stamped with the time of this build, while root lastChange stays 0.
				job.addProperty("lastChange",  Long.valueOf(System.currentTimeMillis()));
				job.addProperty("title",  jd.getName());
				job.addProperty("comment", "Comment.....");
				jobs.add(job);
			}
			jobListEntry.add("jobs",  jobs);
			jobList.add(jobListEntry);
		}
		
		
		System.out.println(root.toString());
	}

}
