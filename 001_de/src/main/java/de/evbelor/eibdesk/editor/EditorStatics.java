package de.evbelor.eibdesk.editor;

public class EditorStatics {
	
	/**
	 * maximum number of possible offices
	 */
	protected static int MAXOFFICES = 3;
	
	/**
	 * message key of the editor title
	 */
	protected static String TITLE_KEY = "editor_title_demo";

}
