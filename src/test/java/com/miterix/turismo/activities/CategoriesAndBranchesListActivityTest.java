package com.miterix.turismo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miterix.turismo.AppTest;
import com.miterix.turismo.R;
import com.miterix.turismo.models.CategoriesAndBranchesCombined;
import com.miterix.turismo.models.Metadata;
import com.miterix.turismo.services.LocationServices;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class CategoriesAndBranchesListActivityTest extends AppTest {

    /** Row i as the list shows it: the adapter's view for that position. */
    static View row(Activity list, int i) {
        ListView rows = list.findViewById(R.id.scrollview_container);
        // Builds a fresh view with no convertView, so any position can be read even if the
        // ListView never laid it out; performClick on this detached view only runs a listener set
        // on the row itself.
        return rows.getAdapter().getView(i, null, rows);
    }

    /** The name that row i shows, from whichever of its name views is visible. */
    static String name(Activity list, int i) {
        View row = row(list, i);
        // A row holds two name views and shows one; when name_01 is not VISIBLE, the text comes
        // from name_02.
        TextView name = row.findViewById(row.findViewById(R.id.name_01).getVisibility() == View.VISIBLE ? R.id.name_01 : R.id.name_02);
        return name.getText().toString();
    }

    static int count(Activity list) {
        return ((ListView) list.findViewById(R.id.scrollview_container)).getAdapter().getCount();
    }

    @Test
    public void listShowsSubcategoriesThenBranchesAndPagesOnNearTheEnd() throws Exception {
        CategoriesAndBranchesListActivity list = openList(3, "Qué hacer", 4);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("Cargando", ((TextView) loading.findViewById(R.id.message)).getText().toString());
        // Five rows: the 4 subcategories passed as SUBCATEGORIES_COUNT at indexes 0 to 3, then one
        // branch, Costanera, at index 4.
        idleUntil(() -> count(list) == 5 && name(list, 4) != null && name(list, 4).equals("Costanera"));
        assertFalse(loading.isShowing());
        assertEquals("Qué hacer", ((TextView) list.findViewById(R.id.category_title)).getText().toString());
        assertEquals("Museos", name(list, 0));
        assertEquals("Ferias", name(list, 3));
        // There is no GPS fix in this test, so the branch row's distance label is GONE rather than
        // just empty.
        assertEquals(View.GONE, row(list, 4).findViewById(R.id.distance).getVisibility());

        CategoriesAndBranchesListActivity hotels = openList(11, "Hoteles", 0);
        // Hoteles has no subcategories. The first wait sees the first page of ten; the second
        // waits for twelve rows, with no scrolling done by the test, whose only contact with the
        // rows is getView, here for index 9, the last of that first page.
        idleUntil(() -> count(hotels) >= 10 && "Hotel Rivadavia".equals(name(hotels, 9)));
        idleUntil(() -> count(hotels) == 12 && "Hotel Conquistador".equals(name(hotels, 11)));
    }

    @Test
    public void subcategoryDrillsDownInPlaceAndBackStepsUpThenLeaves() throws Exception {
        CategoriesAndBranchesListActivity list = openList(3, "Qué hacer", 4);
        idleUntil(() -> count(list) == 5);
        TextView title = list.findViewById(R.id.category_title);

        // Clicking a subcategory row swaps the rows and the title in this same activity; Museos
        // holds a single branch.
        row(list, 0).performClick();
        idleUntil(() -> count(list) == 1 && "Museo Etnográfico".equals(name(list, 0)));
        assertEquals("Museos", title.getText().toString());

        // The first back press steps up one level, reloading the five rows and restoring the
        // title, without finishing.
        list.onBackPressed();
        idleUntil(() -> count(list) == 5);
        assertEquals("Qué hacer", title.getText().toString());
        assertFalse(list.isFinishing());

        // At the top level, back finishes the screen; the declared parent it returns to is
        // HomeActivity.
        list.onBackPressed();
        assertTrue(list.isFinishing());
        assertEquals(HomeActivity.class.getName(), list.getParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void branchOpensTheEventScreenWithItsBusiness() throws Exception {
        CategoriesAndBranchesListActivity list = openList(41, "Destacados", 0);
        ListView rows = list.findViewById(R.id.scrollview_container);
        // Waits for row 0's phones as well as its name, because the click copies the phones into
        // the intent asserted below.
        idleUntil(() -> count(list) == 2 && "Festival de Jazz".equals(name(list, 0))
                && ((CategoriesAndBranchesCombined) rows.getAdapter().getItem(0)).getPhones().length == 1);

        row(list, 0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), intent.getComponent().getClassName());
        // Each business field travels as a separate EVENT_BUSINESS_ extra, while metadata and
        // phones go as parcelable arrays.
        assertEquals(410, intent.getIntExtra("EVENT_BUSINESS_ID", 0));
        assertEquals("Festival de Jazz", intent.getStringExtra("EVENT_BUSINESS_NAME"));
        assertEquals("Tres noches de jazz junto a la laguna.", intent.getStringExtra("EVENT_BUSINESS_DESCRIPTION"));
        Parcelable[] metadata = intent.getParcelableArrayExtra("EVENT_BUSINESS_METADATA");
        assertEquals("Lugar", ((Metadata) metadata[0]).getName());
        assertEquals("San Martín 2020", intent.getStringExtra("EVENT_BUSINESS_ADDRESS"));
        assertEquals("https://jazz.example", intent.getStringExtra("EVENT_BUSINESS_WEB"));
        assertEquals("jazz@festival.example", intent.getStringExtra("EVENT_BUSINESS_MAIL"));
        assertEquals(1, intent.getParcelableArrayExtra("EVENT_BUSINESS_PHONES").length);
        // A missing extra would read as the default 0 and fail the tolerance check.
        assertEquals(-60.7058, intent.getDoubleExtra("EVENT_BUSINESS_LOCATION_LONGITUDE", 0), 1e-9);
    }

    @Test
    public void withGpsOnThePageWaitsForAFixAndRowsShowDistances() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The GPS feature, fine-location permission and an enabled GPS provider are all set before
        // the screen opens, so location is usable from the start.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        CategoriesAndBranchesListActivity hotels = openList(11, "Hoteles", 0);
        // After 300 ms of real time and a looper run the list is still empty: with GPS usable,
        // rows must not load before a fix arrives.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, count(hotels));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-31.65);
        fix.setLongitude(-60.695);
        shadowOf(manager).simulateLocation(fix);
        idleUntil(() -> count(hotels) >= 10 && "Hotel Zavaleta".equals(name(hotels, 0)) && "Hotel Rivadavia".equals(name(hotels, 9)));
        // The two labels show both formats: whole metres for row 0 and kilometres to two decimals
        // for row 9.
        assertEquals("387 m", ((TextView) row(hotels, 0).findViewById(R.id.distance)).getText().toString());
        assertEquals("2.17 km", ((TextView) row(hotels, 9).findViewById(R.id.distance)).getText().toString());

        // enableGPS is expected to open the system location settings screen.
        LocationServices.getInstance(hotels).enableGPS();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(hotels).getNextStartedActivity().getAction());
    }
}
