/*
 * Shows one list that mixes categories and business branches from a
 * CategoriesAndBranchesCombinedDataSet. Rows with a business show its name beside the distance
 * from the device, which comes from LocationServices and is formatted by parceDistance; other rows
 * show only their name. Each tap first checks connectivity and shows a non-cancelable alert when
 * offline. A category tap turns the item into a Category, hands it to the hosting
 * CategoriesAndBranchesListActivity and swaps in a new combined data set for it; a business tap
 * starts EventActivity with the business details and hides the loading dialog a second later.
 * Data-set callbacks hide the dialog, redraw the list and rebuild a letter index of the category
 * rows.
 */
package com.miterix.turismo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miterix.turismo.R;
import com.miterix.turismo.TurismoSantaFeApplication;
import com.miterix.turismo.activities.CategoriesAndBranchesListActivity;
import com.miterix.turismo.activities.EventActivity;
import com.miterix.turismo.datasets.CategoriesAndBranchesCombinedDataSet;
import com.miterix.turismo.datasets.DataSet;
import com.miterix.turismo.models.Business;
import com.miterix.turismo.models.CategoriesAndBranchesCombined;
import com.miterix.turismo.models.Category;
import com.miterix.turismo.services.LocationServices;
import com.miterix.turismo.utils.CustomProgressDialog;
import com.miterix.turismo.widgets.CustomTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class CategoriesAndBranchesCombinedAdapter extends BaseAdapter implements DataSet.Observer {

    private LayoutInflater inflater = null;

    private CategoriesAndBranchesCombinedDataSet dataSet;

    private Activity callActivity;

    /**
     * Categories passed on the way down; an empty Category is pushed when the data set had no
     * current category.
     */
    private Stack<Category> categories;

    private CustomProgressDialog customProgressDialog;

    /**
     * Maps each upper-cased first letter of a category row to that row's position in the combined
     * list.
     */
    private HashMap<String, Integer> alphabetIndexer;

    private String[] sections;


    public CategoriesAndBranchesCombinedAdapter(CategoriesAndBranchesCombinedDataSet dataSet, Activity activity) {
        this.callActivity = activity;
        this.inflater = callActivity.getLayoutInflater();
        this.dataSet = dataSet;
        this.dataSet.registerDataSetObserver(this);
        this.categories = new Stack<Category>();
        this.customProgressDialog = new CustomProgressDialog(callActivity);
    }

    public int getCount() {
        return this.dataSet.getCount();
    }

    public Object getItem(int i) {
        return dataSet.getCombinedData(i);
    }

    public long getItemId(int i) {
        return dataSet.getCombinedData(i).getId();
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        final CategoriesAndBranchesCombined categoryAndBranchCombined = dataSet.getCombinedData(i);
        View vi = view;
        // Only rows first inflated for an item with a business get an id; recycled rows keep the
        // id they already had.
        if (view == null) {
            vi = inflater.inflate(R.layout.subcategory_item, null);
            if (categoryAndBranchCombined.getBusiness()!=null)
            vi.setId(i);
        }
        // The holder is rebuilt on every call, so text, visibility and the click listener always
        // follow the current item.
        CategoryAndBranchCombinedHolder categoryHolder = new CategoryAndBranchCombinedHolder(vi, i);
        categoryHolder.setCategoryAndBranchCombined(categoryAndBranchCombined);

        return vi;
    }

    private class CategoryAndBranchCombinedHolder {

        private View row;

        private CustomTextView categoriesAndBranchesCombinedName01;
        private CustomTextView categoriesAndBranchesCombinedName02;
        private CustomTextView categoriesAndBranchesCombinedDistance;

        private int position;

        public CategoryAndBranchCombinedHolder(View row, int position) {
            this.position = position;
            this.row = row;
            this.categoriesAndBranchesCombinedName01 = (CustomTextView) row.findViewById(R.id.name_01);
            this.categoriesAndBranchesCombinedName02 = (CustomTextView) row.findViewById(R.id.name_02);
            this.categoriesAndBranchesCombinedDistance = (CustomTextView) row.findViewById(R.id.distance);
        }

        /**
         * Both name views get the same text, and visibility picks the layout: name_02 with the
         * distance view for a business with a known distance, name_01 alone otherwise. Every path
         * sets all three visibilities, so a recycled row never keeps the state of the item it
         * showed before.
         */
        public void setCategoryAndBranchCombined(final CategoriesAndBranchesCombined categoriesAndBranchesCombined) {
            Business business = categoriesAndBranchesCombined.getBusiness();
            categoriesAndBranchesCombinedName01.setText(business != null ? business.getName() : categoriesAndBranchesCombined.getName());
            categoriesAndBranchesCombinedName02.setText(business != null ? business.getName() : categoriesAndBranchesCombined.getName());
            if(business!=null) {
                categoriesAndBranchesCombinedName01.setVisibility(View.GONE);
                categoriesAndBranchesCombinedName02.setVisibility(View.VISIBLE);
                // A distance of 0 or less becomes an empty string in parceDistance, and that
                // selects the layout without a distance.
                String distanceParced = parceDistance(LocationServices.getInstance(callActivity).getDistanceTo(categoriesAndBranchesCombined.getLocation()));
                if (!distanceParced.isEmpty()) {
                    categoriesAndBranchesCombinedDistance.setText(distanceParced);
                    categoriesAndBranchesCombinedDistance.setVisibility(View.VISIBLE);
                }else{
                    categoriesAndBranchesCombinedName01.setVisibility(View.VISIBLE);
                    categoriesAndBranchesCombinedName02.setVisibility(View.GONE);
                    categoriesAndBranchesCombinedDistance.setText("");
                    categoriesAndBranchesCombinedDistance.setVisibility(View.GONE);
                }
            }else{
                categoriesAndBranchesCombinedName01.setVisibility(View.VISIBLE);
                categoriesAndBranchesCombinedName02.setVisibility(View.GONE);
                categoriesAndBranchesCombinedDistance.setText("");
                categoriesAndBranchesCombinedDistance.setVisibility(View.GONE);
            }
            this.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isOnline()) {
                        // Only items that have no business and are of CATEGORY type open a
                        // sub-list; an item with neither a business nor that type ignores the tap.
                        if (categoriesAndBranchesCombined.getBusiness() == null && categoriesAndBranchesCombined.getType().equals(CategoriesAndBranchesCombined.CategoriesAndBranchesCombinedType.CATEGORY)) {
                            if (dataSet.getCurrentCategory() != null) {
                                categories.push(dataSet.getCurrentCategory());
                            } else {
                                categories.push(new Category());
                            }
                            changeDataSet(categoriesAndBranchesCombined);
                        } else if (categoriesAndBranchesCombined.getBusiness() != null) {

                            // No data-set change follows this tap, so the dialog is hidden by the
                            // timer below instead of by onDataSetChanged.
                            customProgressDialog.show("Cargando");
                            Intent intent = new Intent();
                            intent.setClass(callActivity, EventActivity.class);
                            intent.putExtra("EVENT_BUSINESS_ID", categoriesAndBranchesCombined.getBusiness().getId());
                            // name_01 holds the business name even while it is hidden, so the text
                            // sent matches the name shown.
                            intent.putExtra("EVENT_BUSINESS_NAME", categoriesAndBranchesCombinedName01.getText());
                            intent.putExtra("EVENT_BUSINESS_DESCRIPTION", categoriesAndBranchesCombined.getBusiness().getDescription() == null ? "" : categoriesAndBranchesCombined.getBusiness().getDescription());
                            intent.putExtra("EVENT_BUSINESS_METADATA", categoriesAndBranchesCombined.getBusiness().getMetadata());
                            intent.putExtra("EVENT_BUSINESS_ADDRESS", categoriesAndBranchesCombined.getAddress() == null ? "" : categoriesAndBranchesCombined.getAddress());
                            intent.putExtra("EVENT_BUSINESS_WEB", categoriesAndBranchesCombined.getBusiness().getSite() == null ? "" : categoriesAndBranchesCombined.getBusiness().getSite());
                            intent.putExtra("EVENT_BUSINESS_MAIL", categoriesAndBranchesCombined.getBusiness().getEmail() == null ? "" : categoriesAndBranchesCombined.getBusiness().getEmail());
                            intent.putExtra("EVENT_BUSINESS_PHONES", categoriesAndBranchesCombined.getPhones());
                            intent.putExtra("EVENT_BUSINESS_LOCATION_LATITUDE", categoriesAndBranchesCombined.getLocation().getLat());
                            intent.putExtra("EVENT_BUSINESS_LOCATION_LONGITUDE", categoriesAndBranchesCombined.getLocation().getLng());
                            // Started without a request code, so no result comes back to the
                            // calling activity.
                            callActivity.startActivity(intent);
                            callActivity.overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                            // The task runs once on the timer's own thread after 1000 ms. The hide
                            // is posted to the UI thread because dialogs must be touched there,
                            // and cancel ends the timer's thread once the task is done.
                            Timer timer = new Timer();
                            TimerTask t = new TimerTask() {
                                @Override
                                public void run() {
                                    callActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            customProgressDialog.hide();
                                        }
                                    });
                                    timer.cancel();
                                }
                            };
                            timer.schedule(t, 1000);
                        }
                    }else {
                        showNoInternetDialog();
                    }
                }
            });
        }

        /**
         * Example: 1534.6 gives "1.53 km"; 850.9 gives "850 m" because the cast truncates; exactly
         * 1000 stays in metres as "1000 m". The decimal separator follows the default locale.
         */
        public String parceDistance(float distance) {
            if (distance<=0) {
                return "";
            }else if(distance > 1000){
                return String.format("%.2f km", distance/1000);
            }else{
                return String.format("%d m", (int)distance);
            }
        }

        /**
         * A network that is still connecting counts as online; no active network means offline.
         */
        public boolean isOnline() {

            boolean connected = false;
            ConnectivityManager connManager = (ConnectivityManager) TurismoSantaFeApplication.getAppContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo nwInfo = connManager.getActiveNetworkInfo();
            if(nwInfo != null && nwInfo.isConnectedOrConnecting())
            {
                connected = true;
            }
            return connected;
        }

        /**
         * The dialog cannot be cancelled, so only the Aceptar button, which has no listener,
         * dismisses it.
         */
        private void showNoInternetDialog() {
            AlertDialog.Builder dialog = new AlertDialog.Builder(callActivity);
            dialog.setTitle("No se ha encontrado conexi\u00f3n a internet");
            dialog.setMessage("Comprueba tu conexi\u00f3n a Internet y vuelve a Intentarlo.");
            dialog.setCancelable(false);
            dialog.setPositiveButton("Aceptar", null);
            dialog.create().show();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void onItemChanged(int i) {
        // The index is ignored; one changed item triggers the same full refresh as a whole-set
        // change.
        this.onDataSetChanged();
    }

    @Override
    public void onDataSetChanged() {
        customProgressDialog.hide();
        this.notifyDataSetChanged();
        adjustIndexer();
    }

    /**
     * Only CATEGORY rows enter the index, but the stored positions count every row of the combined
     * list, branches included. Category names must be non-empty, because substring(0, 1) throws on
     * an empty string.
     */
    private void adjustIndexer() {
        alphabetIndexer = new HashMap<String, Integer>();
        for (int i = 0; i < dataSet.getCount(); i++) {
            if (dataSet.getCombinedData(i).getType().equals(CategoriesAndBranchesCombined.CategoriesAndBranchesCombinedType.CATEGORY)) {
                String ch = dataSet.getCombinedData(i).getName().substring(0, 1);
                ch = ch.toUpperCase();

                if (!alphabetIndexer.containsKey(ch))
                    alphabetIndexer.put(ch, i);
            }
        }
        Set<String> sectionLetters = alphabetIndexer.keySet();

        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

        Collections.sort(sectionList);

        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
    }

    /**
     * The combined item is copied field by field into a new Category, because both the activity
     * and the new data set take a Category. The ordering rules from the other adapter apply:
     * unregister from the old set, then register on the new one before loadInitialData so any
     * callback the load raises reaches this adapter.
     */
    private void changeDataSet(CategoriesAndBranchesCombined categoriesAndBranchesCombined) {
        customProgressDialog.show("Cargando");
        final Category category = new Category();
        category.setId(categoriesAndBranchesCombined.getId());
        category.setParentId(categoriesAndBranchesCombined.getParentId());
        category.setName(categoriesAndBranchesCombined.getName());
        category.setSubcategoriesCount(categoriesAndBranchesCombined.getSubcategoriesCount());
        ((CategoriesAndBranchesListActivity)callActivity).setCurrentCategory(category);
        this.dataSet.unregisterDataSetObserver(this);
        this.dataSet = new CategoriesAndBranchesCombinedDataSet<>(10, category);
        this.dataSet.registerDataSetObserver(this);
        this.dataSet.loadInitialData();
        // The indexer and list refresh right away and again when the new set reports its data.
        adjustIndexer();
        notifyDataSetChanged();
    }

}
