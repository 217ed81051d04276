package com.miterix.turismo.datasets;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.miterix.turismo.TurismoSantaFeApplication;
import com.miterix.turismo.models.CatalogImage;
import com.miterix.turismo.services.Service;
import com.miterix.turismo.services.Session;
import com.miterix.turismo.utils.Constants;
import com.miterix.turismo.utils.ImageCache;

/**
 * Data set of a business's catalog images, loaded in a single request, with each picture then
 * fetched or taken from the image cache.
 */
public class CatalogDataSet extends PagedDataSet<CatalogImage>
{
    private int businessID;
    private String businessName;

    /**
     * Creates a new instance of the data set
     *
     * @param businessID ID of the business where the catalog belongs
     * @param businessName Name of the business where the catalog belongs
     */
    public CatalogDataSet(int businessID, String businessName)
    {
        super(Integer.MAX_VALUE); // the catalog is not paged, all images are loaded on startup
        this.businessID = businessID;
        this.businessName = businessName;
    }

    /**
     * pageIndex is not sent; the whole catalog comes in one response.
     */
    @Override
    protected void loadData(final int pageIndex, int amountPerPage)
    {
        Service service =
            new Service(
                String
                    .format(
                        Constants.GET_BUSINESS_CATALOG,
                        businessID, Session.TOKEN));
        service.call(CatalogImage[].class,
            new Service.ResponseHandler<CatalogImage[]>()
            {
                @Override
                public void onResponse(CatalogImage[] images)
                {
                    // Items are added first so that the per-image notifications below point at
                    // positions that exist.
                    dataWasLoaded(images);

                    // Array positions match data positions only because the catalog is a single
                    // page that starts at 0.
                    for (int index = 0; index < images.length; index++)
                    {
                        loadCatalogImage(index, images[index]);
                    }
                }

                @Override
                @SuppressWarnings("EmptyCatchBlock")
                public void onError(Throwable t)
                {
                    t.getMessage();
                    // A failed catalog ends the set empty, so observers learn there are no images.
                    dataWasLoaded(new CatalogImage[0]);
                }
            });
    }

    @Override
    public String getName()
    {
        return businessName;
    }

    /**
     * Retrieves the image data from the catalog
     *
     * @param index index of the image that was loaded
     * @param catalogImage image data that was loaded from the server
     */
    private void loadCatalogImage(final int index,
        final CatalogImage catalogImage)
    {
        // This key must be the same one used when storing the downloaded image below.
        Drawable drawable =
            ImageCache.getInstance().getImage(
                "catalog_image_" + catalogImage.getId());
        // A cached image is set and notified right away, without a request.
        if (drawable != null)
        {
            catalogImage.setImage(drawable);
            fireDataSetObservers(index);
        }
        else
        {
            Service service =
                new Service(
                    String
                        .format(
                            Constants.GET_BUSINESS_CATALOG_BY_ID,
                            businessID, catalogImage.getId(), Session.TOKEN));
            // The picture is requested at the screen size.
            service.addParam("width",
                String.valueOf(TurismoSantaFeApplication.getScreenWidth()));
            service.addParam("height",
                String.valueOf(TurismoSantaFeApplication.getScreenHeight()));

            service.downloadPicture(new Service.DownloadHandler()
                {
                    @Override
                    public void onPictureDownloaded(Drawable result)
                    {
                        ImageCache
                            .getInstance()
                            .setImage(
                                "catalog_image_" + catalogImage.getId(),
                                result);
                        catalogImage.setImage(result);
                        fireDataSetObservers(index);
                    }

                    @Override
                    @SuppressWarnings("EmptyCatchBlock")
                    public void onError(Throwable t)
                    {
                        t.getMessage();
                        // The picture stays empty, as an undecodable one does, and still counts
                        // as arrived.
                        catalogImage.setImage(new BitmapDrawable(Resources.getSystem(), (Bitmap) null));
                        fireDataSetObservers(index);
                    }
                });
        }
    }
}
