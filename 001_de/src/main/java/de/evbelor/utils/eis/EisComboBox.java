package de.evbelor.utils.eis;

import javax.swing.JComboBox;

public class EisComboBox extends JComboBox {

    public EisComboBox(boolean[] enabled) {

        if (enabled[0])
        addItem(new ComboBoxItem(EisConverter.EIS0,"PLAIN (x byte hex)"));
        if (enabled[1])
        addItem(new ComboBoxItem(EisConverter.EIS1,"EIS 1 (1 bit)"));
        if (enabled[2])
        addItem(new ComboBoxItem(EisConverter.EIS2,"EIS 2 (4 bit Dimming)"));
        if (enabled[3])
        addItem(new ComboBoxItem(EisConverter.EIS3,"EIS 3 (3 byte time: ddd hh:mm:ss)"));
        if (enabled[4])
        addItem(new ComboBoxItem(EisConverter.EIS4,"EIS 4 (3 byte date: dd.mm.yyyy)"));
        if (enabled[5])
        addItem(new ComboBoxItem(EisConverter.EIS5,"EIS 5 (2 byte float)"));
        if (enabled[6])
        addItem(new ComboBoxItem(EisConverter.EIS6,"EIS 6 (1 byte 0-100%)"));
        if (enabled[8])
        addItem(new ComboBoxItem(EisConverter.EIS8,"EIS 8 (priority)"));
        if (enabled[9])
        addItem(new ComboBoxItem(EisConverter.EIS9,"EIS 9 (32 bit float)"));
        if (enabled[10])
        addItem(new ComboBoxItem(EisConverter.EIS10,"EIS 10 (16 bit integer)"));
        if (enabled[11])
        addItem(new ComboBoxItem(EisConverter.EIS11,"EIS 11 (32 bit integer)"));
        if (enabled[14])
        addItem(new ComboBoxItem(EisConverter.EIS14, "EIS 14u (1 byte 0-255)"));
        if (enabled[16])
        addItem(new ComboBoxItem(EisConverter.EIS14s, "EIS 14s (1 byte -128 - +127)"));
        if (enabled[15])
        addItem(new ComboBoxItem(EisConverter.EIS15,"EIS 15 (String)"));
        if (enabled[17])
        addItem(new ComboBoxItem(EisConverter.EISURL, "URL"));

    }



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

    public void setEis(int eis) {
        for (int i=0; i<getItemCount();i++){
            if (((ComboBoxItem)getItemAt(i)).getEis() == eis){
                setSelectedIndex(i);
                break;
            }
        }
    }

    public int getCurrentEis() {
        return ((ComboBoxItem)getSelectedItem()).getEis();
    }
}
