package com.miterix.turismo.datasets;

import android.content.Context;

import com.miterix.turismo.models.Branch;
import com.miterix.turismo.models.Business;
import com.miterix.turismo.models.Category;
import com.miterix.turismo.models.Phone;
import com.miterix.turismo.services.Service;
import com.miterix.turismo.services.Session;
import com.miterix.turismo.utils.Constants;

import java.util.Hashtable;

/**
 * Paged branch data set that fills in each branch's business and, if asked, its phones, with one
 * extra request each.
 */
public abstract class BranchesDataSet extends PagedDataSet<Branch>
{
    protected Category category;
    private Hashtable<Integer, Business> business =
        new Hashtable<Integer, Business>();
    /**
     * Defaults to false, so the single-argument constructor never loads phones.
     */
    private boolean loadAditionalData;
    protected Context context;

    /**
     * Creates a new instance of the data set for branches using the given page
     * size without loading aditional data (phones) for each branch
     *
     * @param amountPerPage amount of data to retrieve per page load
     */
    public BranchesDataSet(int amountPerPage)
    {
        super(amountPerPage);
    }

    /**
     * Creates a new instance of the data set using the given page size and
     * indicating if aditional data (phones) must be loaded for each
     * branch or not
     *
     * @param amountPerPage amount of data to retrieve per page load
     * @param loadAditionalData indicates if aditional data should be retrieved or not
     */
    public BranchesDataSet(int amountPerPage, boolean loadAditionalData)
    {
        super(amountPerPage);
        this.loadAditionalData = loadAditionalData;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    @Override
    protected void dataWasLoaded(Branch[] data)
    {
        // get the index of firt item in this page
        int index = getCount();
        // Appends the page before the business lookups run, so a business response finds the new
        // branches in data.
        super.dataWasLoaded(data);

        // Example: with 20 branches already loaded and a page of 10, the new branches are at
        // positions 20 to 29.
        updateBusiness(index, data);

        if (loadAditionalData)
        {
            updatePhones(index, data);
        }
    }

    /**
     * Manage the correspondent business data for each branch
     *
     * @param startingIndex index of the first loaded item
     * @param branches branches loaded
     */
    private void updateBusiness(int startingIndex, Branch[] branches)
    {
        for (Branch branch : branches)
        {
            // check if the data set already has the business of the branch
            if (business.containsKey(branch.getBusinessId()))
            {
                // update the business without querying the server again
                branch.setBusiness(business.get(branch.getBusinessId()));
                // An earlier response is reused and the branch is redrawn at once. If only the
                // placeholder exists yet, the branch keeps an empty Business until the response
                // updates it.
                fireDataSetObservers(startingIndex);
            }
            else
            {
                // store a placeholder so the same business isn't requested again; a failed
                // request drops it
                business.put(branch.getBusinessId(), new Business());
                // One request per distinct business ID; later branches of the same business reuse
                // the entry.
                loadBusiness(branch.getBusinessId());
            }

            // Keeps startingIndex equal to the branch's position in data.
            startingIndex++;
        }
    }

    /**
     * Loads and manages the correspondent phone numbers for each branch
     *
     * @param startingIndex index of the first loaded item
     * @param branches branches loaded
     */
    private void updatePhones(int startingIndex, Branch[] branches)
    {
        for (int index = 0; index < branches.length; index++)
        {
            final Branch branch = branches[index];
            // A copy is needed because startingIndex keeps changing while the handler runs later.
            final int branchIndex = startingIndex;

            Service service =
                new Service(String
                    .format(
                        Constants.GET_BRANCH_PHONES,
                        branch.getId(), Session.TOKEN));
            // One request per branch; each response notifies only that branch's position.
            service.call(Phone[].class, new Service.ResponseHandler<Phone[]>()
                {
                    @SuppressWarnings("ConstantConditions")
                    @Override
                    public void onResponse(Phone[] phones)
                    {
                        branch.setPhones(phones);
                        fireDataSetObservers(branchIndex);
                    }

                    @Override
                    @SuppressWarnings("EmptyCatchBlock")
                    public void onError(Throwable t)
                    {
                        t.getMessage();
                        // TODO: handle errors
                    }
                });

            startingIndex++;
        }
    }

    /**
     * Loads the business data for the given business ID
     *
     * @param businessID ID of the business
     */
    private void loadBusiness(final int businessID)
    {
        Service service =
            new Service(String.format(
                Constants.GET_BUSINESS_BY_ID,
                businessID, Session.TOKEN));

        // Inside the handler, this refers to the handler, so the set is captured here.
        final BranchesDataSet set = this;
        service.call("GET", Business.class,
            new Service.ResponseHandler<Business>()
            {
                @SuppressWarnings("ConstantConditions")
                @Override
                public void onResponse(Business business)
                {
                    // add the business to the internal list so we don't make
                    // extra server calls for other branches of the same business
                    set.business.put(business.getId(), business);

                    // Scans all loaded data, not only the latest page, so branches from earlier
                    // pages that share the business are also updated.
                    for (int index = 0; index < data.size(); index++)
                    {
                        Branch branch = data.get(index);
                        if (branch.getBusinessId() == business.getId())
                        {
                            branch.setBusiness(business);
                            fireDataSetObservers(index);
                        }
                    }
                }

                @Override
                @SuppressWarnings("EmptyCatchBlock")
                public void onError(Throwable t)
                {
                    t.getMessage();
                    // Drops the placeholder, so the next page with this business asks again.
                    set.business.remove(businessID);
                }
            });
    }

    /**
     * Gets the ID of the current category of this data set, or 0 if there is
     * no category.
     *
     * @return ID of the category
     */
    public int getCategoryId()
    {
        // 0 stands for no category.
        if (category != null)
        {
            return category.getId();
        }

        return 0;
    }
}
