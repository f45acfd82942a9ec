/*
 * A main group that, when constructed, creates its eight middle groups, each tagged with this
 * group's index as its parent.
 */
package de.pelravan.globals.esf;

public class MainGroup
	extends ESFGroup
{
	public MiddleGroup[] middleGroup;
	
	public MainGroup (final String name, final int index)
	{
		super (name, index);
		
		middleGroup = new MiddleGroup[8];
		
		// Slot i holds the middle group with index i, so for main index 2, middleGroup[5] has main
		// 2 and index 5.
		middleGroup[0] = new MiddleGroup ("Middlegroup 0", index, 0);
		middleGroup[1] = new MiddleGroup ("Middlegroup 1", index, 1);
		middleGroup[2] = new MiddleGroup ("Middlegroup 2", index, 2);
		middleGroup[3] = new MiddleGroup ("Middlegroup 3", index, 3);
		middleGroup[4] = new MiddleGroup ("Middlegroup 4", index, 4);
		middleGroup[5] = new MiddleGroup ("Middlegroup 5", index, 5);
		middleGroup[6] = new MiddleGroup ("Middlegroup 6", index, 6);
		middleGroup[7] = new MiddleGroup ("Middlegroup 7", index, 7);
	}
}
