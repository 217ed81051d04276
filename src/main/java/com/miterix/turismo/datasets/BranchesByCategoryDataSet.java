package com.miterix.turismo.datasets;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.miterix.turismo.models.Branch;
import com.miterix.turismo.models.Category;
import com.miterix.turismo.services.LocationServices;
import com.miterix.turismo.services.Service;
import com.miterix.turismo.services.Session;
import com.miterix.turismo.utils.Constants;

/**
 * Data set of branches in one category, always loading each branch's phones, and optionally
 * filtered by the device location.
 */
public class BranchesByCategoryDataSet extends BranchesDataSet implements Parcelable
{
    /**
     * Required by Parcelable to rebuild the set from a Parcel.
     */
    public static final Creator<BranchesByCategoryDataSet> CREATOR = new Creator<BranchesByCategoryDataSet>()
    {
        @Override
        public BranchesByCategoryDataSet createFromParcel(Parcel source)
        {
            return new BranchesByCategoryDataSet(source);
        }

        @Override
        public BranchesByCategoryDataSet[] newArray(int size)
        {
            return new BranchesByCategoryDataSet[size];
        }
    };

    /**
     * Creates a new instance of the data set for branches filtrered by a category
     *
     * @param category category to use as filter
     * @param amountPerPage amount of data to retrieve per page load
     */
    public BranchesByCategoryDataSet(Category category, int amountPerPage)
    {
        super(amountPerPage, true); // aditional data is always retieved
        this.category = category;
    }

    /**
     * Private constructor to restore data set shaved into a <code>Parcelable</code> object
     *
     * @param source the <code>Parcel</code> to read the data set from, can't be
     *               <code>null</code>
     */
    private BranchesByCategoryDataSet(Parcel source)
    {
        // Reads in the same order writeToParcel writes: page size first, then category. Only these
        // two values are restored; loaded items, context and paging state start fresh.
        super(source.readInt(), true);
        category = source.readParcelable(getClass().getClassLoader());
    }

    /**
     * Retrieves the next page of branches using the given filter parameters
     *
     * @param pageIndex index of the next page
     * @param amountPerPage amount of data to retrieve per page load
     * @param location location to filter the results based on distance, can be null
     */
    private void callService(final int pageIndex, final int amountPerPage,
        final Location location)
    {
        Service service =
            new Service(String
                .format(Constants.GET_BRANCHES,
                    Session.TOKEN));
        // Needs a non-null category; the filter is always sent.
        service.addParam("categoryId", String.valueOf(category.getId()));
        service.addParam("pageNumber", String.valueOf(pageIndex));
        service.addParam("pageSize", String.valueOf(amountPerPage));
        // Without a location the request carries no coordinates, so results are not filtered by
        // distance.
        if (location != null)
        {
            service.addParam("lat", String.valueOf(location.getLatitude()));
            service.addParam("lng", String.valueOf(location.getLongitude()));
        }

        service.call(Branch[].class, new Service.ResponseHandler<Branch[]>()
            {
                @Override
                public void onResponse(Branch[] branchs)
                {
                    dataWasLoaded(branchs);
                }

                @Override
                @SuppressWarnings("EmptyCatchBlock")
                public void onError(Throwable t)
                {
                    t.getMessage();
                    // A failed page ends the set, so loading stops and observers are told.
                    dataWasLoaded(new Branch[0]);
                }
            });
    }

    @Override
    protected void loadData(final int pageIndex, final int amountPerPage)
    {
        // The context must be set with setContext before any load, including on a set restored
        // from a Parcel.
        if (LocationServices.getInstance(context).isGPSEnabled())
        {
            // With GPS on, the request is sent only once a location arrives; until then the
            // loading flag stays set and no other page is requested.
            LocationServices.getInstance(context).waitForLocation(
                new LocationListener()
                {
                    @Override
                    public void onLocationChanged(Location location)
                    {
                        callService(pageIndex, amountPerPage, location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status,
                        Bundle extras)
                    {
                    }

                    @Override
                    public void onProviderEnabled(String provider)
                    {
                    }

                    @Override
                    public void onProviderDisabled(String provider)
                    {
                    }
                });
        }
        else
        {
            // With GPS off, the page is requested at once without coordinates.
            callService(pageIndex, amountPerPage, null);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The field order here must match the Parcel constructor.
        dest.writeInt(getPageSize());
        dest.writeParcelable(category, flags);
    }

    @Override
    public String getName()
    {
        // Needs a non-null category.
        return category.getName();
    }
}
