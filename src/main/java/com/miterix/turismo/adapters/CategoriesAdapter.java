/*
 * Lists categories from a CategoriesDataSet and offers letter-based fast scrolling through
 * SectionIndexer. Each data-set callback hides the progress dialog, redraws the list and rebuilds
 * the letter index. Tapping a category with subcategories pushes the current category onto a
 * stack, passes the tapped category to the hosting CategoriesAndBranchesListActivity, and replaces
 * the data set with a new one built for that category, moving the observer registration to it. The
 * hosting activity must be a CategoriesAndBranchesListActivity, since changeDataSet casts to it.
 */
package com.miterix.turismo.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.miterix.turismo.R;
import com.miterix.turismo.activities.CategoriesAndBranchesListActivity;
import com.miterix.turismo.datasets.CategoriesDataSet;
import com.miterix.turismo.datasets.DataSet;
import com.miterix.turismo.models.Category;
import com.miterix.turismo.utils.CustomProgressDialog;
import com.miterix.turismo.widgets.CustomTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.Stack;

public class CategoriesAdapter extends BaseAdapter implements SectionIndexer, DataSet.Observer {

    private LayoutInflater inflater = null;

    private CategoriesDataSet dataSet;

    private Activity callActivity;

    /**
     * Categories passed on the way down; an empty Category is pushed when the data set had no
     * current category.
     */
    private Stack<Category> categories;

    private CustomProgressDialog customProgressDialog;

    /**
     * Maps each upper-cased first letter to the position of the first item starting with it;
     * rebuilt from scratch by adjustIndexer.
     */
    private HashMap<String, Integer> alphabetIndexer;

    /**
     * Sorted keys of alphabetIndexer; null until adjustIndexer first runs.
     */
    private String[] sections;


    public CategoriesAdapter(CategoriesDataSet dataSet, Activity activity) {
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
        return dataSet.getData(i);
    }

    public long getItemId(int i) {
        return dataSet.getData(i).getId();
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        Category category = dataSet.getData(i);
        View vi = view;
        if (view == null) {
            vi = inflater.inflate(R.layout.subcategory_item, null);
        }

        CategoryHolder categoryHolder = new CategoryHolder(vi);
        categoryHolder.setCategory(category);

        return vi;
    }

    private class CategoryHolder {

        private View row;
        private CustomTextView categoryName;

        public CategoryHolder(View row) {
            this.row = row;
            this.categoryName = (CustomTextView) row.findViewById(R.id.name);
        }

        public void setCategory(final Category category) {
            this.categoryName.setText(category.getName());
            this.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A category with no subcategories ignores the tap.
                    if (category.getSubcategoriesCount() > 0) {
                        if (dataSet.getCurrentCategory() != null) {
                            categories.push(dataSet.getCurrentCategory());
                        }else{
                            categories.push(new Category());
                        }
                        changeDataSet(category);
                    }
                }
            });
        }

    }

    public Object[] getSections() {
        return sections;
    }

    /**
     * Example: items Bar, Banco, Cine give sections B, C; section 1 is C, which maps to position
     * 2.
     */
    public int getPositionForSection(int i) {
        return alphabetIndexer.get(sections[i]);
    }

    /**
     * Every position reports section 0.
     */
    public int getSectionForPosition(int i) {
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void onItemChanged(int i) {
        this.onDataSetChanged();
    }

    @Override
    public void onDataSetChanged() {
        customProgressDialog.hide();
        this.notifyDataSetChanged();
        adjustIndexer();
    }

    /**
     * Names must be non-empty, because substring(0, 1) throws on an empty string. Only the first
     * index per letter is stored, and since i rises it is the lowest one.
     */
    private void adjustIndexer() {
        alphabetIndexer = new HashMap<String, Integer>();
        for (int i = 0; i < dataSet.getCount(); i++) {
            String ch = dataSet.getData(i, false).getName().substring(0, 1);
            ch = ch.toUpperCase();

            if (!alphabetIndexer.containsKey(ch))
                alphabetIndexer.put(ch, i);
        }
        Set<String> sectionLetters = alphabetIndexer.keySet();

        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

        Collections.sort(sectionList);

        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
    }

    /**
     * Order matters: the adapter unregisters from the old set before replacing it so the old set's
     * callbacks no longer reach it, and registers on the new set before loadInitialData so any
     * callback the load raises comes back here. The indexer and list are refreshed at once and
     * again when data arrives.
     */
    private void changeDataSet(Category category) {
        customProgressDialog.show("Cargando");
        ((CategoriesAndBranchesListActivity)callActivity).setCurrentCategory(category);
        this.dataSet.unregisterDataSetObserver(this);
        this.dataSet = new CategoriesDataSet(10, category);
        this.dataSet.registerDataSetObserver(this);
        this.dataSet.loadInitialData();
        adjustIndexer();
        notifyDataSetChanged();
    }

}
