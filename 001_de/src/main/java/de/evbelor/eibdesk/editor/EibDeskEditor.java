package de.evbelor.eibdesk.editor;

import de.evbelor.eibdesk.utils.Globals;
import de.evbelor.utils.localization.Messages;

/**
 * Start of the eibDesk editor.
 */
public class EibDeskEditor {

	public static void main(String[] args) {
		Globals.messages = new Messages("de.evbelor.eibdesk.messages");
		new EditorFrame();
	}
}
