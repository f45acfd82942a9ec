/*
 * Describes one catalogue entry: a group address with a title, a data type and a priority string.
 * Elements are ordered by address, which is how ESFData sorts its results. They print as part of
 * the address followed by the title.
 */
package de.pelravan.globals.esf;

import de.pelravan.globals.knx.address.EIBAddress2;
import de.pelravan.globals.knx.address.EIBAddressFormat;
import de.pelravan.globals.knx.datatype.DataType;

public class ESFElement implements Comparable<ESFElement> {
    
    private String title;
    private EIBAddress2 address;
    private DataType<?> dataType;
    private String priority;
    
    public ESFElement(String title, EIBAddress2 address, DataType<?> dataType) {
	this.dataType = DataType.getUnknown();
	this.priority = "Low";
	this.title = title;
	this.address = address;
	this.dataType = dataType;
    } // ESFElement

    /**
     * Builds a default entry with an empty title, an address made from int 1, the unknown data
     * type and priority "Low".
     */
    public ESFElement() {
	this.dataType = DataType.getUnknown();
	this.priority = "Low";
	title = "";
	address = EIBAddress2.getAddress(1);
    } // ESFElement()
    
    public String getTitle() {
	return title;
    } // getTitle

    public EIBAddress2 getAddress() {
	return address;
    } // getAddress

    public void setDataType(DataType<?> dataType) {
	this.dataType = dataType;
    } // setDataType

    public DataType<?> getDataType() {
	return dataType;
    } // getDataType

    public void setTitle(String title) {
	this.title = title;
    } // setTitle

    public void setAddress(int address) {
	this.address = EIBAddress2.getAddress(address);
    } // setAddress

    public void setPriority(String priority) {
	this.priority = priority;
    } // setPriority
    
    public String getPriority() {
	return priority;
    } // getPriority

    @Override
    public int compareTo(ESFElement element) {
	return this.address.compareTo(element.address);
    } // compareTo

    @Override
    public String toString() {
	// is2Layer is a global switch, so the same element prints through getSub2 or getSub3 depending
	// on the address format currently set.
	if(EIBAddressFormat.is2Layer()) 
	    return address.getSub2()+" "+title;
	else
	    return address.getSub3()+" "+title;
    } // toString
    
} // class ESFElement
