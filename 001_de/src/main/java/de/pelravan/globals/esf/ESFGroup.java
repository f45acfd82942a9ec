/*
 * Pairs a title with an index, and converting it to text gives only the title.
 */
package de.pelravan.globals.esf;

public class ESFGroup {

	public String title;
	public int index;

	public ESFGroup(String title, int index) {
		this.title = title;
		this.index = index;
	}

	public String toString() {
		return title;
	}
}
