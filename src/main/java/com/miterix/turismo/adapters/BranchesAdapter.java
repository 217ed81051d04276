/*
 * Fills a list view from a BranchesDataSet, one row per branch, showing the name of the branch's
 * business. The constructor registers the adapter as the data set's observer, so each whole-set or
 * single-item change hides the progress dialog and redraws the list. Tapping a row whose business
 * is loaded copies the branch and business details into Intent extras and starts EventActivity for
 * a result, with a custom transition.
 */
package com.miterix.turismo.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miterix.turismo.R;
import com.miterix.turismo.activities.EventActivity;
import com.miterix.turismo.datasets.BranchesDataSet;
import com.miterix.turismo.datasets.DataSet;
import com.miterix.turismo.models.Branch;
import com.miterix.turismo.models.Business;
import com.miterix.turismo.utils.CustomProgressDialog;
import com.miterix.turismo.widgets.CustomTextView;

public class BranchesAdapter extends BaseAdapter implements DataSet.Observer {

    private LayoutInflater inflater = null;

    private BranchesDataSet dataSet;

    private Activity callActivity;

    private CustomProgressDialog customProgressDialog;


    /**
     * Registering here means data-set callbacks reach the adapter from the moment it exists; the
     * dialog is built once so onDataSetChanged can hide it later.
     */
    public BranchesAdapter(BranchesDataSet dataSet, Activity activity) {
        this.callActivity = activity;
        this.inflater = callActivity.getLayoutInflater();
        this.dataSet = dataSet;
        this.dataSet.registerDataSetObserver(this);
        this.customProgressDialog = new CustomProgressDialog(callActivity);
    }

    public int getCount() {
        return this.dataSet.getCount();
    }

    public Object getItem(int i) {
        return dataSet.getData(i);
    }

    /**
     * Ids come from the branch itself, not the position, so getData(i) must return a branch for
     * every index below getCount.
     */
    public long getItemId(int i) {
        return dataSet.getData(i).getId();
    }

    /**
     * setId runs only when a row is first inflated, so a recycled row keeps that first id; the
     * holder is rebuilt on every call and rebinds the text and click listener to the current
     * branch.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        Branch branch = dataSet.getData(i);
        View vi = view;
        if (vi == null) {
            vi = inflater.inflate(R.layout.subcategory_item, null);
            vi.setId(i);
        }

        BranchHolder branchHolder = new BranchHolder(vi, i);
        branchHolder.setBranch(branch);

        return vi;
    }

    private class BranchHolder {

        private View row;
        private CustomTextView branchName;

        private int position;

        public BranchHolder(View row, int position) {
            this.position = position;
            this.row = row;
            this.branchName = (CustomTextView) row.findViewById(R.id.name);
        }

        public void setBranch(final Branch branch) {
            Business business = branch.getBusiness();
            // A branch whose business is still null shows an empty name instead of failing.
            this.branchName.setText(business != null ? business.getName() : "");
            this.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Until its business arrives there is nothing to open.
                    if (branch.getBusiness() == null) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(callActivity, EventActivity.class);
                    intent.putExtra("EVENT_BUSINESS_ID", branch.getBusiness().getId());
                    // The name sent is the text on screen. A null description, address, site or
                    // mail is sent as an empty string, while metadata and phones pass unchanged.
                    intent.putExtra("EVENT_BUSINESS_NAME", branchName.getText());
                    intent.putExtra("EVENT_BUSINESS_DESCRIPTION", branch.getBusiness().getDescription() == null ? "" : branch.getBusiness().getDescription());
                    intent.putExtra("EVENT_BUSINESS_METADATA", branch.getBusiness().getMetadata());
                    intent.putExtra("EVENT_BUSINESS_ADDRESS", branch.getAddress() == null ? "" : branch.getAddress());
                    intent.putExtra("EVENT_BUSINESS_WEB", branch.getBusiness().getSite() == null ? "" : branch.getBusiness().getSite());
                    intent.putExtra("EVENT_BUSINESS_MAIL", branch.getBusiness().getEmail() == null ? "" : branch.getBusiness().getEmail());
                    intent.putExtra("EVENT_BUSINESS_PHONES", branch.getPhones());
                    // The location is read without a null check, so a tapped branch with a
                    // business must also carry a location.
                    intent.putExtra("EVENT_BUSINESS_LOCATION_LATITUDE", branch.getLocation().getLat());
                    intent.putExtra("EVENT_BUSINESS_LOCATION_LONGITUDE", branch.getLocation().getLng());
                    // Request code 1 is what the calling activity's onActivityResult receives when
                    // EventActivity returns.
                    callActivity.startActivityForResult(intent, 1);
                    callActivity.overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                }
            });
        }

    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * The index is ignored; one changed item triggers the same full refresh as a whole-set change.
     */
    @Override
    public void onItemChanged(int i) {
        onDataSetChanged();
    }

    @Override
    public void onDataSetChanged() {
        // Hiding first closes any loading dialog left open while data was fetched; then the list
        // redraws from the data set.
        customProgressDialog.hide();
        this.notifyDataSetChanged();
    }

}
