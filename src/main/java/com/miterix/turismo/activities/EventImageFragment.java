/*
 * Shows one event image as a pager page. create copies the bitmap of the data set entry at the
 * page index into the fragment's argument bundle, onCreate wraps it back into a drawable, and
 * onCreateView puts it into the inflated layout's image view. A page without a bitmap shows the
 * layout with no image set.
 */
package com.miterix.turismo.activities;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miterix.turismo.R;
import com.miterix.turismo.datasets.CatalogDataSet;

public class EventImageFragment extends Fragment {
    public static final String ARG_EVENT_IMAGE = "image";

    private Drawable eventImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments().getParcelable(ARG_EVENT_IMAGE) != null) {
            eventImage = new BitmapDrawable(getResources(), (Bitmap) getArguments().getParcelable(ARG_EVENT_IMAGE));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_event_image, container, false);

        if (root != null && eventImage != null)  {
            ImageView image = (ImageView) root.findViewById(R.id.event_image);
            image.setImageDrawable(eventImage);
        }

        return root;
    }

    public static EventImageFragment create(int pageNumber, CatalogDataSet imagesDataSet) {
        EventImageFragment fragment = new EventImageFragment();
        Bundle args = new Bundle();

        // The entry's image must be a BitmapDrawable for this cast. Keeping the bitmap in the
        // arguments lets the page rebuild its drawable whenever the fragment is recreated.
        Bitmap bitmap = ((BitmapDrawable)imagesDataSet.getData(pageNumber).getImage()).getBitmap();
        args.putParcelable(ARG_EVENT_IMAGE, bitmap);
        fragment.setArguments(args);

        return fragment;
    }
}
