/*
 * Builds a fixed catalogue of job types and tracks which of them are enabled. The constructor
 * fills one list with a BMXJobInfo per known LibID, each with its accepted version range. Lookups
 * scan that list in insertion order and match ids with LibID.equalsLibID. Callers reset the flags
 * with clear, enable matching entries through getAutoPossibility, then read the result with
 * getEnabledJobs. The flags live on the entries themselves, so every user of one BMXJobList sees
 * the same state.
 */
package de.pelravan.globals.jobdata;

import java.util.ArrayList;

public class BMXJobList {

	public static final LibID LIBID_LOGIC = new LibID(2, 1, 1);
	public static final LibID LIBID_STAIRCASE = new LibID(2, 2, 0);
	public static final LibID LIBID_DELAYER = new LibID(2, 3, 0);
	public static final LibID LIBID_SCENE = new LibID(2, 4, 0);
	public static final LibID LIBID_HYSTERESE = new LibID(2, 8, 0);
	public static final LibID LIBID_HYSTERESE2 = new LibID(2, 9, 0);
	public static final LibID LIBID_COMPARATOR = new LibID(2, 10, 0);
	public static final LibID LIBID_MATHEMATICS = new LibID(2, 17, 0);
	public static final LibID LIBID_COUNTER = new LibID(2, 18, 0);
	public static final LibID LIBID_INTEGRATOR = new LibID(2, 19, 0);
	public static final LibID LIBID_RTR = new LibID(2, 20, 0);
	public static final LibID LIBID_DALI_MONITOR = new LibID(2, 21, 0);
	
	public static final LibID LIBID_WEEKTIMER = new LibID(3, 1, 0);
	public static final LibID LIBID_YEARTIMER = new LibID(3, 2, 0);
	public static final LibID LIBID_TIMESENDER = new LibID(3, 3, 0);
	public static final LibID LIBID_DATESENDER = new LibID(3, 4, 0);
	public static final LibID LIBID_ASTROTIMER = new LibID(3, 5, 0);
	
	public static final LibID LIBID_SMS = new LibID(4, 1, 0);	 
	public static final LibID LIBID_CALLREDIRECTION = new LibID(4, 2, 0);	
	public static final LibID LIBID_SMAIL = new LibID(4, 9, 0);
	
	public static final LibID LIBID_TIMERECEIVER = new LibID(9, 2, 0);	
	public static final LibID LIBID_DATERECEIVER = new LibID(9, 3, 0);
	
	public static final LibID LIBID_USENDER = new LibID(16, 1, 0);
	public static final LibID LIBID_UREMOTE = new LibID(16, 2, 0);
	public static final LibID LIBID_URECV = new LibID(16, 3, 0);
	public static final LibID LIBID_SLIMSERV_RECV = new LibID(16, 3, 1);
	public static final LibID LIBID_IRTRANS_RECV = new LibID(16, 3, 2);
	public static final LibID LIBID_REMOTEBASIC_RECV = new LibID(16, 3, 3);
	public static final LibID LIBID_XPLS = new LibID(16, 4, 0);
	public static final LibID LIBID_XPLR = new LibID(16, 5, 0);
	public static final LibID LIBID_WOL = new LibID(16, 6, 0);
	public static final LibID LIBID_SMUX = new LibID(16, 7, 0);
	public static final LibID LIBID_RSSF = new LibID(16, 8, 0);
	public static final LibID LIBID_SBCONTROLLER = new LibID(16, 9, 0);
	public static final LibID LIBID_HTTPREQ = new LibID(16, 10, 0);
	
	public static final String KEY_JOB_CONSTRUCTOR = "JOB_CONSTRUCTOR";

	/**
	 * Owned by this instance; entries are only added in the constructor and never removed, so
	 * later calls change only their enabled flags.
	 */
	private ArrayList<BMXJobInfo> ljl = new ArrayList<BMXJobInfo>();

	/**
	 * Each range here equals the third constructor argument of its LibID, for example
	 * SLIMSERV_RECV (16, 3, 1) with range 1 to 1. The order set here is the order getEnabledJobs
	 * returns, which puts DALI_MONITOR last although its constant is declared with the group-2
	 * ids.
	 */
	public BMXJobList() {
		ljl.add(new BMXJobInfo(LIBID_LOGIC, "LOGIC", 1, 1));
		ljl.add(new BMXJobInfo(LIBID_STAIRCASE, "STAIRCASE", 0, 0));
		ljl.add(new BMXJobInfo(LIBID_DELAYER, "DELAYER", 0, 0));
		ljl.add(new BMXJobInfo(LIBID_SCENE, "SCENE", 0, 0));
		ljl.add(new BMXJobInfo(LIBID_HYSTERESE, "HYSTERESE", 0, 0));
		ljl.add(new BMXJobInfo(LIBID_HYSTERESE2, "HYSTERESE2", 0, 0));
		ljl.add(new BMXJobInfo(LIBID_COMPARATOR, "COMPARATOR", 0, 0));
		ljl.add(new BMXJobInfo(LIBID_MATHEMATICS, "MATHEMATICS", 0, 0));
		ljl.add(new BMXJobInfo(LIBID_COUNTER, "COUNTER", 0, 0));
		ljl.add(new BMXJobInfo(LIBID_INTEGRATOR, "INTEGRATOR", 0, 0));
		ljl.add(new BMXJobInfo(LIBID_RTR, "RTR", 0, 0));
		ljl.add(new BMXJobInfo(LIBID_WEEKTIMER, "WEEKTIMER", 0, 0));
		ljl.add(new BMXJobInfo(LIBID_YEARTIMER, "YEARTIMER", 0, 0));
		ljl.add(new BMXJobInfo(LIBID_TIMESENDER, "TIMESENDER", 0, 0));
		ljl.add(new BMXJobInfo(LIBID_DATESENDER, "DATESENDER", 0, 0));
		ljl.add(new BMXJobInfo(LIBID_ASTROTIMER, "ASTROTIMER", 0, 0));
		ljl.add(new BMXJobInfo(LIBID_SMS, "SMS", 0, 0));
		ljl.add(new BMXJobInfo(LIBID_CALLREDIRECTION, "CALLREDIRECTION", 1, 1));	
		ljl.add(new BMXJobInfo(LIBID_SMAIL, "SMAIL", 0, 0));
		
		ljl.add(new BMXJobInfo(LIBID_TIMERECEIVER, "TIMERECEIVER", 0, 0));	
		ljl.add(new BMXJobInfo(LIBID_DATERECEIVER, "DATERECEIVER", 0, 0));	
		ljl.add(new BMXJobInfo(LIBID_USENDER, "USENDER", 0, 0));
		ljl.add(new BMXJobInfo(LIBID_UREMOTE, "UREMOTE", 0, 0));
		ljl.add(new BMXJobInfo(LIBID_URECV, "URECV", 0, 0));
		ljl.add(new BMXJobInfo(LIBID_SLIMSERV_RECV, "SLIMSERV_RECV", 1, 1));
		ljl.add(new BMXJobInfo(LIBID_IRTRANS_RECV, "IRTRANS_RECV", 2, 2));
		ljl.add(new BMXJobInfo(LIBID_REMOTEBASIC_RECV, "REMOTEBASIC_RECV", 3, 3));
		ljl.add(new BMXJobInfo(LIBID_XPLS, "XPLS", 0, 0));
		ljl.add(new BMXJobInfo(LIBID_XPLR, "XPLR", 0, 0));
		ljl.add(new BMXJobInfo(LIBID_WOL, "WOL", 0, 0));
		ljl.add(new BMXJobInfo(LIBID_SMUX, "SMUX", 0, 0));
		ljl.add(new BMXJobInfo(LIBID_RSSF, "RSSF", 0, 0));
		ljl.add(new BMXJobInfo(LIBID_SBCONTROLLER, "SBCONTROLLER", 0, 0));
		ljl.add(new BMXJobInfo(LIBID_HTTPREQ, "HTTPREQ", 0, 0));
		
		
		ljl.add(new BMXJobInfo(LIBID_DALI_MONITOR, "DALI_MONITOR", 0, 0));
	}

	/**
	 * Resets every entry to disabled without touching the list, so it is the step to run before
	 * enabling a fresh set.
	 */
	public void clear() {
		for (BMXJobInfo jobinfo : ljl)
			jobinfo.setEnabled(false);
	}

	/**
	 * Returns the first entry in list order whose LibID matches, ignoring the version range, or
	 * null when none matches.
	 */
	public BMXJobInfo getJob(LibID id) {
		for (BMXJobInfo jobinfo : ljl)
			if (jobinfo.getLibId().equalsLibID(id))
				return jobinfo;
		return null;
	}

	/**
	 * Unlike getJob, an id counts here only when an entry matches it and its version also lies in
	 * that entry's range.
	 */
	public boolean isValidJob(LibID id) {
		for (BMXJobInfo jobinfo : ljl)
			if (jobinfo.getLibId().equalsLibID(id) && jobinfo.isValidVersion(id))
				return true;
		return false;
	}

	/**
	 * Enables each matching entry whose range accepts the version, not just the first; other
	 * entries keep their flags, so earlier enables stay set until clear runs.
	 */
	public void getAutoPossibility(LibID libid, String nativename) {
		for (BMXJobInfo jobinfo : ljl)
			if (jobinfo.getLibId().equalsLibID(libid) && jobinfo.isValidVersion(libid))
				jobinfo.setEnabled(true);
	}

	/**
	 * Builds a new list on each call, so callers may change it freely, but the entries in it are
	 * the shared ones and setEnabled on them changes this catalogue.
	 */
	public ArrayList<BMXJobInfo> getEnabledJobs() {
		ArrayList<BMXJobInfo> ljl2 = new ArrayList<BMXJobInfo>();
		for (BMXJobInfo jobinfo : ljl)
			if (jobinfo.isEnabled())
				ljl2.add(jobinfo);
		return ljl2;
	}
}
