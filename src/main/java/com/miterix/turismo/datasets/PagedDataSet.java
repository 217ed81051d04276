package com.miterix.turismo.datasets;

import java.util.ArrayList;

public abstract class PagedDataSet<T> extends BaseDataSet<T>
{
    /**
     * Pages are appended in load order, so an item's index is its position across all pages.
     */
    protected ArrayList<T> data = new ArrayList<T>();

    /**
     * While true, no further page is requested; only dataWasLoaded clears it.
     */
    private boolean loading;
    private boolean ended;
    /**
     * Must be positive, since the page calculations divide by it.
     */
    private int pageSize;

    /**
     * Creates a new instance of the data set using the given amount of data per
     * page load
     *
     * @param amountPerPage amount of data to retrieve per page load
     */
    public PagedDataSet(int amountPerPage)
    {
        pageSize = amountPerPage;
        loading = false;
        ended = false;
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public boolean isEmpty()
    {
        return data.size() == 0;
    }

    /**
     * Checks if this data source is currently doing a server call to retrieve
     * more data
     *
     * @return Returns <code>true</code> if a server call is still running and
     *         <code>false</code> otherwise
     */
    public boolean isLoading()
    {
        return loading;
    }

    /**
     * Checks if all data was already retrieved from the server
     *
     * @return Returns <code>true</code> all data was retrieved from the server
     *         and <code>false</code> otherwise (more data available to retrieve
     *         with a server call)
     */
    public boolean isEnded()
    {
        return ended;
    }

    /**
     * Retrieves the item in the data set at the given position, requesting more
     * data if the position is near the end of the loaded data.
     *
     * @param index Index of the wanted item
     *
     * @return An object of type T for the given position
     *
     * @see #getData(int, boolean)
     */
    @Override
    public T getData(int index)
    {
        return getData(index, true);
    }

    /**
     * Retrieves the given item in the data set, requesting more data if the
     * position is near the end of the loaded data.
     *
     * @param index Index of the wanted item
     * @param requestMoreData Specify to request more data or not
     *
     * @return An object of type T for the given position
     */
    @Override
    public T getData(int index, boolean requestMoreData)
    {
        if (index >= 0 && index < data.size())
        {
            // Once the set has ended, reads never trigger more requests.
            if (!ended && requestMoreData)
            {
                checkIfNewDataIsNeeded(index);
            }
            return data.get(index);
        }

        return null;
    }

    /**
     * Gets the number of items that will be retrieved per page load
     *
     * @return The number of items to retrieve per page load
     */
    public int getPageSize()
    {
        return pageSize;
    }

    @Override
    public void loadInitialData()
    {
        // Only the items are cleared; the ended and loading flags are left as they are.
        data.clear();
        checkIfNewDataIsNeeded(0);
    }

    /**
     * Used internally to add the current page of data retrieved from the server
     * to the data set. This method is usually called on the response handler of
     * the service call and the abstract method
     * {@link #loadData(int, int) loadData()} that the child class implements.
     *
     * @param data data loaded from the server
     */
    protected void dataWasLoaded(T[] data)
    {
        // the loaded page may be null or empty
        if (data != null && data.length > 0)
        {
            for (T item : data)
            {
                this.data.add(item);
                // Each appended item is announced at its own position before the whole-set
                // notification.
                fireDataSetObservers(this.data.size() - 1);
            }
        }

        // Loading is still true during these notifications, so an observer reading data here
        // cannot start another request.
        fireDataSetObservers();

        // if there isn't enough data, then the data set has ended
        ended = (data == null ? true : data.length < pageSize);
        // A page shorter than pageSize, or a null page, ends the set. For example, 7 items with a
        // page size of 10 means there is no further page.
        loading = false;
    }

    /**
     * Checks a position with the loaded data to determine if more data must be
     * requested to the server
     *
     * @param index Index of the wanted item
     */
    protected void checkIfNewDataIsNeeded(int index)
    {
        if (!loading)
        {
            // calculate if more data needs to be loaded
            int loadedPages = data.size() / pageSize;
            // Example: with a page size of 10 and 20 items loaded, index 19 requests page 2 but
            // index 18 does not. An empty set requests page 0.
            int requestPage = (index + 1) / pageSize;
            // The requested page is always the next unloaded one, loadedPages, whichever index
            // triggered the check.
            if (requestPage >= loadedPages)
            {
                loading = true;
                loadData(loadedPages, pageSize);
            }
        }
    }

    /**
     * Abstract method to retrieve new data from the server.
     *
     * @param pageIndex index of the next page
     * @param amountPerPage number of items to retrieve per page load
     */
    protected abstract void loadData(final int pageIndex,
        final int amountPerPage);
}
