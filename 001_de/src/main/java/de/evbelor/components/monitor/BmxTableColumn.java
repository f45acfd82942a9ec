/*
 * Abstract table column that orders itself by an integer key and shows its name as header;
 * subclasses turn a BMXTelegram into the cell text.
 */
package de.evbelor.components.monitor;

import de.pelravan.globals.bmx.BMXTelegram;

public abstract class BmxTableColumn implements Comparable<BmxTableColumn> {
	
	private int key;
	private String name;
	
	public BmxTableColumn(int key, String name){
		this.key = key;
		this.name = name;
	}
	
	public Object getHeaderValue(){
		return name;
	}
	
	@Override
	public String toString(){
		return getHeaderValue().toString();
	}
	
	public abstract String getValue(BMXTelegram t);

	@Override
	public int compareTo(BmxTableColumn t) {
		// Sorts columns by ascending key; equal keys compare as 0.
		return this.key - t.key;
	}
}
