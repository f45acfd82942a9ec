/*
 * Shows the user a modal Swing message dialog with six fixed code pages, and returns the one
 * picked as a Charset. The public label strings are not final, so callers can replace them before
 * the dialog is shown to change its wording.
 */
package de.pelravan.globals.esf;

import java.awt.Component;
import java.nio.charset.Charset;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class ESFCharsetSelection {
    public static String STRING_CHARSET_SELECT = "Please select a codepage (if deviant)";
    public static String STRING_CHARSET_DEFAULT = "Default";
    public static String STRING_CHARSET_CYRILLIC = "Cyrillic";
    public static String STRING_CHARSET_GREEK = "Greek";
    public static String STRING_CHARSET_TURKISH = "Turkish";
    public static String STRING_CHARSET_BALTIC = "Baltic";
    public static String STRING_CHARSET_UTF8 ="UTF-8";

    public static Charset showCharsetSelection(Component parent) {
	// Prepare list		
	String[] charsets = new String[]{"ISO-8859-1", "Cp1251", "Cp1253", "Cp1254", "Cp1257", "UTF-8"};
	String charsetString = null;
	
	// Selection dialog
	JComboBox cb = new JComboBox(new Object[]{
		STRING_CHARSET_DEFAULT+" ("+charsets[0]+")",
		STRING_CHARSET_CYRILLIC+" ("+charsets[1]+")",
		STRING_CHARSET_GREEK+" ("+charsets[2]+")",
		STRING_CHARSET_TURKISH+" ("+charsets[3]+")",
		STRING_CHARSET_BALTIC+" ("+charsets[4]+")",
		STRING_CHARSET_UTF8+" ("+charsets[5]+")"});
	JOptionPane.showMessageDialog(parent, new Object[]{STRING_CHARSET_SELECT, cb});
	// The combo entries and the charsets array are built in the same order, so the selected index
	// maps straight to a code page. The dialog's result is ignored, so closing it still returns
	// whatever entry is selected, which starts as ISO-8859-1.
	return Charset.forName(charsets[cb.getSelectedIndex()]);		
	} // showCharsetSelection

}
