/*
 * Shows a list for one category and lets the user drill into nested categories on the same screen,
 * keeping the path as a stack of categories. onCreate seeds the stack with the category from the
 * intent extras, creates a combined data set for it, registers this activity as its observer and
 * binds it to the list through an adapter. The progress dialog opened there is hidden when the
 * data set reports a change. setCurrentCategory pushes a deeper category and blocks leaving, while
 * onBackPressed pops one level and rebuilds data set and adapter for the new top, allowing exit
 * again once only the root remains.
 */
package com.miterix.turismo.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.miterix.turismo.R;
import com.miterix.turismo.adapters.CategoriesAndBranchesCombinedAdapter;
import com.miterix.turismo.datasets.CategoriesAndBranchesCombinedDataSet;
import com.miterix.turismo.datasets.DataSet;
import com.miterix.turismo.models.Category;
import com.miterix.turismo.utils.CustomProgressDialog;
import com.miterix.turismo.widgets.CustomTextView;

import java.util.Stack;

public class CategoriesAndBranchesListActivity extends AppCompatActivity implements DataSet.Observer {
    private CategoriesAndBranchesCombinedAdapter categoriesAndBranchesCombinedAdapter;

    private CustomProgressDialog customProgressDialog;

    private CustomTextView categoryTitle;

    private ListView scrollView;

    private Stack<Category> categories;

    private CategoriesAndBranchesCombinedDataSet categoriesAndBranchesCombinedDataSet;

    /**
     * True while the stack holds only the root category and false after setCurrentCategory pushed
     * a deeper one; onBackPressed reads it to choose between leaving the screen and popping one
     * level.
     */
    private boolean canGoBack = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout and every view field are set up only when online; offline they stay null, and
        // the dialog's button finishes the activity.
        if (isOnline()) {
            setContentView(R.layout.activity_categories_and_branches_list);

            categoryTitle = (CustomTextView) findViewById(R.id.category_title);
            scrollView = (ListView) findViewById(R.id.scrollview_container);

            RelativeLayout backButton = (RelativeLayout) findViewById(R.id.back_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            customProgressDialog = new CustomProgressDialog(this);
            customProgressDialog.show("Cargando");

            Category category = new Category();
            // The extras must carry these keys. This category is the bottom of the stack, and it
            // is never popped because canGoBack turns true again when the size drops to 1.
            category.setId(getIntent().getExtras().getInt("CATEGORY_ID"));
            category.setName(getIntent().getExtras().getString("CATEGORY_NAME"));
            category.setSubcategoriesCount(getIntent().getExtras().getInt("SUBCATEGORIES_COUNT"));
            categories = new Stack<>();
            categories.push(category);
            categoryTitle.setText(getIntent().getExtras().getString("CATEGORY_NAME"));

            categoriesAndBranchesCombinedDataSet = new CategoriesAndBranchesCombinedDataSet(10, category);
            // Registering before loadInitialData lets any change reported during the load reach
            // onDataSetChanged, which hides the progress dialog.
            categoriesAndBranchesCombinedDataSet.registerDataSetObserver(this);
            categoriesAndBranchesCombinedDataSet.loadInitialData();

            categoriesAndBranchesCombinedAdapter = new CategoriesAndBranchesCombinedAdapter(categoriesAndBranchesCombinedDataSet, this);
            scrollView.setAdapter(categoriesAndBranchesCombinedAdapter);
        } else {
            showNoInternetDialogAndFinish();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving is allowed only at the root level. Deeper levels need a connection because going
        // up reloads the parent's items; offline, a dialog appears and the stack is left
        // unchanged.
        if (canGoBack) {
            NavUtils.navigateUpFromSameTask(this);
            finish();
        } else {
            if (isOnline()) {
                customProgressDialog = new CustomProgressDialog(this);
                customProgressDialog.show("Cargando");
                categories.pop();
                categoryTitle.setText(categories.peek().getName());

                // A fresh data set and adapter replace the old ones for the new top category
                // instead of reusing them.
                categoriesAndBranchesCombinedDataSet = new CategoriesAndBranchesCombinedDataSet(10, categories.peek());
                categoriesAndBranchesCombinedDataSet.registerDataSetObserver(this);
                categoriesAndBranchesCombinedDataSet.loadInitialData();

                categoriesAndBranchesCombinedAdapter = new CategoriesAndBranchesCombinedAdapter(categoriesAndBranchesCombinedDataSet, this);
                scrollView.setAdapter(categoriesAndBranchesCombinedAdapter);

                // Example: with the stack holding root, A and B, back pops B and reloads A, and
                // size 2 keeps canGoBack false. The next back pops A and reloads root, and size 1
                // sets canGoBack true, so a third back leaves the screen.
                if (categories.size() == 1) {
                    canGoBack = true;
                }
            } else {
                showNoInternetDialog();
            }
        }
    }

    @Override
    public void onItemChanged(int index) {

    }

    @Override
    public void onDataSetChanged() {
        // Hides whichever dialog onCreate or onBackPressed last stored in the field.
        customProgressDialog.hide();
    }

    /**
     * Drill-down entry point: it records the category, updates the title and blocks leaving, but
     * loads no data for the new category itself.
     */
    public void setCurrentCategory(Category category) {
        canGoBack = false;
        categories.push(category);
        categoryTitle.setText(categories.peek().getName());
    }

    /**
     * Connected or connecting counts as online; a null active network means no connection.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private void showNoInternetDialogAndFinish() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("No se ha encontrado conexión a internet");
        builder.setMessage("Comprueba tu conexión a Internet y vuelve a Intentarlo.");
        // Not cancelable, so the back key cannot dismiss it and only Aceptar, which finishes the
        // activity, closes it.
        builder.setCancelable(false);
        builder.setPositiveButton(
                "Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Unlike showNoInternetDialogAndFinish, this one only dismisses, because a list is already on
     * screen.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("No se ha encontrado conexión a internet");
        builder.setMessage("Comprueba tu conexión a Internet y vuelve a Intentarlo.");
        builder.setCancelable(false);
        builder.setPositiveButton(
                "Aceptar",
                null);

        AlertDialog alert = builder.create();
        alert.show();
    }
}
