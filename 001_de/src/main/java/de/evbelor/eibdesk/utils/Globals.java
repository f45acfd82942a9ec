/*
 * Holds shared constants and one styling helper for the desktop visualisation: remote locations of
 * the project archive for HTTP and SFTP access, integer codes for the element kinds, a
 * black-and-white colour scheme, and classpath paths of the icon images for each button state. The
 * messages field is the only mutable state; it is a shared static for localized text and is null
 * until something assigns it. adoptStyle applies the colour scheme to any component and, when
 * asked, strips a button down to its icon.
 */
package de.evbelor.eibdesk.utils;

import de.evbelor.utils.localization.Messages;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.JButton;
import javax.swing.JComponent;

public class Globals {
	
	/**
	 * The HTTP base is a relative path while the SFTP base is absolute, so each has its own
	 * project file path below rather than one shared path.
	 */
	public static final String BASIC_PATH_HTTP = "users/bt1/visu";
	public static final String BASIC_PATH_SFTP = "/home/bt1/htdocs/visu";
	
	public static final String PROJECT_FILE_NAME = "eibDesk.xml.zip";
	/**
	 * Joined with a slash, this gives "users/bt1/visu/eibDesk.xml.zip"; the SFTP variant gives
	 * "/home/bt1/htdocs/visu/eibDesk.xml.zip".
	 */
	public static final String PROJECT_FILE_PATH_HTTP = BASIC_PATH_HTTP + "/" + PROJECT_FILE_NAME;
	public static final String PROJECT_FILE_PATH_SFTP = BASIC_PATH_SFTP + "/" + PROJECT_FILE_NAME;
	
	/**
	 * Consecutive codes from 0 to 7, one per element kind; a new kind needs a value not already
	 * taken here, or two kinds would share a code.
	 */
	public static final int ELEMENT_SWITCH = 0;
	public static final int ELEMENT_TEMPERATUR = 1;
	public static final int ELEMENT_JALOUSIEMOVE = 2;
	public static final int ELEMENT_JALOUSIESTEP = 3;
	public static final int ELEMENT_DIMMER = 4;
	public static final int ELEMENT_4BIT_DIMMER = 5;
	public static final int ELEMENT_PUSHBUTTON = 6;
	public static final int ELEMENT_BUTTON_EIS14 = 7;

	/**
	 * Background and foreground are the pair that adoptStyle applies to every component it is
	 * given.
	 */
	public static final Color COLOR_BACKGROUND = Color.BLACK;
	public static final Color COLOR_FOREGROUND = Color.WHITE;
	
	/**
	 * Not final and not initialised here, so it stays null until assigned; code that reads it must
	 * run after that assignment.
	 */
	public static Messages messages;

	/**
	 * Icon paths are classpath resource names with no leading slash, relative to the classpath
	 * root.
	 */
	public static final String ICON_LOOKUP = "de/evbelor/eibdesk/gfx/icons/lookup.png";

	public static final String ICON_DELETE_DEFAULT = "de/evbelor/eibdesk/gfx/icons/delete_default.png";
	/**
	 * The hover and pressed constants name the same file, so hovering shows the pressed image;
	 * every three-state icon group below follows this pattern.
	 */
	public static final String ICON_DELETE_HOVER = "de/evbelor/eibdesk/gfx/icons/delete_pressed.png";
	public static final String ICON_DELETE_PRESSED = "de/evbelor/eibdesk/gfx/icons/delete_pressed.png";

	public static final String ICON_DOWN_DEFAULT = "de/evbelor/eibdesk/gfx/icons/down_default.png";
	public static final String ICON_DOWN_HOVER = "de/evbelor/eibdesk/gfx/icons/down_pressed.png";
	public static final String ICON_DOWN_PRESSED = "de/evbelor/eibdesk/gfx/icons/down_pressed.png";
	
	public static final String ICON_UP_DEFAULT = "de/evbelor/eibdesk/gfx/icons/up_default.png";
	public static final String ICON_UP_HOVER = "de/evbelor/eibdesk/gfx/icons/up_pressed.png";
	public static final String ICON_UP_PRESSED = "de/evbelor/eibdesk/gfx/icons/up_pressed.png";
	
	public static final String ICON_BTN_JALOUSIE_MOVE_DOWN_DEFAULT = "de/evbelor/eibdesk/gfx/buttons/jalousie/move_down_default.png";
	public static final String ICON_BTN_JALOUSIE_MOVE_DOWN_HOVER = "de/evbelor/eibdesk/gfx/buttons/jalousie/move_down_pressed.png";
	public static final String ICON_BTN_JALOUSIE_MOVE_DOWN_PRESSED = "de/evbelor/eibdesk/gfx/buttons/jalousie/move_down_pressed.png";

	public static final String ICON_BTN_JALOUSIE_MOVE_UP_DEFAULT = "de/evbelor/eibdesk/gfx/buttons/jalousie/move_up_default.png";
	public static final String ICON_BTN_JALOUSIE_MOVE_UP_HOVER = "de/evbelor/eibdesk/gfx/buttons/jalousie/move_up_pressed.png";
	public static final String ICON_BTN_JALOUSIE_MOVE_UP_PRESSED = "de/evbelor/eibdesk/gfx/buttons/jalousie/move_up_pressed.png";

	public static final String ICON_BTN_JALOUSIE_MOVE_STOP_DEFAULT = "de/evbelor/eibdesk/gfx/buttons/jalousie/move_stop_default.png";
	public static final String ICON_BTN_JALOUSIE_MOVE_STOP_HOVER = "de/evbelor/eibdesk/gfx/buttons/jalousie/move_stop_pressed.png";
	public static final String ICON_BTN_JALOUSIE_MOVE_STOP_PRESSED = "de/evbelor/eibdesk/gfx/buttons/jalousie/move_stop_pressed.png";

	public static final String ICON_BTN_JALOUSIE_STEP_DOWN_DEFAULT = "de/evbelor/eibdesk/gfx/buttons/jalousie/step_down_default.png";
	public static final String ICON_BTN_JALOUSIE_STEP_DOWN_HOVER = "de/evbelor/eibdesk/gfx/buttons/jalousie/step_down_pressed.png";
	public static final String ICON_BTN_JALOUSIE_STEP_DOWN_PRESSED = "de/evbelor/eibdesk/gfx/buttons/jalousie/step_down_pressed.png";

	public static final String ICON_BTN_JALOUSIE_STEP_UP_DEFAULT = "de/evbelor/eibdesk/gfx/buttons/jalousie/step_up_default.png";
	public static final String ICON_BTN_JALOUSIE_STEP_UP_HOVER = "de/evbelor/eibdesk/gfx/buttons/jalousie/step_up_pressed.png";
	public static final String ICON_BTN_JALOUSIE_STEP_UP_PRESSED = "de/evbelor/eibdesk/gfx/buttons/jalousie/step_up_pressed.png";
	
	public static final String ICON_BTN_TEMPERATUR_DOWN_DEFAULT = "de/evbelor/eibdesk/gfx/buttons/temperatur/temp_down_default.png";
	public static final String ICON_BTN_TEMPERATUR_DOWN_HOVER = "de/evbelor/eibdesk/gfx/buttons/temperatur/temp_down_pressed.png";
	public static final String ICON_BTN_TEMPERATUR_DOWN_PRESSED = "de/evbelor/eibdesk/gfx/buttons/temperatur/temp_down_pressed.png";

	public static final String ICON_BTN_TEMPERATUR_UP_DEFAULT = "de/evbelor/eibdesk/gfx/buttons/temperatur/temp_up_default.png";
	public static final String ICON_BTN_TEMPERATUR_UP_HOVER = "de/evbelor/eibdesk/gfx/buttons/temperatur/temp_up_pressed.png";
	public static final String ICON_BTN_TEMPERATUR_UP_PRESSED = "de/evbelor/eibdesk/gfx/buttons/temperatur/temp_up_pressed.png";

	public static final String ICON_BTN_SWITCH_ON_DEFAULT = "de/evbelor/eibdesk/gfx/buttons/switch1bit/on_default.png";
	public static final String ICON_BTN_SWITCH_ON_HOVER = "de/evbelor/eibdesk/gfx/buttons/switch1bit/on_pressed.png";
	public static final String ICON_BTN_SWITCH_ON_PRESSED = "de/evbelor/eibdesk/gfx/buttons/switch1bit/on_pressed.png";

	public static final String ICON_BTN_SWITCH_OFF_DEFAULT = "de/evbelor/eibdesk/gfx/buttons/switch1bit/off_default.png";
	public static final String ICON_BTN_SWITCH_OFF_HOVER = "de/evbelor/eibdesk/gfx/buttons/switch1bit/off_pressed.png";
	public static final String ICON_BTN_SWITCH_OFF_PRESSED = "de/evbelor/eibdesk/gfx/buttons/switch1bit/off_pressed.png";

	/**
	 * The push button has only default and pressed images, with no hover constant.
	 */
	public static final String ICON_BTN_PUSHBUTTON_DEFAULT = "de/evbelor/eibdesk/gfx/buttons/pushbutton/default.png";
	public static final String ICON_BTN_PUSHBUTTON_PRESSED = "de/evbelor/eibdesk/gfx/buttons/pushbutton/pressed.png";
	
	/**
	 * The 4-bit dimmer keeps up and down images in the same folder, with the direction as the file
	 * name prefix.
	 */
	public static final String ICON_BTN_4BIT_DIMMER_UP_DEFAULT = "de/evbelor/eibdesk/gfx/buttons/dimmer4bit/up_default.png";
	public static final String ICON_BTN_4BIT_DIMMER_UP_HOVER = "de/evbelor/eibdesk/gfx/buttons/dimmer4bit/up_pressed.png";
	public static final String ICON_BTN_4BIT_DIMMER_UP_PRESSED = "de/evbelor/eibdesk/gfx/buttons/dimmer4bit/up_pressed.png";
	
	public static final String ICON_BTN_4BIT_DIMMER_DOWN_DEFAULT = "de/evbelor/eibdesk/gfx/buttons/dimmer4bit/down_default.png";
	public static final String ICON_BTN_4BIT_DIMMER_DOWN_HOVER = "de/evbelor/eibdesk/gfx/buttons/dimmer4bit/down_pressed.png";
	public static final String ICON_BTN_4BIT_DIMMER_DOWN_PRESSED = "de/evbelor/eibdesk/gfx/buttons/dimmer4bit/down_pressed.png";
	
	/**
	 * Styles c in place and returns the same instance, so the call can wrap a constructor
	 * expression. The border is stripped only when removeBorder is true and c is a JButton; for
	 * any other component removeBorder has no effect.
	 */
	public static JComponent adoptStyle(JComponent c, boolean removeBorder) {
		if (removeBorder && c instanceof JButton) {
			((JButton)c).setBorderPainted(false);
			((JButton)c).setContentAreaFilled(false);
			// With border painting and content fill off, also removing the border drops its
			// insets, so the icon is all that shows of the button.
			c.setBorder(null);
			// With no border drawn, the hand cursor is the only hint that the icon can be clicked.
			c.setCursor(new Cursor(Cursor.HAND_CURSOR));
		}
		// Opacity is set so that the black background is actually painted; otherwise the parent
		// would show through.
		c.setOpaque(true);
		c.setForeground(COLOR_FOREGROUND);
		c.setBackground(COLOR_BACKGROUND);
		return c;
	}
	
}
