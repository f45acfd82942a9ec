/*
 * Defines a datatype that reuses DT_Eis1, passing its own type constant and label to the DT_Eis1
 * constructor.
 */
package de.pelravan.globals.knx.datatype.eis;

public class DT_Eis2_switch extends DT_Eis1 {
    
    public DT_Eis2_switch() {
        super(DATATYPE_EIS2_switch, "EIS 2 (1 Bit)");
    }
}
