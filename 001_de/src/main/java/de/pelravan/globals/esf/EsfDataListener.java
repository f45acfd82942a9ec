/*
 * Callback interface for ESF data changes: whole-data, element add/change/remove, and main or
 * middle group changes.
 */
package de.pelravan.globals.esf;

public interface EsfDataListener
{
	public void esfDataChanged ();
	
	public void esfElementAdded (ESFElement dps);
	
	public void esfElementChanged (ESFElement dps);
	
	public void esfElementRemoved (ESFElement dps);
	
	public void esfMainGroupChanged (MainGroup grp);
	
	public void esfMiddleGroupChanged (MiddleGroup grp);
}
