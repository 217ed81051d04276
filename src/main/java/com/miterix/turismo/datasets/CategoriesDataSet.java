package com.miterix.turismo.datasets;

import com.miterix.turismo.models.Category;
import com.miterix.turismo.services.Service;
import com.miterix.turismo.services.Session;
import com.miterix.turismo.utils.Constants;

/**
 * Paged data set of categories, optionally limited to the children of one parent category.
 */
public class CategoriesDataSet extends PagedDataSet<Category>
{
    protected Category category;

    /**
     * Creates a new instance of the data set for categories using the given
     * amount of data per page and filtered by the parent category
     *
     * @param amountPerPage amount of data to retrieve per page load
     * @param category category to use as a container (no parent filter is
     *                 sent if a null value is passed instead)
     */
    public CategoriesDataSet(int amountPerPage, Category category)
    {
        super(amountPerPage);
        this.category = category;
    }

    @Override
    protected void loadData(final int pageIndex, int amountPerPage)
    {
        Service service =
            new Service(String
                .format(Constants.GET_CATEGORIES,
                    Session.TOKEN));
        // Page numbers come from PagedDataSet and start at 0.
        service.addParam("pageNumber", String.valueOf(pageIndex));
        service.addParam("pageSize", String.valueOf(amountPerPage));
        // With no category, no parentId is sent, so the request is not limited to one parent.
        if (category != null)
        {
            service.addParam("parentId", String.valueOf(category.getId()));
        }

        service.call(Category[].class, new Service.ResponseHandler<Category[]>()
            {
                @Override
                public void onResponse(Category[] categories)
                {
                    // A null or short response marks the set as ended.
                    dataWasLoaded(categories);
                }

                @Override
                @SuppressWarnings("EmptyCatchBlock")
                public void onError(Throwable throwable)
                {
                    throwable.getMessage();
                    // A failed page ends the set, so loading stops and observers are told.
                    dataWasLoaded(new Category[0]);
                }
            });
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
}
