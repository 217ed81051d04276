/*
 * Builds the home screen. When a connection is found, it loads banner images from a catalog data
 * set into a pager that turns its own pages. It also wires buttons that open category lists, a
 * share message, a web page and an info event screen. The activity observes its data sets:
 * onDataSetChanged records the catalog size, and onItemChanged builds the pager once the number of
 * image callbacks reaches that size. The info button creates a second data set with the same
 * observer, so onItemChanged also opens the event screen once its data arrive. A chain of one-shot
 * Timers turns the banner every three seconds until onDestroy sets a flag.
 */
package com.miterix.turismo.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.miterix.turismo.R;
import com.miterix.turismo.datasets.CatalogDataSet;
import com.miterix.turismo.datasets.CategoriesAndBranchesCombinedDataSet;
import com.miterix.turismo.datasets.DataSet;
import com.miterix.turismo.models.CatalogImage;
import com.miterix.turismo.models.CategoriesAndBranchesCombined;
import com.miterix.turismo.models.Category;
import com.miterix.turismo.utils.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends AppCompatActivity implements DataSet.Observer{

    /**
     * Number of the next catalog callback that carries an image. It starts at 1 so that it equals
     * imagesCount exactly on the last image: with 3 images, the pager is built on the third such
     * callback.
     */
    private int count=1;
    /**
     * Catalog size set by onDataSetChanged. It is both the target for count and the pager's page
     * count, so it must be set before the last image callback arrives or the pager is never built.
     */
    private int imagesCount;
    /**
     * One indicator per banner page, at the same index as its page.
     */
    private List<RadioButton> radioButtons;
    /**
     * Written by slidePager on Timer threads and read by the runnable posted to the UI thread.
     */
    private int currentPage;
    private ViewPager bannerPager;
    private RadioGroup radioGroup;
    private CatalogDataSet catalogDataSet;
    private CategoriesAndBranchesCombinedDataSet categoriesAndBranchesCombinedDataSet;
    private CustomProgressDialog customProgressDialog;
    /**
     * Refers to the activity inside anonymous listeners, where this means the listener. It is set
     * only on the online path.
     */
    private HomeActivity homeActivity;
    private int buttonInfoLoadCount;
    /**
     * Volatile because onDestroy sets it on the UI thread while slidePager reads it on Timer
     * threads.
     */
    private volatile boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no connection, no layout is set and the dialog finishes the activity.
        if(isOnline()) {
            homeActivity = this;
            setContentView(R.layout.activity_home);
            customProgressDialog = new CustomProgressDialog(this);
            catalogDataSet = new CatalogDataSet(606,"Portada Banner");
            // Registering before loadInitialData lets callbacks fired during the load reach this
            // activity.
            catalogDataSet.registerDataSetObserver(this);
            catalogDataSet.loadInitialData();
            final RelativeLayout whenButton = (RelativeLayout) findViewById(R.id.when_button);
            // Each list button checks the connection at tap time, not at creation, and passes a
            // fixed category id, name and subcategory count to CategoriesAndBranchesListActivity.
            whenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isOnline()) {
                        Intent intent = new Intent();
                        intent.setClass(HomeActivity.this, CategoriesAndBranchesListActivity.class);
                        intent.putExtra("CATEGORY_ID", 3);
                        intent.putExtra("CATEGORY_NAME", "Qué hacer");
                        intent.putExtra("SUBCATEGORIES_COUNT", 4);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                    }else{
                        showNoInternetDialog();
                    }
                }
            });
            final RelativeLayout whereButton = (RelativeLayout) findViewById(R.id.where_button);
            whereButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isOnline()) {
                        Intent intent = new Intent();
                        intent.setClass(HomeActivity.this, CategoriesAndBranchesListActivity.class);
                        intent.putExtra("CATEGORY_ID", 1);
                        intent.putExtra("CATEGORY_NAME", "Dónde");
                        intent.putExtra("SUBCATEGORIES_COUNT", 5);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                    }else{
                        showNoInternetDialog();
                    }
                }
            });
            final LinearLayout outstandingButton = (LinearLayout) findViewById(R.id.outstanding_button);
            outstandingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isOnline()) {
                        Intent intent = new Intent();
                        intent.setClass(HomeActivity.this, CategoriesAndBranchesListActivity.class);
                        intent.putExtra("CATEGORY_ID", 41);
                        intent.putExtra("CATEGORY_NAME", "Destacados");
                        intent.putExtra("SUBCATEGORIES_COUNT", 0);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                    }else{
                        showNoInternetDialog();
                    }
                }
            });
            final LinearLayout shareButton = (LinearLayout) findViewById(R.id.share_button);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isOnline()) {
                        // Sends a plain-text message through ACTION_SEND, leaving the choice of
                        // receiving app to the system.
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Descargá la app \"Turismo Ciudad SFe para Android\"\n\n" +
                                "https://play.google.com/store/apps/details?id=com.miterix.turismo&hl=es");
                        startActivity(shareIntent);
                    }else{
                        showNoInternetDialog();
                    }
                }
            });
            final LinearLayout infoButton = (LinearLayout) findViewById(R.id.info_button);
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isOnline()) {
                        // The loading dialog stays up until onResume hides it when the user comes
                        // back to this screen.
                        customProgressDialog.show("Cargando");
                        Category category = new Category();
                        category.setId(52);
                        category.setName("Principal");
                        category.setSubcategoriesCount(0);
                        // Each tap builds a fresh data set that replaces any earlier one.
                        categoriesAndBranchesCombinedDataSet = new CategoriesAndBranchesCombinedDataSet(10, category);
                        categoriesAndBranchesCombinedDataSet.registerDataSetObserver(homeActivity);
                        categoriesAndBranchesCombinedDataSet.loadInitialData();
                    }else{
                        showNoInternetDialog();
                    }
                }
            });
            final LinearLayout showWebButton = (LinearLayout) findViewById(R.id.show_web_button);
            showWebButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isOnline()) {
                        // Opens the page in an outside app through ACTION_VIEW.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.city-tourism.example/")));
                    }else{
                        showNoInternetDialog();
                    }
                }
            });
        }else{
            showNoInternetDialogAndFinish();
        }
    }

    @Override
    public void onItemChanged(int position) {
        // The info data set's positions come here too, and may lie past the catalog's end.
        final CatalogImage catalogImage = catalogDataSet.getData(position);
        // Callbacks whose position holds no picture are neither counted nor used for the banner.
        if(catalogImage!=null&&catalogImage.getImage()!=null) {
            // Each image callback is counted, including those after the pager is built, so this
            // equality holds once and the pager is set up only once.
            if (count == imagesCount) {
                findViewById(R.id.banner_default).setVisibility(View.GONE);
                bannerPager = (ViewPager) findViewById(R.id.banner_pager);
                bannerPager.setAdapter(new ScreenSlidePagerAdapter(getFragmentManager()));
                // Keeps the radio indicator on the selected page, whether a swipe or the timer
                // changed it.
                bannerPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(final int position) {
                        HomeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!radioButtons.isEmpty()) {
                                    radioButtons.get(position).setChecked(true);
                                }
                            }
                        });
                    }
                });

                radioGroup = (RadioGroup) findViewById(R.id.radio_group);
                if(radioGroup != null){
                    radioButtons = new ArrayList<RadioButton>();
                    for(int i=0;i<imagesCount;i++){
                        // Inflated with no parent, so the radio group's addView supplies its
                        // layout parameters.
                        View view = homeActivity.getLayoutInflater().inflate(R.layout.custom_radio_button_for_banner,null);
                        radioGroup.addView(view);
                        radioButtons.add((RadioButton)view);
                    }
                    // The first page is shown first, so its indicator starts checked.
                    radioButtons.get(0).setChecked(true);
                }
                // The first automatic slide comes 3000 ms after setup. slidePager then schedules
                // the next slide, and each Timer is cancelled after its single task so its thread
                // ends.
                final Timer t = new Timer();
                TimerTask task = new TimerTask() {

                    @Override
                    public void run() {
                        slidePager();
                        t.cancel();
                    }
                };
                t.schedule(task, 3000);
            }
            count++;
        }
        // Only element 0 of the info data set is used, whatever position this callback carries.
        if(categoriesAndBranchesCombinedDataSet!=null&&categoriesAndBranchesCombinedDataSet.getCount()>0){
            CategoriesAndBranchesCombined categoriesAndBranchesCombined = categoriesAndBranchesCombinedDataSet.getCombinedData(0);
            // buttonInfoLoadCount is reset to 0 in onResume and counts callbacks that find info
            // data, so the event screen opens only from the third such callback after a resume,
            // once per tap.
            if(categoriesAndBranchesCombined.getBusiness()!=null&&buttonInfoLoadCount>1) {
                Intent intent = new Intent();
                intent.setClass(this, EventActivity.class);
                intent.putExtra("EVENT_BUSINESS_ID", categoriesAndBranchesCombined.getBusiness().getId());
                intent.putExtra("EVENT_BUSINESS_NAME", categoriesAndBranchesCombined.getBusiness().getName());
                // A null description, address, site or email becomes "", while metadata and phones
                // are passed as returned.
                intent.putExtra("EVENT_BUSINESS_DESCRIPTION", categoriesAndBranchesCombined.getBusiness().getDescription()==null?"":categoriesAndBranchesCombined.getBusiness().getDescription());
                intent.putExtra("EVENT_BUSINESS_METADATA", categoriesAndBranchesCombined.getBusiness().getMetadata());
                intent.putExtra("EVENT_BUSINESS_ADDRESS", categoriesAndBranchesCombined.getAddress()==null?"":categoriesAndBranchesCombined.getAddress());
                intent.putExtra("EVENT_BUSINESS_WEB", categoriesAndBranchesCombined.getBusiness().getSite() == null ? "" : categoriesAndBranchesCombined.getBusiness().getSite());
                intent.putExtra("EVENT_BUSINESS_MAIL", categoriesAndBranchesCombined.getBusiness().getEmail() == null ? "" : categoriesAndBranchesCombined.getBusiness().getEmail());
                intent.putExtra("EVENT_BUSINESS_PHONES", categoriesAndBranchesCombined.getPhones());
                intent.putExtra("EVENT_BUSINESS_LOCATION_LATITUDE", categoriesAndBranchesCombined.getLocation().getLat());
                intent.putExtra("EVENT_BUSINESS_LOCATION_LONGITUDE", categoriesAndBranchesCombined.getLocation().getLng());
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                // Later callbacks, such as banner pictures, must not open it again.
                categoriesAndBranchesCombinedDataSet = null;
            }
            buttonInfoLoadCount++;
        }
    }

    /**
     * Runs on a Timer thread, not the UI thread, so the page change is posted with runOnUiThread.
     * The chain ends once the activity is destroyed.
     */
    private void slidePager(){
        // Once the activity is destroyed, this step returns before scheduling another, so the
        // Timer chain stops.
        if(destroyed){
            return;
        }
        currentPage++;
        // The index wraps to the first page. With 3 images it runs 0, 1, 2, 0.
        if(currentPage>=imagesCount){
            currentPage=0;
        }
        HomeActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerPager.setCurrentItem(currentPage);
            }
        });
        // Each step uses a new one-shot Timer, which the task cancels after it runs, so only one
        // pending slide exists at a time.
        final Timer t = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                slidePager();
                t.cancel();
            }
        };
        t.schedule(task, 3000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // customProgressDialog is only created when onCreate found a connection, so it is only
        // touched here while online and once it exists.
        if(isOnline()&&customProgressDialog!=null) {
            // Hides the loading dialog shown by the info button when the user returns from the
            // event screen.
            customProgressDialog.hide();
            buttonInfoLoadCount = 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void onDataSetChanged() {
        // Both data sets share this observer, but the size always comes from the catalog. Changes
        // to the info data set therefore leave the page count unchanged.
        imagesCount = catalogDataSet.getCount();
    }
    //----------------Verificación de conexión a internet--------------------
    public boolean isOnline() {
        // Returns true only when there is an active network and it is connected or connecting. No
        // active network gives false.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Used when onCreate finds no connection. The dialog cannot be cancelled, so its button is the
     * only way out, and that button finishes the activity.
     */
    private void showNoInternetDialogAndFinish() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No se ha encontrado conexión a internet");
        builder.setMessage("Comprueba tu conexión a Internet y vuelve a Intentarlo.");
        builder.setCancelable(false);
        builder.setPositiveButton("Aceptar",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }

                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Used on button taps. The null listener only dismisses the dialog, and the activity stays
     * open.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No se ha encontrado conexión a internet");
        builder.setMessage("Comprueba tu conexión a Internet y vuelve a Intentarlo.");
        builder.setCancelable(false);
        builder.setPositiveButton("Aceptar", null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * A state pager adapter, so fragments for pages out of view can be dropped and built again
     * through getItem.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fa) {
            super(fa);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page's fragment gets its position and the shared catalog data set, from which
            // it reads its image.
            return EventImageFragment.create(position, catalogDataSet);
        }

        @Override
        public int getCount() {
            // imagesCount is fixed by the time this adapter is set, because the adapter is created
            // on the last image callback.
            return imagesCount;
        }
    }
}
