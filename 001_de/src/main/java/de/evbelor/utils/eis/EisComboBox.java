/*
 * A combo box of EIS format choices. Each entry pairs an EisConverter code with a display label.
 * Entries are added in a fixed order, and only for the codes whose flag is true in the given
 * array. setEis and getCurrentEis translate between a code and the selected entry.
 */
package de.evbelor.utils.eis;

import javax.swing.JComboBox;

public class EisComboBox extends JComboBox {

    /**
     * The array is indexed by EisConverter codes, up to EISURL at 17, so it needs at least 18
     * flags. Codes 12 and 13 are never offered, whatever their flags.
     */
    public EisComboBox(boolean[] enabled) {

        if (enabled[EisConverter.EIS0])
        addItem(new ComboBoxItem(EisConverter.EIS0,"PLAIN (x byte hex)"));
        if (enabled[EisConverter.EIS1])
        addItem(new ComboBoxItem(EisConverter.EIS1,"EIS 1 (1 bit)"));
        if (enabled[EisConverter.EIS2])
        addItem(new ComboBoxItem(EisConverter.EIS2,"EIS 2 (4 bit Dimming)"));
        if (enabled[EisConverter.EIS3])
        addItem(new ComboBoxItem(EisConverter.EIS3,"EIS 3 (3 byte time: ddd hh:mm:ss)"));
        if (enabled[EisConverter.EIS4])
        addItem(new ComboBoxItem(EisConverter.EIS4,"EIS 4 (3 byte date: dd.mm.yyyy)"));
        if (enabled[EisConverter.EIS5])
        addItem(new ComboBoxItem(EisConverter.EIS5,"EIS 5 (2 byte float)"));
        if (enabled[EisConverter.EIS6])
        addItem(new ComboBoxItem(EisConverter.EIS6,"EIS 6 (1 byte 0-100%)"));
        if (enabled[EisConverter.EIS8])
        addItem(new ComboBoxItem(EisConverter.EIS8,"EIS 8 (priority)"));
        if (enabled[EisConverter.EIS9])
        addItem(new ComboBoxItem(EisConverter.EIS9,"EIS 9 (32 bit float)"));
        if (enabled[EisConverter.EIS10])
        addItem(new ComboBoxItem(EisConverter.EIS10,"EIS 10 (16 bit integer)"));
        if (enabled[EisConverter.EIS11])
        addItem(new ComboBoxItem(EisConverter.EIS11,"EIS 11 (32 bit integer)"));
        if (enabled[EisConverter.EIS14])
        addItem(new ComboBoxItem(EisConverter.EIS14, "EIS 14u (1 byte 0-255)"));
        if (enabled[EisConverter.EIS14s])
        addItem(new ComboBoxItem(EisConverter.EIS14s, "EIS 14s (1 byte -128 - +127)"));
        if (enabled[EisConverter.EIS15])
        addItem(new ComboBoxItem(EisConverter.EIS15,"EIS 15 (String)"));
        if (enabled[EisConverter.EISURL])
        addItem(new ComboBoxItem(EisConverter.EISURL, "URL"));

    }



    /**
     * The default renderer of JComboBox displays toString, so the label is shown while the code
     * stays hidden.
     */
    class ComboBoxItem {
        private String text;
        private int eis;

        public ComboBoxItem(int eis, String text) {
            this.text = text;
            this.eis = eis;
        }

        @Override
        public String toString() {
            return text;
        }

        public int getEis() {
            return eis;
        }
    }

    /**
     * Selects the first entry carrying the code. If no entry has it, the current selection is left
     * unchanged.
     */
    public void setEis(int eis) {
        for (int i=0; i<getItemCount();i++){
            if (((ComboBoxItem)getItemAt(i)).getEis() == eis){
                setSelectedIndex(i);
                break;
            }
        }
    }

    /**
     * With no entry selected, for example when no flag was enabled, getSelectedItem returns null
     * and this call throws NullPointerException.
     */
    public int getCurrentEis() {
        return ((ComboBoxItem)getSelectedItem()).getEis();
    }
}
