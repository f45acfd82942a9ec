/*
 * A group that also records the index of its parent main group.
 */
package de.pelravan.globals.esf;

public class MiddleGroup
	extends ESFGroup
{
	public int main;
	
	public MiddleGroup (final String name, final int main, final int index)
	{
		super (name, index);
		
		this.main = main;
	}
}
