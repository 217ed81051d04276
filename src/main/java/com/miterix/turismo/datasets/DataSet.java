package com.miterix.turismo.datasets;

/**
 * Basic interface to manage multiple data set sources
 *
 * @param <T> type of the data values stored in the data set
 */
public interface DataSet<T>
{
    /**
     * Adds a data set observer
     *
     * @param observer Observer to register
     */
    public void registerDataSetObserver(Observer observer);

    /**
     * Removes a previously registered data set observer
     *
     * @param observer Observer to unregister
     *
     * @return Returns <code>true</code> if there was an observer to remove and
     *         <code>false</code> otherwise
     */
    public boolean unregisterDataSetObserver(Observer observer);

    /**
     * Retrieves the number items contained in the data set
     *
     * @return the number of items in the data
     */
    public int getCount();

    /**
     * Retrieves the item in the data set at the given position, requesting more
     * data by default if the position is near the end of the loaded data.
     *
     * @param index Index of the wanted item
     *
     * @return An object of type T for the given position
     *
     * @see #getData(int, boolean)
     */
    public T getData(int index);

    /**
     * Retrieves the given item in the data set, requesting more data if the
     * position is near the end of the loaded data.
     *
     * @param index Index of the wanted item
     * @param requestMoreData Specify to request more data or not
     *
     * @return An object of type T for the given position
     */
    public T getData(int index, boolean requestMoreData);

    /**
     * Gets an human readable name for this data set
     *
     * @return A <code>String</code> with the name of this data set
     */
    public String getName();

    /**
     * Checks if this data source is ready to use
     *
     * @return Returns <code>true</code> if there is any data loaded and
     *         <code>false</code> otherwise
     */
    public boolean isEmpty();

    /**
     * Loads the first data for this data set. The observers are notified as
     * soon the data is retrieved.
     */
    public void loadInitialData();

    /**
     * Used internally to notify when the data of an item was updated
     */
    public interface Observer
    {
        /**
         * Notifies that a change has been done in the data set
         */
        public void onDataSetChanged();

        /**
         * Notifies that an item was updated
         *
         * @param index Position of the updated item
         */
        public void onItemChanged(int index);
    }
}
