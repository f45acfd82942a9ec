/*
 * Reuses the DT_Eis14s behaviour under its own datatype constant and a signed one-byte label.
 */
package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.eis.DT_Eis14s;

public class DT_Dpt_6_010 extends DT_Eis14s {
    
    public DT_Dpt_6_010() {
        super(DATATYPE_DPT_6_010, "DPT 6.010 (1 Byte signed)");
    }
}
