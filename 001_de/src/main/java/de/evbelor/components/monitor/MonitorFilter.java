/*
 * Generic predicate that decides whether an item passes a monitor filter.
 */
package de.evbelor.components.monitor;

public interface MonitorFilter<T> {

	public boolean accept(T item);
}
