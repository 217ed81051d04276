package com.miterix.turismo.datasets;

import java.util.Collection;
import java.util.LinkedList;

public abstract class BaseDataSet<T> implements DataSet<T>
{
    /**
     * Observers are kept in registration order and duplicates are allowed: registering one twice
     * notifies it twice, and each unregister removes one entry.
     */
    private Collection<Observer> observers = new LinkedList<>();

    /**
     * @see DataSet#registerDataSetObserver(Observer)
     */
    @Override
    public void registerDataSetObserver(Observer observer)
    {
        observers.add(observer);
    }

    /**
     * @see DataSet#unregisterDataSetObserver(Observer)
     */
    @Override
    public boolean unregisterDataSetObserver(Observer observer)
    {
        return observers.remove(observer);
    }

    /**
     * Notifies all registered observers that the data set was changed
     *
     * @see Observer#onDataSetChanged()
     */
    public void fireDataSetObservers()
    {
        // Callbacks must not register or unregister observers, since changing the LinkedList
        // during this loop throws ConcurrentModificationException.
        for (Observer observer : observers)
        {
            observer.onDataSetChanged();
        }
    }

    /**
     * Notifies all registered observers that an item was changed
     *
     * @param index position of the changed item
     *
     * @see Observer#onItemChanged(int)
     */
    public void fireDataSetObservers(int index)
    {
        for (Observer observer : observers)
        {
            observer.onItemChanged(index);
        }
    }
}
