/*
 * Event listener callbacks for items added singly or in batches, removed, or all cleared.
 */
package de.evbelor.components.monitor;

import java.util.EventListener;

public interface MonitorModelListener<T> extends EventListener {

    void itemsAdded(T[] telegram);

    void itemAdded(T telegram);

    void itemRemoved(T telegram);

    void modelCleared();
}
