package com.miterix.turismo.datasets;

import com.miterix.turismo.models.CategoriesAndBranchesCombined;
import com.miterix.turismo.models.Category;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Presents a category's subcategories followed by its branches as one list. It observes both child
 * sets and passes their notifications on to its own observers.
 */
public class CategoriesAndBranchesCombinedDataSet<T>
    implements DataSet<T>, DataSet.Observer
{
    private CategoriesDataSet categoriesDataSet;
    private BranchesByCategoryDataSet branchesByCategoryDataSet;
    protected Category category;
    private Collection<Observer> observers = new LinkedList<Observer>();

    /**
     * Creates a new instance of the data set that contains branch and category
     * items using the given amount of data per page and the given category.
     *
     * @param amountPerPage amount of data to retrieve per page load
     * @param category category to use as filter
     */
    public CategoriesAndBranchesCombinedDataSet(int amountPerPage,
        Category category)
    {
        // Both children use the same category and page size; the branches child always loads
        // phones.
        categoriesDataSet =
            new CategoriesDataSet(amountPerPage, category);
        categoriesDataSet.registerDataSetObserver(this);
        branchesByCategoryDataSet =
            new BranchesByCategoryDataSet(category, amountPerPage);
        branchesByCategoryDataSet.registerDataSetObserver(this);
        this.category = category;
    }

    @Override
    public void registerDataSetObserver(Observer observer)
    {
        observers.add(observer);
    }

    @Override
    public boolean unregisterDataSetObserver(Observer observer)
    {
        return observers.remove(observer);
    }

    @Override
    public int getCount()
    {
        // Grows as either child loads, so branch positions shift each time more categories arrive.
        return categoriesDataSet.getCount() + branchesByCategoryDataSet.getCount();
    }

    @Override
    public String getName()
    {
        // Needs a non-null category.
        return category.getName();
    }

    /**
     * Gets the current category of this data set
     *
     * @return A {@link Category} object containing the category title and ID
     */
    public Category getCurrentCategory()
    {
        return category;
    }

    @Override
    public boolean isEmpty()
    {
        // True until at least one child has loaded data.
        return getCount() == 0;
    }

    /**
     * Not used for this data set. Use
     * {@link #getCombinedData(int) getCombinedData()} instead.
     */
    @Override
    public T getData(int index)
    {
        return null;
    }

    /**
     * Not used for this data set. Use
     * {@link #getCombinedData(int) getCombinedData()} instead.
     */
    @Override
    public T getData(int index, boolean requestMoreData)
    {
        return null;
    }

    /**
     * Retrieves the item in the combined data set at the given position,
     * requesting more data if the position is near the end of the loaded data.
     * Categories come first, followed by branches.
     *
     * @param index Index of the wanted item
     *
     * @return A {@link CategoriesAndBranchesCombined} wrapping the item at the
     *         given position, or <code>null</code> if it is out of range
     */
    public CategoriesAndBranchesCombined getCombinedData(int index)
    {
        if (index >= 0)
        {
            // Reading a child item with the default getData may request that child's next page.
            if (index < categoriesDataSet.getCount())
            {
                return new CategoriesAndBranchesCombined(
                    categoriesDataSet.getData(index));
            }
            else
            {
                // Example: with 3 categories and 5 branches, index 4 maps to branch 1 and index 8
                // maps to null.
                index -= categoriesDataSet.getCount();
                if (index < branchesByCategoryDataSet.getCount())
                {
                    return new CategoriesAndBranchesCombined(
                        branchesByCategoryDataSet.getData(index));
                }
            }
        }

        return null;
    }

    @Override
    public void loadInitialData()
    {
        // The two children load independently, and their responses can arrive in either order.
        categoriesDataSet.loadInitialData();
        branchesByCategoryDataSet.loadInitialData();
    }

    @Override
    public void onItemChanged(int index)
    {
        if (index < categoriesDataSet.getCount())
        {
            fireDataSetObservers(index);
        }
        else if (index < branchesByCategoryDataSet.getCount())
        {
            // A branch's combined position comes after all the categories.
            fireDataSetObservers(index + categoriesDataSet.getCount());
        }
    }

    @Override
    public void onDataSetChanged()
    {
        fireDataSetObservers();
    }

    /**
     * Notifies all registered observers that the data set was changed
     *
     * @see Observer#onDataSetChanged()
     */
    public void fireDataSetObservers()
    {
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
