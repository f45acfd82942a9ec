package de.evbelor.components.monitor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * Swing data model for filterable list-based classes. This model provides
 * functionality to list and filter items of a specific type T. All items are visible/active/loaded/available, but
 * the model provides access to a filtered list of items, based on the current filter set with
 * {@link #setMonitorFilter(de.evbelor.components.monitor.MonitorFilter) }.
 * @param <T> item type for this model.
 */
public class MonitorModel<T> {

    private ArrayList<T> itemList = new ArrayList<T>();
    private MonitorFilter<T> monitorFilter = null;

    //listener init
    private EventListenerList listener = new EventListenerList();

    public void addMonitorModelListener(MonitorModelListener<T> l) {
        listener.add(MonitorModelListener.class, l);
    }

    public void removeMonitorModelListener(MonitorModelListener<T> l) {
        listener.remove(MonitorModelListener.class, l);
    }

    //listener methods
    protected void fireItemsAdded(T[] item) {
        MonitorModelListener[] lis = listener.getListeners(MonitorModelListener.class);
        for (MonitorModelListener l : lis) {
            l.itemsAdded(item);
        }
    }

    protected void fireItemAdded(T item) {
        MonitorModelListener[] lis = listener.getListeners(MonitorModelListener.class);
        for (MonitorModelListener l : lis) {
            l.itemAdded(item);
        }
    }

    protected void fireItemRemoved(T item) {
        MonitorModelListener[] lis = listener.getListeners(MonitorModelListener.class);
        for (MonitorModelListener l : lis) {
            l.itemRemoved(item);
        }
    }

    protected void fireModelCleared() {
        MonitorModelListener[] lis = listener.getListeners(MonitorModelListener.class);
        for (MonitorModelListener l : lis) {
            l.modelCleared();
        }
    }

    /**
     * Sets the filter for this model.
     * @param monitorFilter filter to find items in this model.
     * @see #getItems()
     * @see #getFilteredItems(de.evbelor.components.monitor.MonitorFilter)
     */
    public void setMonitorFilter(MonitorFilter<T> monitorFilter) {
        this.monitorFilter = monitorFilter;
    }

    /**
     * Adds items to this model.
     * @param item items to add
     */
    public void addItems(T[] item) {
        for (T t : item) {
            itemList.add(t);
        }
        fireItemsAdded(item);
    }

    /**
     * Adds one item to this model.
     * @param item item to add
     */
    public void addItem(T item) {
        itemList.add(item);
        fireItemAdded(item);
    }

    /**
     * Removes an item from this model.
     * @param item item to remove.
     */
    public void removeTelegram(T item) {
        itemList.remove(item);
        fireItemRemoved(item);
    }

    /**
     * Clears all items from the model.
     */
    public void clearItems() {
        itemList.clear();
        fireModelCleared();
    }

    /**
     * Returns the number of items managed by this model.
     * @return number of items managed by this model.
     */
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Returns the selected item from the model.
     * @param i index of the selected item
     * @return selected monitor item.
     * @see #getItems()
     */
    public T getItem(int i) {
        return itemList.get(i);
    }

    /**
     * Returns the filtered items managed by this model.
     * @return list of telegram items managed by this model. If no filter is set, the complete list of telegram will
     *         be returned.
     * @see #setMonitorFilter(de.evbelor.components.monitor.MonitorFilter)
     * @see #getFilteredItems(de.evbelor.components.monitor.MonitorFilter)
     */
    public List<T> getItems() {
        if (monitorFilter != null) {
            return getFilteredItems(monitorFilter);
        }
        return itemList;
    }

    /**
     * Returns the filtered items managed by this model. The filter will only be used for this call.
     * @return filtered list of telegram items managed by this model. If no filter is set, the complete list of telegram will
     *         be returned.
     */
    public List<T> getFilteredItems(MonitorFilter<T> filter) {
        if (filter == null) {
            return getItems();
        } else {
            ArrayList<T> result = new ArrayList<T>();
            for (T t : itemList) {
                if (filter.accept(t)) {
                    result.add(t);
                }
            }
            return result;
        }
    }

    /**
     * Returns the number of items.
     * @return the number of items.
     */
    public int size() {
        return itemList.size();
    }
}
