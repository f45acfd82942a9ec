package de.pelravan.globals.evbelor;

public class Modules {

	/**
	 * Graphical Roombooking
	 */
	public static final boolean SHOW_ROOM_ALLOCATION_PLAN = true;

	/**
	 * new Visu
	 */
	public static final boolean SHOW_AJAX_VISUALIZATION = true;
	
	/**
	 * edit preferences for new visu
	 */
	public static final boolean SHOW_EDIT_TABLEVISU = true;
	
	public static final boolean SHOW_CONFIG_DBCONFIG = true;
	
	/**
	 * allow customisation of startpage
	 */
	public static final boolean SHOW_CONFIG_STARTPAGE = true;
	
	/**
	 * licence configuration
	 */
	public static final boolean SHOW_CONFIG_LICENCE = true;
	
	public static final boolean SHOW_KNX = true;

	/**
	 * 
	 * EnOcean-Panel
	 * 
	 */
	public static final boolean SHOW_ENOCEAN = true;

	/**
	 * 
	 * Jobs Roomtemperaturregler
	 * 
	 */
	public static final boolean SHOW_JOB_RTR = true;

	public static final boolean SHOW_TOPOLOGY_EDITOR = false;

}
